/*
 * Shows a user's profile page: a header with avatar, background, name, gender, intro and counts
 * sits above one ListView, and three tabs switch that list between the profile owner's voice
 * posts, the users they follow and their followers. onCreate decides whose page it is, either the
 * signed-in user or the id passed in the "user" extra, and chains count reads through User
 * callbacks until setViews fills the header and opens the tab in page. A tab's fetchData starts a
 * paged read of 25 items, whose callback fills a buffer list and posts to GetDataHandler, which
 * replaces or appends the adapter data according to isRefresh. tagNum, isGetData, isLoadMore,
 * isRefresh and the three page counters are shared by the scroll listener, the tab listeners and
 * the handler. Avatar and background changes run a camera or gallery crop sequence whose request
 * codes meet in onActivityResult.
 */
package com.elranor.skyisland.app;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.adapter.AnimListViewAdapter;
import com.elranor.skyisland.adapter.FollowerAdapter;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.NetFiles;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.fragmeng.LikeFragmeng;
import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.util.SelectTip;
import com.elranor.skyisland.view.FaceTextView;
import com.elranor.skyisland.view.ProgressBarWhite;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * All network callbacks here go through the single User holder in user and the single Voice in
 * voice, each of which keeps one callback per slot, so a callback must be set before the read that
 * fires it and a later set replaces an earlier one.
 */
public class HomePageActivity extends Activity {

