/*
 * Shows a home feed of public voice posts fetched from the cloud 25 at a time, with
 * pull-to-refresh, load-more, a news bar and a record button that slides away while scrolling
 * down. fetchData registers callbacks on a Voice object and requests a page. The public result is
 * held in a buffer and, for a signed-in user, followed by a read of the liked list. A message to
 * GetDataHandler then merges the buffers into the adapter's data. isRefresh, set before each
 * fetch, decides whether the handler replaces the feed or appends to it, and a running count and
 * load time are saved in the "content_position" preferences.
 */
package com.elranor.skyisland.fragmeng;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.adapter.AnimListViewAdapter;
import com.elranor.skyisland.app.CreationActivity;
import com.elranor.skyisland.app.LoginActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.TipActivity;
import com.elranor.skyisland.app.WelActivity;
import com.elranor.skyisland.entity.Configer;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.News;
import com.elranor.skyisland.entity.ParametersClass;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.XListView;
import com.elranor.skyisland.view.XListViewHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页，热门界面
 * 
 */
public class HotestFragmeng extends Fragment {

	private View mView;
	/**
	 * Read and cleared in onResume; when true, the feed reloads from the first page with the
	 * header shown as refreshing.
	 */
	public static boolean needRefresh = false;

	/**
	 * True while the record button is slid out of view; this keeps the hide and show animations
	 * from restarting on every scroll event.
	 */
	private boolean upOrDown = false;
	/**
	 * True makes fetchData ask for page 0 and makes the handler replace the feed; false makes the
	 * handler append the fetched page.
	 */
	private boolean isRefresh = false;
	private Voice voice;
	private User user;
	private List<AVObject> mData = new ArrayList<AVObject>();
	private List<AVObject> mLikeList = new ArrayList<AVObject>();
	/**
	 * Latest page and liked list delivered by the Voice callbacks, merged into mData and mLikeList
	 * only when GetDataHandler runs.
	 */
	private List<AVObject> mDataBuffer = new ArrayList<AVObject>();
	private List<AVObject> mLikeListBuffer = new ArrayList<AVObject>();
	/**
	 * Running count kept under "content_position": loaded when the view is created, zeroed on
	 * pull-to-refresh and raised after each successful update.
	 */
	private int skip = 0;
	/**
	 * Handler() with no argument binds to the looper of the thread that creates the fragment, so
	 * list updates run there.
	 */
	private GetDataHandler getDataHandler = new GetDataHandler();
	private AnimListViewAdapter animListViewAdapter;
	/**
	 * Index of the next page asked from readPublicVoiceList; advanced after each request and
	 * stepped back when a request fails.
	 */
	private int pagerNum = 0;

	public XListView listView;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Screen density, used to turn dp sizes into pixels for the button slide and the message bar
	 * height.
	 */
	private float dsDpi;

