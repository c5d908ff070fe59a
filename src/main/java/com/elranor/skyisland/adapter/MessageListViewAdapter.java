/*
 * Shows a list of notification records, each wrapped in a Message, as a row with a type icon, the
 * sender's name, a fixed phrase per type and a relative time. The type string picks both the
 * phrase and the icon. "comment", "like" and "follow" are known, and any other type keeps the
 * error phrase. Tapping the name opens the sender's home page. Tapping the row opens that page for
 * follows; otherwise it loads the voice by id and opens its detail screen from the callback. One
 * canGo flag, shared by all rows, lets only one such tap through until it is reset.
 */
package com.elranor.skyisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.VoiceDetailActivity;
import com.elranor.skyisland.entity.Message;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.util.StringControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListViewAdapter extends BaseAdapter{
	private List<AVObject> mData=new ArrayList<AVObject>();
	LayoutInflater inflater;
	Context context;
	
	//用于判断是否可以点击
	boolean canGo=true;
	
	public MessageListViewAdapter(Context context)
	{
		inflater=LayoutInflater.from(context);
		this.context=context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.message_list_view_item, null,false);		
		}
		// Every bind resets the shared flag, so binding any row re-enables taps on all rows, not
		// just this one.
		canGo=true;
		final Message mMessage=new Message();
		mMessage.setCurrentMessage(mData.get(position));
		ImageButton type_icon=(ImageButton) convertView.findViewById(R.id.message_type_view);
		String username=mMessage.getNikename();
		// The error text is the default for types that match none of the branches below.
		String content=context.getString(R.string.messagelistview_error);
		if(mMessage.getType().toString().equals("comment"))
		{
			content=context.getString(R.string.messagelistview_comment);
			type_icon.setBackgroundResource(R.drawable.message_type_comment);
		}
		else if(mMessage.getType().toString().equals("like"))
		{
			content=context.getString(R.string.messagelistview_like);
			type_icon.setBackgroundResource(R.drawable.message_type_praise);
		}
		else if(mMessage.getType().toString().equals("follow"))
		{
			content=context.getString(R.string.messagelistview_follow);
			type_icon.setBackgroundResource(R.drawable.message_type_follow);
		}
		
		final TextView usernameView=(TextView) convertView.findViewById(R.id.username_button);
		TextView textView=(TextView) convertView.findViewById(R.id.message_text);
		TextView timeText=(TextView) convertView.findViewById(R.id.time_text_view);
		usernameView.setText("@"+username);
		textView.setText(content);
		textView.setClickable(true);
		textView.requestFocus();
		
		// Relative time is computed against the moment of binding, so it changes only when the row
		// is bound again.
		timeText.setText(StringControl.wisdomForTime(context,mData.get(position).getCreatedAt(), new Date()));
		
		usernameView.setOnClickListener(new View.OnClickListener()
	       {
				@Override
				public void onClick(View v) {
					//防止重复点击
					if(canGo)
					{
						canGo=false;
						Intent intent=new Intent(context,HomePageActivity.class);
						intent.putExtra("user", mMessage.getCreator());
						context.startActivity(intent);
					}
				}
			   
		   });
		// The whole row is guarded by the same flag as the name, so a tap on either blocks both
		// until reset.
		convertView.setOnClickListener(new View.OnClickListener()
	       {

				@Override
				public void onClick(View v) {
					if(canGo)
					{
						canGo=false;
						//点击用户主页
						if(mMessage.getType().toString().equals("follow"))
						{
							Intent intent=new Intent(context,HomePageActivity.class);
							intent.putExtra("user", mMessage.getCreator());
							context.startActivity(intent);
						}
						//点击语音动态
						else
						{
							// The detail screen opens only once the voice read returns, inside
							// OnReadVoiceByIdCallback.
							Voice voice=new Voice();
							voice.setOnReadVoiceListCallback(new OnReadVoiceByIdCallback());					
							voice.readVoiceById(mMessage.getVoice());	
						}
					}
				}
			   
           });
		return convertView;
	}
	/**
	 * Lets the owner re-enable taps without waiting for a rebind.
	 */
	public void setCanGo(boolean canGo)
	{
		this.canGo=canGo;
	}
	/**
	 * Same as the name tap, but without the canGo check.
	 */
	public void clickUsername(Message mMessage)
	{
		Intent intent=new Intent(context,HomePageActivity.class);
		intent.putExtra("user", mMessage.getCreator());
		context.startActivity(intent);
	}
	/**
	 * Same as the non-follow row tap, again without the canGo check.
	 */
	public void clickView(Message mMessage)
	{
		Voice voice=new Voice();
		voice.setOnReadVoiceListCallback(new OnReadVoiceByIdCallback());					
		voice.readVoiceById(mMessage.getVoice());	
	}
	public void setData(List<AVObject> result)
	{
		this.mData=result;
	}
	/**
	 * Takes the first object of the result as the voice and passes it as the Parcelable extra
	 * "voice". An empty result makes get(0) throw IndexOutOfBoundsException.
	 */
	class OnReadVoiceByIdCallback implements Voice.OnCompleteAVObjectListCallback
	{
		@Override
		public void callback(List<AVObject> returnedAVObject) {
			Voice voice=new Voice();
			voice.setCurrentVoice(returnedAVObject.get(0));
			Intent intent=new Intent(context,VoiceDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putParcelable("voice",voice);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
