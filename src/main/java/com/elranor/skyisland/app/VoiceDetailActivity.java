/*
 * Shows one voice work with its comments and lets the user post new ones. The work sits in a list
 * header that CommentListAdapter fills and plays, comments fill an XListView one page at a time,
 * and a send bar at the bottom posts new comments. fetchData is the only path that loads comments:
 * the first load, pull-to-refresh, load-more and a successful send all go through it. The
 * isRefresh flag decides whether an arriving page replaces mList or is added to its end. Playback
 * stops whenever the screen pauses.
 */
package com.elranor.skyisland.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.adapter.CommentListAdapter;
import com.elranor.skyisland.entity.Comment;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.FaceEditText;
import com.elranor.skyisland.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品详情页：上方是作品（CommentListAdapter 管理的头部，可播放），下方是评论列表，底部可发表评论。
 * 作品以 Parcelable 放在 "voice" 里传入。
 */
public class VoiceDetailActivity extends Activity {

    /** 每页评论数 */
    private static final int PAGE_CAPACITY = 20;

    /**
     * Comes in as the Parcelable extra "voice". Its comment count is raised here after each
     * comment is sent.
     */
    private Voice voice;
    /**
     * One reader serves every page request, and each fetchData call replaces its callbacks.
     */
    private Comment comment;

    private Button backButton;
    private Button sendButton;
    private FaceEditText commentEdit;

    private XListView listView;
    private CommentListAdapter commentListAdapter;

    private List<AVObject> mList = new ArrayList<>();//存放所有评论的list

    private boolean isRefresh = false;//是否是刷新

    /**
     * Index of the next page to request. After the first load it is 1. A load-more asks for page 1
     * and leaves it at 2, and if that request fails it goes back to 1 so the same page is asked
     * for again.
     */
    private int pagerNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_detail);

        voice = getIntent().getParcelableExtra("voice");
        comment = new Comment();

        initViews();
    }

    //初始化各项控件及监听器等
    public void initViews() {
        backButton = (Button) findViewById(R.id.voice_detail_back);
        sendButton = (Button) findViewById(R.id.send_comment_btn);
        commentEdit = (FaceEditText) findViewById(R.id.comment_edit);
        listView = (XListView) findViewById(R.id.commentListView);

        // 作品信息作为列表头部，由CommentListAdapter填写和播放
        View headerView = getLayoutInflater().inflate(R.layout.voice_detail_header, listView, false);
        // XListView has already added its own pull header in its constructor, so this header
        // appears below the pull header.
        listView.addHeaderView(headerView);
        commentListAdapter = new CommentListAdapter(this, headerView, voice);
        commentListAdapter.setData(mList);
        listView.setAdapter(commentListAdapter);

        // Shows the footer, so a footer click, or a scroll that stops at the end of the list,
        // calls onLoadMore.
        listView.setPullLoadEnable(true);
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

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        // The first load counts as a refresh, so it starts at page 0 and begins from an empty
        // list.
        isRefresh = true;
        fetchData();
    }

    //按时间倒序读取一页评论
    protected void fetchData() {
        // A refresh restarts at page 0. A load-more keeps the current pagerNum.
        if (isRefresh) {
            pagerNum = 0;
        }
        comment.setOnReadCommentListCallback(new Voice.OnCompleteAVObjectListCallback() {
            @Override
            public void callback(List<AVObject> list) {
                // The list is cleared only when the result arrives, so the old comments stay on
                // screen while a refresh loads.
                if (isRefresh) {
                    mList.clear();
                }
                mList.addAll(list);
                commentListAdapter.notifyDataSetChanged();
                // Both stop calls are made whichever action started the load. Each one does
                // nothing unless its own state is active.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
        comment.setOnReadCommentListFailedCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                pagerNum--;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
        comment.setPageCapacity(PAGE_CAPACITY);
        comment.readCommentList(voice.getVoiceIdForSend(), pagerNum, 0, PAGE_CAPACITY);
        pagerNum++;
    }

    //发表评论：需要登录，空白的不发
    private void sendComment() {
        // A guest is sent to the login screen and nothing is posted. The typed text stays in the
        // box.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String content = commentEdit.getText().toString();
        // Text made only of whitespace counts as empty. Text that is not blank is sent exactly as
        // typed, spaces included.
        if (content.trim().isEmpty()) {
            Toast.makeText(this, R.string.voicedetail_toast_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Comment newComment = new Comment();
        newComment.setContent(content);
        newComment.setVoiceId(voice.getVoiceIdForSend());
        // The comment is addressed to the work's publisher.
        newComment.setTarget(voice.getPublisher());
        newComment.setOnSendCommentCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                commentEdit.setText("");
                // The count is raised locally instead of being read again. The header text is
                // updated, then the comments reload from page 0 so the new one shows.
                voice.setComment(voice.getComment() + 1);
                commentListAdapter.setCommentNumberText(voice.getComment());
                isRefresh = true;
                fetchData();
            }
        });
        newComment.setOnSendCommentFailedCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Toast.makeText(VoiceDetailActivity.this, R.string.voicedetail_toast_sendfailed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        newComment.sendComment();
    }

    //离开时停止播放
    @Override
    protected void onPause() {
        super.onPause();
        commentListAdapter.stopAllPlay();
    }
}