	/**
	 * 录音按钮
	 */
	private RelativeLayout recordButton;
	/**
	 * 通知信息栏
	 */
	private RelativeLayout messageLayout;
	/**
	 * 通知标题
	 */
	private TextView messageName;
	/**
	 * 通知内容
	 */
	private TextView messageText;
	/**
	 * 通知关闭按钮
	 */
	private ImageView messageClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		voice = new Voice();
		user = new User();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hotest_fragmeng, container, false);
		dsDpi = mView.getContext().getResources().getDisplayMetrics().density;

		sharedPreferences = mView.getContext().getSharedPreferences("content_position", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Restores the count saved by an earlier session, or 0 if none was saved.
		skip = sharedPreferences.getInt("content_position", 0);

		recordButton = (RelativeLayout) mView.findViewById(R.id.record_start);

		messageLayout = (RelativeLayout) mView.findViewById(R.id.message_layout);
		messageName = (TextView) mView.findViewById(R.id.message_name);
		messageText = (TextView) mView.findViewById(R.id.message_text);
		messageClose = (ImageView) mView.findViewById(R.id.message_close);

		Configer configer = new Configer();
		// The message bar appears only when the config allows news and a news item exists; it
		// shows "title:" followed by the content.
		configer.canNewsShow(new Configer.Callback() {
			@Override
			public void callback(boolean couldNewsShow) {
				if(couldNewsShow) {
					News news = new News();
					news.ifNewsHave(new News.NewsCallback() {
						@Override
						public void callback(boolean isHave, String title, String content) {
							if(isHave == true) {
								messageLayout.setVisibility(View.VISIBLE);
								messageName.setText(title + ":");
								messageText.setText(content);
							}
						}
					});
				}
			}
		});

		ListenerManager.getListenerManager().addListener(recordButton, "RecordButtonOnClick", this, mView.getContext());
		ListenerManager.getListenerManager().addListener(messageClose, "messageCloseOnClick", this);

		listView = (XListView) mView.findViewById(R.id.anim_list_view);
		listView.setPullLoadEnable(true);
		animListViewAdapter = new AnimListViewAdapter(mView.getContext(), mData);
		// Tapping an item makes that item's position the list selection.
		animListViewAdapter.setOnClickCallback(new AnimListViewAdapter.OnClickCallback() {
			@Override
			public void callback(int position) {
				listView.setSelection(position);
			}
		});
		listView.setAdapter(animListViewAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				skip = 0;
				fetchData();
			}
			@Override
			public void onLoadMore() {
				isRefresh = false;

				// The current count is saved before the next page is requested.
				editor.putInt("content_position", skip);
				editor.commit();

				fetchData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0,secondItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Direction comes from comparing the first visible index with the previous event:
				// a larger index means scrolling down.
				secondItem = firstVisibleItem;
				if(secondItem > lastItem && upOrDown != true) {
					// Hiding slides the bottom margin from 0 to minus 100 dp over 500 ms; at
					// density 2 that is 0 to -200 px.
					ValueAnimator va = ValueAnimator.ofInt(0, (int) (100 * dsDpi));
					va.setDuration(500);
					va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							int margin = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
							RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
							relativeParams.setMargins(0, 0, 0, -margin);
							recordButton.setLayoutParams(relativeParams);
						}
					});
					upOrDown = true;
					va.start();
				}else {
					if((secondItem < lastItem) && upOrDown == true) {
						// Showing animates from -100 dp back to 0, and the margin is written only
						// while it is still negative, so the button ends at margin 0.
						ValueAnimator va = ValueAnimator.ofInt(-(int) (100 * dsDpi), 0);
						va.setDuration(500);
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								int margin = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
								RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
								if(relativeParams.bottomMargin < 0) {
									relativeParams.setMargins(0, 0, 0, margin);
								}
								recordButton.setLayoutParams(relativeParams);
							}
						});
						upOrDown = false;
						va.start();
					}
				}
				// Stored so the next event is compared with this one.
				lastItem = secondItem;
			}
		});

		// On first display the header is opened to 200 and set to refreshing, so the first fetch
		// looks like a pull-to-refresh; afterwards the header height is reset.
		listView.updateHeaderHeight(200);
		listView.mPullRefreshing = true;
		// 头部设为刷新中状态
		listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		isRefresh = true;
		fetchData();
		listView.resetHeaderHeight();

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the adapter's pending requests when the fragment is destroyed.
		animListViewAdapter.stopRequestQueue();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops when the fragment leaves the foreground, and notifying redraws the items.
		animListViewAdapter.stopAllPlay();
		animListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		// RecordButtonOnClick removes the button's listener before opening the creation screen, so
		// the listener is registered again each time the fragment resumes.
		ListenerManager.getListenerManager().removeListener(recordButton);
		ListenerManager.getListenerManager().addListener(recordButton, "RecordButtonOnClick", this, mView.getContext());
		if(needRefresh == true) {
			needRefresh = false;
			listView.updateHeaderHeight(200);
			listView.mPullRefreshing = true;
			listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
			isRefresh = true;
			fetchData();
			listView.resetHeaderHeight();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 录音按钮事件。
	 */
	private void RecordButtonOnClick(Context context) {
		// On a first visit a signed-in user sees the tip screen, which receives the button through
		// ParametersClass.recordButton.
		if (WelActivity.isFirstInDaoshu == true && AVUser.getCurrentUser() != null) {
			Intent intent = new Intent(getActivity(), TipActivity.class);
			ParametersClass.recordButton = recordButton;
			context.startActivity(intent);
		} else {
			// Without a signed-in user, the login screen opens and the hosting activity finishes.
			// Otherwise the listener is removed and the creation screen opens with the "start"
			// extra set to true.
			if (AVUser.getCurrentUser() == null) {
				goToLogin(context);
			} else {
				ListenerManager.getListenerManager().removeListener(recordButton);
				Intent intent = new Intent(context, CreationActivity.class);
				intent.putExtra("start", true);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 消息显示条关闭按钮事件。
	 */
	private void messageCloseOnClick() {
		messageLayout.setVisibility(View.GONE);
	}

	/**
	 * 打开消息显示条。
	 */
	private void messageLayoutOpen() {
		// Gives the message bar full width and a height of 42 dp, for example 84 px at density 2.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (42 * dsDpi));
		messageLayout.setLayoutParams(lp);
	}

	/**
	 * 套用 listView的setRefreshTime()
	 */
	public static void setRefreshTime(String timeString) {
		XListView.setRefreshTime(timeString);
	}

	/**
	 * 套用 读取云端数据
	 */
	protected void fetchData() {
		// A refresh always asks for page 0.
		if (isRefresh == true)
			pagerNum = 0;

		// 获取云端喜欢List
		voice.setOnReadLikeVoiceListCallback(new OnReadLikeVoiceListCallback());
		// 获取云端公开数据
		voice.setOnReadPublicVoiceListCallback(new OnReadVoiceListCallback());

		// If the liked list fails while the feed is still empty, the handler runs anyway and shows
		// the public page already held in mDataBuffer.
		voice.setOnReadLikeVoiceListFailedCallback(new OnCompleteCallback() {
			@Override
			public void callback() {
				if(isAdded() == true)
					Toast.makeText(getActivity(), getString(R.string.homepage_toast_datarefreshfailed), Toast.LENGTH_SHORT).show();
				if(mData.size() == 0) {
					getDataHandler.sendEmptyMessage(1);
				}
				else {
					// The fetched page is dropped, so the next load asks for it again.
					pagerNum--;
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}
		});
		voice.setOnReadPublicVoiceListFailedCallback(new OnCompleteCallback() {
			@Override
			public void callback() {
				// Steps pagerNum back so the same page is requested next time. On a first load the
				// buffer is still empty, so the handler only shows its empty-result toast and
				// stops the indicators.
				pagerNum--;
				if(isAdded() == true)
					Toast.makeText(getActivity(), getString(R.string.homepage_toast_dataobtainfailed), Toast.LENGTH_SHORT).show();
				if(mData.size() == 0) {
					getDataHandler.sendEmptyMessage(1);
				}
				else {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}
		});
		// Each request asks for 25 items of page pagerNum, and pagerNum advances at once, before
		// the result arrives.
		voice.setPageCapacity(25);
		voice.readPublicVoiceList(pagerNum, 0, 25);
		pagerNum ++;
	}

	/**
	 * 套用 数据获取后的操作
	 */
	class OnReadLikeVoiceListCallback implements Voice.OnCompleteAVObjectListCallback {
		@Override
		public void callback(List<AVObject> returnedAVObject) {
			// For a signed-in user the liked list is the last step of a fetch, so the handler is
			// messaged here.
			mLikeListBuffer = returnedAVObject;
			getDataHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 套用 数据获取后的操作
	 */
	class OnReadVoiceListCallback implements Voice.OnCompleteAVObjectListCallback {
		@Override
		public void callback(List<AVObject> returnedAVObject) {
			mDataBuffer = returnedAVObject;

			// Without a signed-in user no liked list is read, so the page goes straight to the
			// handler with whatever mLikeListBuffer already holds.
			if(AVUser.getCurrentUser() == null) {
				getDataHandler.sendEmptyMessage(1);
			}else {
				voice.readLikeVoiceList();
			}
		}
	}

	/**
	 * 停止播放并关闭动画
	 */
	public void stopPlay() {
		if(animListViewAdapter != null) {
			animListViewAdapter.stopAllPlay();
			// The item layout is reached two parents up from the animation surface. Its
			// onanimrelative child is tagged "false" before the animation parent is closed.
			if(animListViewAdapter.getAnimationSurface() != null && animListViewAdapter.getAnimationSurface().getParent() != null) {
				RelativeLayout voiceViewRelative = (RelativeLayout) (animListViewAdapter.getAnimationSurface().getParent().getParent());
				RelativeLayout onAnimRelative = (RelativeLayout) voiceViewRelative.findViewById(R.id.onanimrelative);
				onAnimRelative.setTag("false");
			}
			animListViewAdapter.closeAnimParent();
		}
	}

	/**
	 * 未登录的情况下的跳转
	 */
	private void goToLogin(Context context) {
		// Opens login and finishes the hosting activity, so this screen is not kept behind it.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		getActivity().finish();
	}


	/**
	 * 数据获取后刷新列表的消息处理器。
	 */
	class GetDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// An empty page leaves the feed unchanged: a toast is shown if the fragment is still
			// attached, and both indicators stop.
			if (isRefresh == true) {
				if(mDataBuffer.size() == 0) {
					if(isAdded() == true)
						Toast.makeText(getActivity(), getString(R.string.homepage_toast_nothingget), Toast.LENGTH_SHORT).show();
					listView.stopLoadMore();
					listView.stopRefresh();
					return;
				}
				// The lists are cleared and then replaced by the buffer objects themselves, so
				// mData and mDataBuffer refer to one list until a callback assigns a new buffer.
				mData.clear();
				mLikeList.clear();
				mData = mDataBuffer;
				mLikeList = mLikeListBuffer;
			} else {
				if(mDataBuffer.size() == 0) {
					if(isAdded() == true)
						Toast.makeText(getActivity(), getString(R.string.homepage_toast_nomoreget), Toast.LENGTH_SHORT).show();
					listView.stopLoadMore();
					listView.stopRefresh();
					return;
				}
				mData.addAll(mDataBuffer);
				mLikeList.addAll(mLikeListBuffer);
			}

			// skip grows by the whole feed size: starting at 0, a 25-item refresh gives 25, then a
			// 25-item load-more makes the feed 50 and skip 75.
			skip += mData.size();
			editor.putInt("content_position", skip);
			editor.commit();

			animListViewAdapter.setLikeList(mLikeList);
			animListViewAdapter.setData(mData);
			// Saves the time of this successful load, in milliseconds since the epoch, under
			// "last_loading_time".
			editor.putLong("last_loading_time", new Date().getTime());
			editor.commit();

			// The indicators stop only after the adapter has its new data.
			animListViewAdapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();

		}
	}
}
