package com.elranor.skyisland.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.avos.avoscloud.AVObject;
import com.elranor.skyisland.adapter.MessageListViewAdapter;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.Message;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.view.XListView;
import com.elranor.skyisland.view.XListViewHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：发给当前用户的评论、赞和关注，新的在前，每页25条
 */
public class MessageActivity extends Activity {

    private Message message;

    private Button backButton;

    private MessageListViewAdapter messageListViewAdapter;
    public XListView listView;

    private boolean isRefresh = false;//是否是刷新

    private List<AVObject> mList = new ArrayList<AVObject>();//存放所有消息的list
    private List<AVObject> mListBuffer = new ArrayList<AVObject>();//数据的缓存区

    private int pagerNum = 0;

    private GetDataHandler getDataHandler = new GetDataHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        message = new Message();

        initViews();
    }

    //初始化各项控件及监听器等
    public void initViews() {
        listView = (XListView) findViewById(R.id.message_list_view);
        backButton = (Button) findViewById(R.id.message_back);

        listView.setPullLoadEnable(true);
        messageListViewAdapter = new MessageListViewAdapter(this);
        messageListViewAdapter.setData(mList);
        listView.setAdapter(messageListViewAdapter);

        ListenerManager.getListenerManager().addListener(backButton, "backButtonListener", this);
        //刷新和加载监听器
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                fetchData();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                fetchData();
            }
        });

        //刷新条显示为正在刷新，读取第一页
        listView.updateHeaderHeight(200);
        listView.mPullRefreshing = true;
        listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        isRefresh = true;
        fetchData();
        listView.resetHeaderHeight();
    }

    public void backButtonListener() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从打开的页面回来后允许再次点击
        messageListViewAdapter.setCanGo(true);
    }

    //拉取消息，刷新时从第一页读起
    protected void fetchData() {
        if (isRefresh) {
            pagerNum = 0;
        }
        message.setOnReadMessageListCallback(new Voice.OnCompleteAVObjectListCallback() {
            @Override
            public void callback(List<AVObject> returnedAVObject) {
                mListBuffer = returnedAVObject;
                getDataHandler.sendEmptyMessage(1);
            }
        });
        message.setPageCapacity(25);
        message.readMessageList(pagerNum, 0, 25);
        pagerNum++;
    }

    //读到数据后在主线程刷新列表
    class GetDataHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (isRefresh) {
                mList.clear();
            }
            mList.addAll(mListBuffer);
            messageListViewAdapter.notifyDataSetChanged();
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }
}