    /**
     * Called by either follow-list adapter after a follow change made from inside a list. It
     * re-reads the profile user by id, then the follower count, then the followee count, and only
     * then rebuilds the header and reopens the current tab. All three callbacks are registered
     * before readUserById starts the chain on the last line.
     */
    class MessageChangeCallback implements FollowerAdapter.OnMessageChangeCallback {
        @Override
        public void callback() {
            user.setOnReadFollowerNumCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    user.setOnReadFolloweeNumCallback(new OnCompleteCallback() {
                        @Override
                        public void callback() {
                            // Tab listeners ignore a click on the tab already open, so page takes
                            // the open tab and tagNum is cleared to 0; setViews then calls that
                            // tab's listener, which now passes its guard and reloads. Example: on
                            // the followers tab, page becomes 3 and tagNum 0, so tabThreeListener
                            // refreshes the list.
                            page = tagNum;
                            tagNum = 0;
                            setViews();
                        }
                    });
                    user.readFolloweeNum(user.getCurrentUser().getObjectId());
                }
            });
            user.setOnGetUserByIdCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    user.readFollowerNum(user.getCurrentUser().getObjectId());
                }
            });
            user.setOnGetUserByIdFailedCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_getfailed), Toast.LENGTH_SHORT).show();
                    // tagNum is left as it is here, so the tab listener that setViews calls sees
                    // its own tab already open and does nothing; only the header is redrawn from
                    // the data already held.
                    page = tagNum;
                    setViews();
                }
            });
            // Reads again the user whose id the User holder already carries, so the refresh stays
            // on the same profile.
            user.readUserById(user.getCurrentUser().getObjectId());
        }
    }

    /**
     * Built once in onCreate and shown by headPicClickListener and userBackgroundClickListener.
     */
    AlertDialog dialogHead, dialogBack;
    AlertDialog.Builder dialogBuilderHead, dialogBuilderBack;
    /**
     * The decoded, unrounded avatar from the crop result; getCover uploads this one while the view
     * shows a rounded copy.
     */
    private Bitmap headBitmap;
    private User user;
    public AnimListViewAdapter animListViewAdapter;
    public FollowerAdapter followeeAdapter;
    public FollowerAdapter followerAdapter;
    /**
     * mData, mLikeList, mFllowee and mFllower are the lists handed to the adapters; the Buffer
     * lists receive only the latest page from a read callback until GetDataHandler merges them in.
     */
    private List<AVObject> mData;
    private List<AVUser> mFllowee;
    private List<AVUser> mFllower;
    private List<AVObject> mDataBuffer;
    private List<AVObject> mLikeListBuffer;
    private List<AVUser> mFlloweeBuffer;
    private List<AVUser> mFllowerBuffer;
    private List<AVObject> mLikeList;
    public RelativeLayout tabButton1;
    public RelativeLayout tabButton2;
    public RelativeLayout tabButton3;
    public ListView contentListView;
    /**
     * Next page index to request for tab 1, 2 and 3, each one kept separately. A refresh resets it
     * to 0, and every fetch increments it after starting the read.
     */
    private int pagerNum = 0;
    private int pagerNum2 = 0;
    private int pagerNum3 = 0;
    private GetDataHandler getDataHandler;
    private ImageLoader loader;
    private RelativeLayout startRecord;
    public LayoutInflater inflater;
    private Voice voice;
    /**
     * True from the start of fetchData until the handler or a failure callback finishes, which
     * blocks load-more requests while a read is running.
     */
    private Boolean isGetData;
    private Button editButton;
    private ProgressBarWhite progressBarWhite;
    private Button followButton;
    private Boolean isFollow;
    private RelativeLayout contentView;
    /**
     * Set when the list first reaches its last item and cleared when it leaves it, so staying at
     * the bottom over many scroll events starts only one fetch.
     */
    private Boolean isLoadMore;
    private TextView voiceNumber, flloweeNumber, fllowerNumber;
    private ImageView headPic, gender, userBg;
    private TextView userName;
    private FaceTextView description;
    private ImageView noThing, noRecord, noFollower;
    public View headerView;
    /**
     * Tab that setViews opens: 1 voice posts, 2 followed users, 3 followers. It comes from the
     * "page" extra with 1 as the default, and any other value opens no tab.
     */
    private int page;
    /**
     * True when a tab is freshly opened, so its page counter resets and the handler replaces the
     * list; false for load-more, so the new page is appended.
     */
    private boolean isRefresh;
    private View flow;// 最上层布局
    private View buttonBord;// 标签单元
    private Button backButton;// 返回按钮
    private RelativeLayout bgBord;// 需要盖上背景的底板
    private float dsDpi;// 屏幕像素密度

    /**
     * Tab whose content is currently in the list, 0 before any tab has opened. The tab listeners,
     * fetchData and GetDataHandler all branch on it.
     */
    private int tagNum;
    /**
     * Stays true unless readUserById succeeds for an id other than the signed-in user. It decides
     * which voice read runs, whether edit or follow is offered and whether avatar and background
     * can be changed.
     */
    private boolean isMy = true;
    private boolean isLogout;// 是否为未登录状态
    private RequestQueue queue;
    ShareCompleteListener shareCompleteListener;
    /**
     * Output target of every crop intent; onActivityResult decodes the cropped image from this
     * file.
     */
    private Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");
    /**
     * True while the record button is slid off below the screen, false while it is fully shown.
     */
    private boolean upOrDown = false;// 用于标记悬浮按钮是否被抬起或着落
    private boolean isUp = false;// 提高标签的标记

    /**
     * Volley's ImageLoader first answers with no bitmap when the image isn't cached, which leaves
     * image null here and clears the view; the later answer carries the bitmap, which is cut to a
     * round shape before it is shown.
     */
    class HeadPicNetworkListener implements ImageLoader.ImageListener {
        ImageView headPic;

        public HeadPicNetworkListener(ImageView view) {
            headPic = view;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer,
                               boolean b) {
            Bitmap image = imageContainer.getBitmap();
            if (image != null) {
                image = BitmapTools.toRoundBitmap(image);
            }
            headPic.setImageBitmap(image);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Unlike the avatar listener, this one ignores an answer without a bitmap, so whatever the
     * background view shows stays until the real image arrives.
     */
    class NetworkImageViewListener implements ImageLoader.ImageListener {
        ImageView animImg;

        public NetworkImageViewListener(ImageView image) {
            animImg = image;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer,
                               boolean b) {
            Bitmap viewImage = imageContainer.getBitmap();
            if (viewImage != null) {
                animImg.setImageBitmap(viewImage);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Second step of a tab-1 read: OnReadVoiceListCallback fills the post buffer and starts the
     * like-list read, and this callback fills the like buffer and wakes the handler, which merges
     * both buffers together.
     */
    class OnReadLikeVoiceListCallback implements Voice.OnCompleteAVObjectListCallback {

        @Override
        public void callback(List<AVObject> returnedAVObject) {
            mLikeListBuffer = returnedAVObject;
            // GetDataHandler ignores the message code and merges whichever tab tagNum names at the
            // time the message is handled.
            getDataHandler.sendEmptyMessage(1);
        }
    }

    /**
     * First step of a tab-1 read. For a signed-in viewer the handler is woken only after the like
     * list has also arrived.
     */
    class OnReadVoiceListCallback implements Voice.OnCompleteAVObjectListCallback {

        @Override
        public void callback(List<AVObject> returnedAVObject) {
            mDataBuffer = returnedAVObject;
            // A signed-out visitor has no like list to read.
            if (isLogout) {
                // The like buffer then keeps whatever it held before, which is empty unless an
                // earlier read filled it.
                getDataHandler.sendEmptyMessage(1);
            } else {
                voice.readLikeVoiceList();
            }
        }
    }

    /**
     * Followee and follower reads need only one step, so their callbacks wake the handler at once.
     */
    class OnReadFolloweeCallback implements User.OnCompleteUserListCallback {

        @Override
        public void callback(List<AVUser> returnedUsers) {
            mFlloweeBuffer = returnedUsers;
            getDataHandler.sendEmptyMessage(1);
        }
    }

    class OnReadFollowerCallback implements User.OnCompleteUserListCallback {

        @Override
        public void callback(List<AVUser> returnedUsers) {
            mFllowerBuffer = returnedUsers;
            getDataHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Run from onActivityResult when request code 7 comes back; whoever starts that request
     * registers the listener through setShareCompleteListener.
     */
    public interface ShareCompleteListener {
        void callback();
    }

    /**
     * Runs in this order: inflate and show the layout, optionally add the first-visit guide, read
     * login state and the tab to open, build the views, register the count-read chain, start the
     * read for the right user, and build the two image dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into a field so the first-visit guide image can later be added on top of it.
        contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_home_page, null);
        // Android allows requestWindowFeature only before setContentView; called later it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏

        setContentView(contentView);
        System.gc();

        // 初始化音符元素
        voice = new Voice();
        // 初始化用户数据包
        user = new User();

        // Shows the guide image once: it covers the whole page, removes itself on tap, and its
        // flag is cleared both in memory and through WelActivity's editor before it is shown. Any
        // exception just skips the guide.
        if (WelActivity.isFirstInGeren) {
            try {
                final ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(SelectTip.get(getString(R.string.geren)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);

                WelActivity.isFirstInGeren = false;
                WelActivity.editor.putBoolean("isIsFirstInGeren", false);
                WelActivity.editor.commit();

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentView.removeView(imageView);
                    }
                });

                contentView.addView(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 初始化全局变量
        getDataHandler = new GetDataHandler();
        // 数据状态默认为未在获取
        isGetData = false;

        // 获取屏幕像素密度
        dsDpi = contentView.getContext().getResources().getDisplayMetrics().density;

        // 默认为登录状态
        if (AVUser.getCurrentUser() != null) {
            // The signed-in user starts out as the subject of the page; readUserById replaces it
            // when another user is viewed.
            user.setCurrentUser(AVUser.getCurrentUser());
        } else {
            isLogout = true;
        }

        isFollow = false;
        isLoadMore = false;
        // 初始化页面数量
        page = 1;
        // 获取默认显示的标签页
        page = getIntent().getIntExtra("page", 1);
        // 初始化视图
        initViews();

        // The ImageLoader below shares this queue with the app's BitmapCache, and onDestroy stops
        // the queue.
        queue = Volley.newRequestQueue(this);

        loader = new ImageLoader(queue, BitmapCache.getCache());

        // Count chain shared by all three start paths: follower count, then followee count, then
        // for the owner's own page setViews at once, or for another user's page the voice count
        // first. It is registered before any path below calls readFollowerNum.
        user.setOnReadFollowerNumCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                user.setOnReadFolloweeNumCallback(new OnCompleteCallback() {
                    @Override
                    public void callback() {
                        if (isMy) {

                            setViews();

                        } else {

                            user.setOnReadVoiceNumCallback(new OnCompleteCallback() {
                                @Override
                                public void callback() {
                                    setViews();
                                }
                            });

                            user.readVoiceNumByUser(user);
                        }
                    }
                });
                user.readFolloweeNum(user.getCurrentUser().getObjectId());
            }
        });

        // 如果指定了用户，判断其是否为当前用户，进行相关进程
        if (getIntent().getStringExtra("user") != null) {

            // The !isLogout test comes first so a signed-out viewer never reads the null current
            // user; passing one's own id behaves like passing no user and keeps isMy true.
            if (!isLogout && getIntent().getStringExtra("user").equals(AVUser.getCurrentUser().getObjectId())) {
                // 若当前用户=当前查看用户，则初始化数据包为当前用户数据
                user.readFollowerNum(AVUser.getCurrentUser().getObjectId());

            } else { // 若当前用户≠当前查看用户，通过Id查找用户，将数据赋值给数据包，
                // isMy is cleared before the count reads, so the setViews at the end of the chain
                // hides the edit button and leaves avatar and background untappable.
                user.setOnGetUserByIdCallback(new OnCompleteCallback() {
                    @Override
                    public void callback() {
                        isMy = false;
                        user.readFollowerNum(user.getCurrentUser().getObjectId()); // 读取用户粉丝关注数量
                    }
                });
                user.setOnGetUserByIdFailedCallback(new OnCompleteCallback() {
                    @Override
                    public void callback() {
                        Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_getfailed), Toast.LENGTH_SHORT).show();
                        // There is no user to show: setViews and the tabs would fill the page with
                        // the signed-in user's own profile, or read a null user when signed out.
                        finish();
                    }
                });
                user.readUserById(getIntent().getStringExtra("user")); // 读取用户数据
            }

        } else {
            // With no "user" extra the page shows the signed-in user.
            user.readFollowerNum(user.getCurrentUser().getObjectId());
        }
        // The head and background dialogs serve the user's own page, whichever path opened it.
        // 初始化changeHead对话框
        dialogBuilderHead = new AlertDialog.Builder(this);
        // Head dialog: the positive button takes a camera photo into CreationActivity.picUri with
        // request 1, which onActivityResult sends through a 1:1 crop as request 2; the negative
        // button picks from the gallery with cropping and returns directly as request 2.
        dialogBuilderHead.setMessage(getString(R.string.dialogmessage));
        dialogBuilderHead.setTitle(getString(R.string.dialog_title));
        dialogBuilderHead.setPositiveButton(getString(R.string.dialog_button_type), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CreationActivity.picUri);
                startActivityForResult(intent, 1);
            }
        });
        dialogBuilderHead.setNegativeButton(getString(R.string.dialog_button_type_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chooseCoverHead(2, 1, 1);
            }
        });
        dialogHead = dialogBuilderHead.create();


        // 初始化changeBack对话框
        dialogBuilderBack = new AlertDialog.Builder(this);
        // Background dialog: the camera path uses request 6 and is then cropped 3:2 as request 3;
        // the gallery path returns directly as request 3 with a 3:2 crop.
        dialogBuilderBack.setMessage(getString(R.string.dialogmessage));
        dialogBuilderBack.setTitle(getString(R.string.dialog_title));
        dialogBuilderBack.setPositiveButton(getString(R.string.dialog_button_type), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CreationActivity.picUri);
                startActivityForResult(intent, 6);
            }
        });
        dialogBuilderBack.setNegativeButton(getString(R.string.dialog_button_type_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chooseCover(3, 3, 2);
            }
        });
        dialogBack = dialogBuilderBack.create();
    }

    /**
     * Creates the data lists and adapters, finds every view and wires the tab, back, edit, follow
     * and scroll listeners. onCreate calls it before any read starts, so the callbacks and
     * setViews can rely on all of these being set.
     */
    @SuppressWarnings("deprecation")
    public void initViews() {
        // 初始化数据包
        mData = new ArrayList<>();
        // The adapters and handler work on these lists, so they must exist before the first fetch.
        mLikeList = new ArrayList<>();
        mDataBuffer = new ArrayList<>();
        mLikeListBuffer = new ArrayList<>();
        mFllowee = new ArrayList<>();
        mFllower = new ArrayList<>();
        mFlloweeBuffer = new ArrayList<>();
        mFllowerBuffer = new ArrayList<>();

        // 初始化填充类
        inflater = LayoutInflater.from(this);

        // 初始化headerView
        headerView = inflater.inflate(R.layout.home_page_title, null);

        // flow is the tab bar that sits over the list and is moved so it tracks the bottom of the
        // scrolling header.
        flow = contentView.findViewById(R.id.button_bord_content);

        // Listview内容展示
        contentListView = (ListView) findViewById(R.id.home_page_list_view);
        // 添加headerView，方便用户查看
        contentListView.addHeaderView(headerView);

        // 初始化Adapter
        followeeAdapter = new FollowerAdapter(this);
        // One adapter per follow tab, so each keeps its own data and switching tabs only swaps the
        // adapter on the list. The followee adapter is set on the list at first, until a tab
        // opens.
        followerAdapter = new FollowerAdapter(this);
        animListViewAdapter = new AnimListViewAdapter(this, mData);

        // 实例化控件
        userBg = (ImageView) headerView.findViewById(R.id.userBg);
        noFollower = (ImageView) findViewById(R.id.nofollower);
        noRecord = (ImageView) findViewById(R.id.norecord);
        noThing = (ImageView) findViewById(R.id.nothing);
        startRecord = (RelativeLayout) findViewById(R.id.record_start);
        progressBarWhite = new ProgressBarWhite(this);
        contentListView.setAdapter(followeeAdapter);
        headPic = (ImageView) findViewById(R.id.head_pic);
        gender = (ImageView) findViewById(R.id.gender);
        userName = (TextView) findViewById(R.id.username);
        description = (FaceTextView) findViewById(R.id.description_text);
        voiceNumber = (TextView) findViewById(R.id.voiceNumber);
        flloweeNumber = (TextView) findViewById(R.id.flloweeNumber);
        fllowerNumber = (TextView) findViewById(R.id.fllowerNumber);
        tabButton1 = (RelativeLayout) findViewById(R.id.tabButton1);
        tabButton2 = (RelativeLayout) findViewById(R.id.tabButton2);
        tabButton3 = (RelativeLayout) findViewById(R.id.tabButton3);
        bgBord = (RelativeLayout) headerView.findViewById(R.id.bg_bord);
        backButton = (Button) headerView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置标签切换按钮的单击监听
        tabButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tabOneListener();
            }
        });
        tabButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tabTwoListener();
            }
        });
        tabButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tabThreeListener();
            }
        });

        // 实例化用于注册监听的按钮
        editButton = (Button) headerView.findViewById(R.id.edit_button);
        // The follow button starts with followListener; setViews, followListener and
        // unFollowListener swap it between that and unFollowListener as the follow state changes.
        followButton = (Button) headerView.findViewById(R.id.follow_btn);

        // 注册监听
        ListenerManager.getListenerManager().addListener(editButton, "editButtonListener", this);
        // Each handler is given as a string naming a method of this activity, so renaming one of
        // those methods means changing its string here and in the other addListener calls.
        ListenerManager.getListenerManager().addListener(followButton, "followListener", this);

        // 设置Listview的滑动进程
        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept between scroll events: the first visible index at the last event, compared with
            // the current one to tell whether the user scrolls down or up.
            int lastItem = 0, secondItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 始终保持滚动条在headerView下，但不能高于headerView
                if (headerView.getY() + headerView.getHeight() - flow.getHeight() > 0) {
                    // Puts the bar's bottom edge on the header's bottom edge, with the top of the
                    // screen as the highest place. Example: header at y -100 and 600 high with a
                    // 120-high bar gives 380; header at y -500 gives -20, so the bar goes to 0.
                    flow.setY(headerView.getY() + headerView.getHeight() - flow.getHeight());
                } else {
                    flow.setY(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑动到listview的最后一个滑动item时加载更多数据
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    // The last item is visible, e.g. first 20 + visible 6 = total 26. A fetch
                    // starts only if no read is running and this bottom arrival hasn't already
                    // started one; it is a load-more, so the page is appended.
                    if (!isGetData && !isLoadMore) {
                        isLoadMore = true;
                        isRefresh = false;
                        fetchData();
                    }
                } else {
                    isLoadMore = false;
                }

                // 始终保持滚动条在headerView下，但不能高于headerView
                if (headerView.getY() + headerView.getHeight() - flow.getHeight() > 0) {
                    flow.setY(headerView.getY() + headerView.getHeight() - flow.getHeight());

                    // Once the header is no longer shown, its position no longer follows the list,
                    // so the bar is pinned to the top.
                    if (!headerView.isShown()) {
                        flow.setY(0);
                    }
                } else {
                    flow.setY(0);
                }

                // The record button is visible only on tab 1, so only that tab slides it.
                if (startRecord.getVisibility() == View.VISIBLE) {

                    secondItem = firstVisibleItem;

                    if (secondItem > lastItem && !upOrDown) {
                        // Scrolling down while the button is shown: its bottom margin runs from 0
                        // to minus 100 dp over 500 ms, which moves it off the bottom edge.
                        // Example: density 2 gives a 200 px slide.
                        ValueAnimator va = ValueAnimator.ofInt(0, (int) (dsDpi * 100));

                        va.setDuration(500);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The animated value is boxed, so it is turned into text and
                                // parsed back to an int.
                                int currentValue = Integer.valueOf(animation.getAnimatedValue().toString());
                                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) startRecord.getLayoutParams();
                                relativeParams.setMargins(0, 0, 0, -currentValue);
                                startRecord.setLayoutParams(relativeParams);
                            }
                        });
                        upOrDown = true;
                        va.start();
                    } else if (secondItem < lastItem && upOrDown) {
                        // Scrolling up while the button is hidden: the margin runs from minus 100
                        // dp back to 0. The bottomMargin < 0 check only lets the animation write a
                        // margin while the button is still below its resting place.
                        ValueAnimator va = ValueAnimator.ofInt(-(int) (dsDpi * 100), 0);
                        va.setDuration(500);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = Integer.valueOf(animation.getAnimatedValue().toString());
                                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) startRecord.getLayoutParams();
                                if (relativeParams.bottomMargin < 0) {
                                    relativeParams.setMargins(0, 0, 0, currentValue);
                                }
                                startRecord.setLayoutParams(relativeParams);
                            }
                        });
                        upOrDown = false;
                        va.start();
                    }

                    lastItem = secondItem;
                }

            }
        });
    }

    /**
     * Needs the user data and counts already loaded, which is why only the end of a count chain
     * calls it. It registers the click handlers, opens the tab in page, sets the follow controls,
     * starts the image loads and fills the header text.
     */
    private void setViews() {

        ListenerManager.getListenerManager().addListener(startRecord, "startRecordClickListener", this);

        // Only the owner of the page can tap the avatar or the background to change it.
        if (isMy) {
            ListenerManager.getListenerManager().addListener(headPic, "headPicClickListener", this);
            ListenerManager.getListenerManager().addListener(bgBord, "userBackgroundClickListener", this);
        }
        // Each call gives both follow adapters a new refresh callback, so follow changes made from
        // the lists lead back to MessageChangeCallback.
        followerAdapter.setOnMessageChangeCallback(new MessageChangeCallback());
        followeeAdapter.setOnMessageChangeCallback(new MessageChangeCallback());

        // The tab opens before the follow check below, so its read starts first.
        switch (page) {
            case 1:
                tabOneListener();
                break;
            case 2:
                tabTwoListener();
                break;
            case 3:
                tabThreeListener();
                break;
        }

        // On another user's page the edit button is hidden, and the follow button shows only to a
        // signed-in viewer, starting in its not-followed state.
        if (!isMy) {
            editButton.setVisibility(View.INVISIBLE);
            if (isLogout) {
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                // 设置监听时判断登陆用户是否关注页面用户
                user.setOnReadFolloweeCallback(new User.OnCompleteUserListCallback() {
                    // Checks the list that isFollowee returns for the profile user's id; on a
                    // match the button shows the followed image and switches to unFollowListener.
                    // With no match the button keeps followListener.
                    @Override
                    public void callback(List<AVUser> returnedUsers) {
                        for (int i = 0; i < returnedUsers.size(); i++) {
                            if (returnedUsers.get(i).getObjectId().toString().equals(user.getCurrentUser().getObjectId().toString())) {
                                followButton.setBackgroundResource(R.drawable.home_page_followed_btn);
                                ListenerManager.getListenerManager().removeListener(followButton);
                                ListenerManager.getListenerManager().addListener(followButton, "unFollowListener", HomePageActivity.this);
                                break;
                            }
                        }
                    }
                });
                user.isFollowee(AVUser.getCurrentUser().getObjectId());

            }
        }

        // A failure to start the avatar load is only logged, so the rest of the header is still
        // filled.
        try {
            loader.get(user.getHead_pic(), new HeadPicNetworkListener(headPic));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("head_pic_exception", "no_head_pic");
        }
        // No background request is made when the user has no background address, so the view keeps
        // its layout image.
        String url = user.getUserBackgroundUrl();
        if (url != null) {
            loader.get(user.getUserBackgroundUrl(), new NetworkImageViewListener(userBg));
        }

        // 设置页面数据展示
        userName.setText(user.getNickname().toString());
        // Gender "1" shows the male icon and "2" the female icon; any other value leaves the icon
        // unchanged.
        if (user.getGender().toString().equals("1")) {
            gender.setImageResource(R.drawable.home_page_male);
        } else if (user.getGender().toString().equals("2")) {
            gender.setImageResource(R.drawable.home_page_female);
        }
        // setFaceText is used only for a real intro; a null intro clears the text.
        if (user.getIntro() != null) {
            description.setFaceText("" + user.getIntro());
        } else {
            description.setText("");
        }
        voiceNumber.setText("" + user.getRecordnumber());
        // A negative count shows as "0", so the count views always hold a number that
        // GetDataHandler and the follow callbacks can parse.
        if (user.getFolloweenumber() < 0) {
            flloweeNumber.setText("0");
        } else {
            flloweeNumber.setText("" + user.getFolloweenumber());
        }
        if (user.getFollowernumber() < 0) {
            fllowerNumber.setText("0");
        } else {
            fllowerNumber.setText("" + user.getFollowernumber());
        }

    }

    /**
     * 重置tab组件背景为白色
     */
    public void resetBtnBg() {
        // Clears all three tabs before the chosen one gets its highlighted background.
        tabButton1.setBackgroundColor(Color.parseColor("#ffffff"));
        tabButton2.setBackgroundColor(Color.parseColor("#ffffff"));
        tabButton3.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * 改变头像的监听
     */
    public void headPicClickListener() {
        // The old temp.jpg is deleted before the dialog opens, so a cancelled crop can't leave an
        // earlier image to be decoded and uploaded.
        BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
        dialogHead.show();
    }

    /**
     * 改变背景的监听
     */
    public void userBackgroundClickListener() {
        BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
        dialogBack.show();
    }

    /**
     * 启动相册选择
     */
    public void chooseCover(int code, int scalX, int scalY) {
        // Opens a gallery picker with crop extras: the aspect comes from scalX and scalY, the
        // output is 500 x 300 JPEG written to imageUri instead of returned in the intent, and code
        // tells onActivityResult whether the result is a head or a background.
        BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, null);

        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", scalX);
        intent.putExtra("aspectY", scalY);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, code);
    }

    /**
     * 启动相册选择
     */
    public void chooseCoverHead(int code, int scalX, int scalY) {
        // Same picker as chooseCover, but with a square 300 x 300 output for the avatar.
        BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, null);

        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", scalX);
        intent.putExtra("aspectY", scalY);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, code);
    }

    /**
     * Code 3 is a background: it is shown, uploaded when non-null, and its crop file deleted. Any
     * other code is an avatar: the rounded bitmap passed in is shown while headBitmap, the
     * unrounded decode, is uploaded, and only when headBitmap is set.
     */
    @SuppressLint("NewApi")
    public void getCover(Bitmap bitmap, int code) {

        if (code == 3) {
            int sdkVersion = Build.VERSION.SDK_INT;
            userBg.setImageBitmap(bitmap);
            if (bitmap != null) {
                setUserBackgound(bitmap);
                BitmapTools.deleteFile(imageUri.getPath());
            }
        } else {
            if (headBitmap != null) {
                headPic.setImageBitmap(bitmap);
                setUserHead(headBitmap);
                BitmapTools.deleteFile(imageUri.getPath());
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page's request queue and its adapters' end with it.
        queue.stop();
        followeeAdapter.stopRequestQueue();
        followerAdapter.stopRequestQueue();
        animListViewAdapter.stopRequestQueue();
    }

    /**
     * 所有的处理Activity返回数据的回调函数
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Request codes: 1 and 6 are camera photos that go to a crop step as 2 (head) and 3
        // (background); 2 and 3 decode the crop file; 7 ends a share; 8 brings back an edited
        // intro. Cases 2 and 3 don't check the result code; a cancelled crop leaves no temp.jpg,
        // since it was deleted before the flow began, so decoding returns null and nothing
        // changes.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {// 头像
                    BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
                    // Crops the camera photo saved at CreationActivity.picUri to 1:1, 300 x 300,
                    // into imageUri, and returns as request 2, the same as the gallery path for
                    // the head.
                    Intent intentHead = new Intent("com.android.camera.action.CROP");
                    intentHead.setDataAndType(CreationActivity.picUri, "image/*");
                    intentHead.putExtra("crop", "true");
                    intentHead.putExtra("aspectX", 1);
                    intentHead.putExtra("aspectY", 1);
                    intentHead.putExtra("outputX", 300);
                    intentHead.putExtra("outputY", 300);
                    intentHead.putExtra("scale", true);
                    intentHead.putExtra("output", imageUri);
                    intentHead.putExtra("return-data", false);
                    intentHead.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intentHead.putExtra("noFaceDetection", true);
                    startActivityForResult(intentHead, 2);// 头像调用剪切功能，然后调用选择相册的回调
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:// 头像调用剪切功能后调用选择相册的回调
                try {
                    if (imageUri != null) {
                        // The head decode is sampled toward 250 x 250 before it is kept as
                        // headBitmap and rounded for display.
                        Bitmap bitmap = decodeUriAsBitmap(imageUri, 2);
                        if (bitmap != null) {
                            headBitmap = bitmap;
                            bitmap = BitmapTools.toRoundBitmap(bitmap);
                            getCover(bitmap, 2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {// 背景调用剪切功能后调用选择相册的回调
                    if (imageUri != null) {
                        Bitmap bitmap = decodeUriAsBitmap(imageUri,
                                3);
                        if (bitmap != null) {
                            getCover(bitmap, 3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {// 背景
                    BitmapTools.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
                    // Crops the camera photo to 3:2, 500 x 300, into imageUri, and returns as
                    // request 3.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(CreationActivity.picUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 3);
                    intent.putExtra("aspectY", 2);
                    intent.putExtra("outputX", 500);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", true);
                    intent.putExtra("output", imageUri);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    startActivityForResult(intent, 3);// 背景调用剪切功能，然后调用选择相册的回调
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    if (shareCompleteListener != null) {
                        shareCompleteListener.callback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:// 编辑个人简介
                try {
                    // Updates the intro here and, with the intro label prefix, in LikeFragmeng's
                    // static description. A result with no data, such as a cancelled edit, throws
                    // inside the try and leaves both unchanged.
                    description.setFaceText(data.getExtras().get("string").toString());
                    LikeFragmeng.description.setFaceText(getString(R.string.likefragment_introduction) + data.getExtras().get("string").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Playback in the voice list is stopped on the way out.
        super.onBackPressed();
        animListViewAdapter.stopAllPlay();
    }

    /**
     * 用于分享后返回完成所要执行的事件的设置方法
     *
     * @param shareCompleteListener
     */
    public void setShareCompleteListener(ShareCompleteListener shareCompleteListener) {
        // Only one listener is kept; a new call replaces the old one.
        this.shareCompleteListener = shareCompleteListener;
    }

    public void stopAllAnim(boolean b) {

    }

    /**
     * 读取裁剪反馈回来的uri照片
     *
     * @param uri  被裁剪照片的uri
     * @param code 请求码，决定缩放后的目标尺寸
     * @return 所得到的Bitmap图片
     */
    private Bitmap decodeUriAsBitmap(Uri uri, int code) {
        // Decodes in two passes: the first reads only the image size, which sets the sample size,
        // and the second decodes the sampled bitmap. The stream is opened twice because the first
        // pass uses it up. Code 2 aims at 250 x 250, code 3 at 500 x 300, and any other code
        // decodes at full size. An IOException, including a missing file, returns null.
        Bitmap bitmap = null;
        try {
            // 读取uri所在的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (code == 2) {
                options.inSampleSize = calculateInSampleSize(options, 250, 250);
            } else if (code == 3) {
                options.inSampleSize = calculateInSampleSize(options, 500, 300);
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns 1 when the image fits inside the target, otherwise the smaller of the rounded height
     * and width ratios, so neither side shrinks much below the target. Example: 1000 x 600 for 250
     * x 250 gives ratios 4 and 2, so 2, giving 500 x 300. BitmapFactory rounds the value down to a
     * power of two, so 3 acts as 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 发布墙面语音的监听
     */
    private void startRecordClickListener() {
        // Before leaving, playback is stopped and any open animation panel in the list is closed,
        // with its onanimrelative container tagged "false". A signed-out user is sent to
        // LoginActivity, and anyone else to CreationActivity with "start" set.
        if (animListViewAdapter != null) {
            animListViewAdapter.stopAllPlay();
            if (animListViewAdapter.getAnimationSurface() != null) {
                if (animListViewAdapter.getAnimationSurface().getParent() != null)
                    ((RelativeLayout) ((RelativeLayout) animListViewAdapter.getAnimationSurface().getParent().getParent())
                            .findViewById(R.id.onanimrelative)).setTag("false");
            }
            animListViewAdapter.closeAnimParent();
        }
        if (AVUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CreationActivity.class);
            intent.putExtra("start", true);
            startActivity(intent);
        }
    }

    /**
     * 编辑个人简介
     */
    public void editButtonListener() {
        // Sends the current intro text to the edit screen; its answer comes back as request 8.
        Intent intent = new Intent(this, DescriptionEditActivity.class);
        String text = description.getText().toString();
        if (text != null) {
            intent.putExtra("text", text);
        }
        startActivityForResult(intent, 8);
    }

    /**
     * 关注用户
     */
    public void followListener() {
        // The button becomes "followed" and switches to unFollowListener before the server
        // answers. On success the followers tab reloads if it is open, the follower count rises by
        // one and the progress view closes; on failure only a toast shows and the progress view
        // closes.
        followButton.setBackgroundResource(R.drawable.home_page_followed_btn);
        ListenerManager.getListenerManager().removeListener(followButton);
        ListenerManager.getListenerManager().addListener(followButton, "unFollowListener", this);
        User mUser = new User();
        mUser.setCurrentUser(AVUser.getCurrentUser());
        user.setOnFollowCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                // Clearing tagNum lets tabThreeListener pass its same-tab guard and reload the
                // followers with the new one included.
                if (tagNum == 3) {
                    tagNum = 0;
                    tabThreeListener();
                }
                // The count is read back from its own view and changed by one, e.g. "12" becomes
                // "13", with no new server read.
                fllowerNumber.setText("" + (Integer.parseInt(fllowerNumber.getText().toString().trim()) + 1));
                Toast.makeText(HomePageActivity.this, getString(R.string.toast_follow), Toast.LENGTH_SHORT).show();
                progressBarWhite.dismiss();
            }
        });
        user.setOnFollowFailedCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Toast.makeText(HomePageActivity.this, getString(R.string.toast_follow_failed), Toast.LENGTH_SHORT).show();
                progressBarWhite.dismiss();
            }
        });
        // The progress view is shown right after the request starts and is closed by either
        // callback.
        user.follow(user.getCurrentUser().getObjectId());
        progressBarWhite.show();
    }

    /**
     * 取消关注用户
     */
    public void unFollowListener() {
        // Mirror of followListener: the button goes back to "not followed" with followListener at
        // once, and success reloads an open followers tab and lowers the follower count by one.
        followButton.setBackgroundResource(R.drawable.home_page_nofollow_btn);
        ListenerManager.getListenerManager().removeListener(followButton);
        ListenerManager.getListenerManager().addListener(followButton, "followListener", this);
        User mUser = new User();
        mUser.setCurrentUser(AVUser.getCurrentUser());
        user.setOnUnfollowCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                if (tagNum == 3) {
                    tagNum = 0;
                    tabThreeListener();
                }
                fllowerNumber.setText("" + (Integer.parseInt(fllowerNumber.getText().toString().trim()) - 1));
                Toast.makeText(HomePageActivity.this, getString(R.string.toast_unfollow), Toast.LENGTH_SHORT).show();
                progressBarWhite.dismiss();
            }
        });
        user.setOnUnfollowFailedCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Toast.makeText(HomePageActivity.this, getString(R.string.toast_unfollow_failed), Toast.LENGTH_SHORT).show();
                progressBarWhite.dismiss();
            }
        });
        user.unfollow(user.getCurrentUser().getObjectId());
        progressBarWhite.show();
    }

    /**
     * 标签1的监听（个人说说）
     */
    public void tabOneListener() {
        // 点击相同的TabItem没有效果
        if (tagNum != 1) {
            // Opening tab 1 hides every empty-state image, shows the record button, highlights
            // this tab, puts the voice adapter on the list and starts a refresh fetch.
            resetBtnBg();
            noFollower.setVisibility(View.INVISIBLE);
            noRecord.setVisibility(View.INVISIBLE);
            noThing.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.VISIBLE);
            tagNum = 1;

            tabButton1.setBackgroundResource(R.drawable.home_page_btn_bg);

            contentListView.setAdapter(animListViewAdapter);
            isRefresh = true;
            fetchData();
        }
    }

    /**
     * 标签2的监听（需要关注的用户）
     */
    public void tabTwoListener() {
        // Same as tab 1 for the followed users, except that the record button is hidden.
        if (tagNum != 2) {
            resetBtnBg();
            noFollower.setVisibility(View.INVISIBLE);
            noRecord.setVisibility(View.INVISIBLE);
            noThing.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            tagNum = 2;
            tabButton2.setBackgroundResource(R.drawable.home_page_btn_bg);
            contentListView.setAdapter(followeeAdapter);
            isRefresh = true;
            fetchData();
        }
    }

    /**
     * 标签3的监听（关注我的用户）
     */
    public void tabThreeListener() {
        // Same for the followers; followListener and unFollowListener also clear tagNum to call
        // this again after a follow change.
        if (tagNum != 3) {
            resetBtnBg();
            noFollower.setVisibility(View.INVISIBLE);
            noRecord.setVisibility(View.INVISIBLE);
            noThing.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            tagNum = 3;
            tabButton3.setBackgroundResource(R.drawable.home_page_btn_bg);
            contentListView.setAdapter(followerAdapter);
            isRefresh = true;
            fetchData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without doing anything else.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 设定用户头像，并上传服务器
     *
     * @param image
     */
    public void setUserHead(Bitmap image) {
        // Uses a new User bound to the signed-in user, not the page's user field, so the upload
        // always goes to the viewer's own profile. The bitmap becomes an AVFile before the change
        // is sent; only success shows a toast.
        User user = new User();
        user.setCurrentUser(AVUser.getCurrentUser());
        user.setHead_pic(NetFiles.bitmapToAvFile(image));
        user.setOnChangeHeadPictureCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_changesuccessful), Toast.LENGTH_SHORT).show();
            }
        });
        user.changeHeadPicture();
    }

    /**
     * 设定用户背景墙，并上传服务器
     *
     * @param image
     */
    public void setUserBackgound(Bitmap image) {
        // Same as setUserHead, for the background image.
        User user = new User();
        user.setCurrentUser(AVUser.getCurrentUser());
        user.setUserBackground(NetFiles.bitmapToAvFile(image));
        user.setOnChangeUserBackgroundCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_changebgsuccessful), Toast.LENGTH_SHORT).show();
            }
        });
        user.changeUserBackground();
    }

    /**
     * 按键时不进行任何事情
     *
     * @param v
     */
    public void noThingToDo(View v) {

    }

    /**
     * 从网络获取数据*
     */
    protected void fetchData() {
        // Starts one paged read for the open tab; isGetData stays true until the handler or a
        // failure callback clears it. The page counter is incremented as soon as the read starts.
        // Example: a refresh reads page 0 and leaves pagerNum at 1, the next load-more reads page
        // 1 and leaves 2, and a failed read decrements it again.
        isGetData = true;

        // 如果tag状态为tag1
        if (tagNum == 1) {
            // Tab-1 callbacks are set again on every fetch, before the read they belong to starts.
            if (isRefresh) {
                pagerNum = 0;
            }
            // 设置读取喜欢列表的listener
            voice.setOnReadLikeVoiceListCallback(new OnReadLikeVoiceListCallback());
            // 设置读取语音列表的listener
            voice.setOnReadVoiceListCallback(new OnReadVoiceListCallback());
            voice.setOnReadLikeVoiceListFailedCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    // The voice page read is dropped, so the next load-more asks for it again.
                    pagerNum--;
                    Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_datarefreshfailed), Toast.LENGTH_SHORT).show();
                    isGetData = false;
                }
            });
            voice.setOnReadVoiceListFailedCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    // The post read failed, so the page is released for the next load-more and
                    // reading can start again.
                    pagerNum--;
                    Toast.makeText(HomePageActivity.this, getString(R.string.homepage_toast_dataobtainfailed), Toast.LENGTH_SHORT).show();
                    isGetData = false;
                }
            });
            // Page size 25 is set on the reader and also passed to the read call.
            voice.setPageCapacity(25);
            // The owner's page reads their own posts; another user's page reads the posts of the
            // user held in user.
            if (isMy) {
                voice.readMyVoiceList(pagerNum, 0, 25);
            } else {
                voice.readVoiceListByUser(user, pagerNum, 0, 25);
            }
            pagerNum++;
        } else if (tagNum == 2) {
            if (isRefresh) {
                pagerNum2 = 0;
            }
            // Reads the followees of the profile user, 25 per page, at pagerNum2.
            user.setOnReadFolloweeCallback(new OnReadFolloweeCallback());
            user.setPageCapacity(25);
            user.readFollowee(user.getCurrentUser().getObjectId(), pagerNum2, 0, 25);
            pagerNum2++;
        } else if (tagNum == 3) {
            if (isRefresh) {
                pagerNum3 = 0;
            }
            // Reads the followers of the profile user, 25 per page, at pagerNum3.
            user.setOnReadFollowerCallback(new OnReadFollowerCallback());
            user.setPageCapacity(25);
            user.readFollower(user.getCurrentUser().getObjectId(), pagerNum3, 0, 25);
            pagerNum3++;
        }
    }

    /**
     * Built in onCreate on the main thread, so its messages run there and adapter changes happen
     * on the UI thread, whichever thread the read callback ran on.
     */
    class GetDataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (tagNum == 1) {
                if (isRefresh) {
                    // An empty first page for tab 1 shows an empty-state image (the "no record"
                    // one for the owner, the general one otherwise), keeps the old list and ends
                    // the fetch. An empty load-more page just ends the fetch.
                    if (mDataBuffer.size() == 0) {
                        if (isMy) {
                            noRecord.setVisibility(View.VISIBLE);
                        } else {
                            noThing.setVisibility(View.VISIBLE);
                        }
                        isGetData = false;
                        return;
                    }
                    // On refresh the new page becomes the list; on load-more it is appended, and
                    // the like list follows in step with the posts.
                    mData.clear();
                    mLikeList.clear();
                    mData = mDataBuffer;
                    mLikeList = mLikeListBuffer;
                } else {
                    if (mDataBuffer.size() == 0) {
                        isGetData = false;
                        return;
                    }
                    mData.addAll(mDataBuffer);
                    mLikeList.addAll(mLikeListBuffer);
                }
                animListViewAdapter.setLikeList(mLikeList);
                animListViewAdapter.setData(mData);
                animListViewAdapter.notifyDataSetChanged();
            } else if (tagNum == 2) {
                if (isRefresh) {
                    if (mFlloweeBuffer.size() == 0) {
                        // For the follow tabs an empty first page shows an empty-state image only
                        // when the header count also reads 0, and the empty page still replaces
                        // the list.
                        if (Integer.parseInt(flloweeNumber.getText().toString()) == 0) {
                            if (isMy) {
                                noFollower.setVisibility(View.VISIBLE);
                            } else {
                                noThing.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mFllowee.clear();
                    mFllowee = mFlloweeBuffer;
                } else {
                    mFllowee.addAll(mFlloweeBuffer);
                }
                followeeAdapter.setData(mFllowee);
                followeeAdapter.notifyDataSetChanged();
            } else if (tagNum == 3) {
                if (isRefresh) {
                    if (mFllowerBuffer.size() == 0) {
                        if (Integer.parseInt(fllowerNumber.getText().toString()) == 0) {
                            if (isMy) {
                                noFollower.setVisibility(View.VISIBLE);
                            } else {
                                noThing.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mFllower.clear();
                    mFllower = mFllowerBuffer;
                } else {
                    mFllower.addAll(mFllowerBuffer);
                }
                followerAdapter.setData(mFllower);
                followerAdapter.notifyDataSetChanged();
            }
            // Cleared last, once the adapter has the new data, so the scroll listener can start
            // the next load-more.
            isGetData = false;
        }
    }

    /**
     * The first time the window gets focus the header and bar have their measured heights, so the
     * bar is placed at the header's bottom; isUp keeps this from running again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isUp) {
            isUp = true;
            if (flow != null && headerView != null) {
                flow.setY(headerView.getHeight() - flow.getHeight());
            }
        }
    }
}
