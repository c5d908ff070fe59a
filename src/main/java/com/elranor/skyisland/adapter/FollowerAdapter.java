/*
 * Backs a list of users with one row per AVUser, showing avatar, nickname, intro and a follow
 * toggle. Each bind wraps the row's AVUser in a User and asks the backend whether the signed-in
 * user follows it. The answer is kept in the follow button's tag: "0" while unknown, "1" for not
 * followed and "2" for followed. A click on the button reads that tag to choose between unfollow
 * and follow, and shows the shared progress dialog until the matching callback arrives. On success
 * it then tells the optional OnMessageChangeCallback. Avatars load through one Volley queue and
 * ImageLoader owned by the adapter, which stopRequestQueue shuts down.
 */
package com.elranor.skyisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.FaceTextView;
import com.elranor.skyisland.view.ProgressBarWhite;

import java.util.ArrayList;
import java.util.List;

public class FollowerAdapter extends BaseAdapter{

	/**
	 * Starts empty, so getCount gives 0 before setData is called; setData later replaces the
	 * reference rather than copying the list.
	 */
	private List<AVUser> mData=new ArrayList<AVUser>();
	/**
	 * The loader keeps decoded avatars in the cache returned by BitmapCache.getCache(), so a
	 * bitmap already held there is shown without a new request.
	 */
	private ImageLoader loader;
	private RequestQueue queue;
	Context context;
	LayoutInflater inflater;
	OnMessageChangeCallback onMessageChangeCallback;
	/**
	 * One dialog shared by every row. Back cannot dismiss it, so only a follow or unfollow
	 * callback closes it.
	 */
	ProgressBarWhite progressBar;
	
	public FollowerAdapter(Context context)
	{
		queue=Volley.newRequestQueue(context);
		loader=new ImageLoader(queue, BitmapCache.getCache());
		this.context=context;
		inflater=LayoutInflater.from(context);
		progressBar=new ProgressBarWhite(context);
		progressBar.setBackCancelable(false);
	}
	public void stopRequestQueue()
	{
		// Ends the queue's worker threads once the screen that owns the adapter is gone.
		queue.stop();
	}
	/**
	 * Only swaps the list; rows show the new data the next time the list view asks for views.
	 */
	public void setData(List<AVUser> mData)
	{
		this.mData=mData;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a different user after setData changes the
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.fllower_list_layout, null, false);
		}
		ImageView headPic=(ImageView) convertView.findViewById(R.id.head_pic);
		TextView username=(TextView) convertView.findViewById(R.id.username);
		FaceTextView description=(FaceTextView) convertView.findViewById(R.id.description);
		final ImageView followButton=(ImageView) convertView.findViewById(R.id.fllow_button);		
		final User user=new User();
		// A new User wrapper is made on every bind, so the callbacks below close over this row's
		// user even when the view is recycled. The row is tagged with the user it shows, so a late
		// answer for the user it showed before is ignored.
		user.setCurrentUser(mData.get(position));
		final View row=convertView;
		row.setTag(user.getCurrentUser().getObjectId());
		
		//用户不为空
		if(AVUser.getCurrentUser()!=null)
		{
			//判断是否为本人
			if(user.getCurrentUser().getObjectId().equals(AVUser.getCurrentUser().getObjectId()))
			{
				followButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				followButton.setVisibility(View.VISIBLE);
				// Tag "0" marks the state as unknown until the lookup below answers; a click in
				// this state is handled as a follow.
				followButton.setTag("0");
				//回调函数
				user.setOnReadFolloweeCallback(new User.OnCompleteUserListCallback()
				{
					@Override
					public void callback(List<AVUser> returnedUsers) {
						// Example: the view was bound to user A, then recycled for B before A's
						// answer came. The tag now holds B's id, so A's list is dropped instead of
						// setting B's button.
						if(!user.getCurrentUser().getObjectId().equals(row.getTag()))
						{
							return;
						}
						// Any entry with the row user's objectId means followed; the loop stops at
						// the first match.
						for(int i=0;i<returnedUsers.size();i++)
						{
							if(returnedUsers.get(i).getObjectId().toString().equals(user.getCurrentUser().getObjectId().toString()))
							{
								followButton.setImageResource(R.drawable.followed_btn);
								followButton.setTag("2");
								return;
							}
						}
						// No match leaves the button in the not-followed state "1".
						if(followButton.getTag()!="2")
						{
							followButton.setImageResource(R.drawable.no_fllow);
							followButton.setTag("1");
						}						
					}	
				});				
				// The lookup is asynchronous; the callback set above updates the button when it
				// returns.
				user.isFollowee(AVUser.getCurrentUser().getObjectId());				
			}		
		}
			
		// Name, intro and avatar are filled whether or not someone is signed in. The avatar request
		// of the user this row showed before is cancelled first.
		if(headPic.getTag()!=null)
		{
			((ImageLoader.ImageContainer) headPic.getTag()).cancelRequest();
		}
			// The returned ImageContainer is kept in the tag so the next bind of this view can
			// cancel it.
			headPic.setTag(loader.get(user.getHead_pic(),new HeadPicNetworkListener(headPic)));
			username.setText(user.getNickname().toString());
			// A user without an intro gets the placeholder text from resources.
			if(user.getIntro()!=null)
			{
				description.setFaceText(user.getIntro().toString());
			}
			else
			{
				description.setFaceText(context.getString(R.string.nodescription));
			}
			
		if(AVUser.getCurrentUser()!=null)
		{
			followButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Shown before the request; each of the four callbacks below dismisses it.
					progressBar.show();
					// Only tag "2" unfollows; "0" and "1" both fall through to follow.
					if(followButton.getTag().toString().equals("2"))
					{
						//取消关注
						User mUser=new User();
						// The signed-in user performs the action, with the row user's objectId as
						// the target.
						mUser.setCurrentUser(AVUser.getCurrentUser());
						mUser.setOnUnfollowCallback(new OnCompleteCallback(){
							@Override
							public void callback() {
								followButton.setImageResource(R.drawable.no_fllow);
								followButton.setTag("1");
								Toast.makeText(context, context.getString(R.string.toast_unfollow), Toast.LENGTH_SHORT).show();
								//添加回调
								if(onMessageChangeCallback!=null)
								{
									onMessageChangeCallback.callback();
								}
								progressBar.dismiss();
							}						
						});
						mUser.setOnUnfollowFailedCallback(new OnCompleteCallback(){
							@Override
							public void callback() {
								Toast.makeText(context, context.getString(R.string.toast_unfollow_failed), Toast.LENGTH_SHORT).show();
								progressBar.dismiss();
							}							
						});
						mUser.unfollow(user.getCurrentUser().getObjectId());
					}
					else
					{
						//关注
						User mUser=new User();
						mUser.setCurrentUser(AVUser.getCurrentUser());
						mUser.setOnFollowCallback(new OnCompleteCallback(){
							@Override
							public void callback() {
								followButton.setImageResource(R.drawable.followed_btn);
								followButton.setTag("2");
								Toast.makeText(context, context.getString(R.string.toast_follow), Toast.LENGTH_SHORT).show();
								//添加回调
								if(onMessageChangeCallback!=null)
								{
									onMessageChangeCallback.callback();
								}
								progressBar.dismiss();
							}
						});
						mUser.setOnFollowFailedCallback(new OnCompleteCallback(){
							@Override
							public void callback() {
								Toast.makeText(context, context.getString(R.string.toast_follow_failed), Toast.LENGTH_SHORT).show();
								progressBar.dismiss();
							}
						});
						mUser.follow(user.getCurrentUser().getObjectId());
					}
				}
	
			});
		}
		else
		{
			// Signed-out viewers get no button and no click listener.
			followButton.setVisibility(View.INVISIBLE);
		}
		
		// Name and avatar both open the row user's home page, passing its objectId as the "user"
		// extra.
		username.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,HomePageActivity.class);
				intent.putExtra("user", user.getCurrentUser().getObjectId());
				context.startActivity(intent);
			}
			
		});
		headPic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,HomePageActivity.class);
				intent.putExtra("user", user.getCurrentUser().getObjectId());
				context.startActivity(intent);
			}									
		});
		return convertView;
	}
	
	/**
	 * Rounds each avatar before showing it; load errors are ignored.
	 */
	class HeadPicNetworkListener implements ImageLoader.ImageListener
	{
		ImageView headPic;
		public HeadPicNetworkListener(ImageView headPic)
		{
			this.headPic=headPic;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			// Volley calls this at once with the cached bitmap or null, then again when the
			// download finishes. A null bitmap clears the avatar left in the view by a recycled
			// row.
			Bitmap mBitmap=container.getBitmap();
			if(mBitmap!=null)
			{
				mBitmap=BitmapTools.toRoundBitmap(mBitmap);
			}
			headPic.setImageBitmap(mBitmap);
		}		
	}
	/**
	 * Fired after a follow or unfollow succeeds.
	 */
	public static interface OnMessageChangeCallback
	{
		public void callback();
	}
	public void setOnMessageChangeCallback(OnMessageChangeCallback onMessageChangeCallback)
	{
		this.onMessageChangeCallback=onMessageChangeCallback;
	}
}
