/*
 * Runs the launch screen: it loads saved first-visit flags and four mouth animation bitmaps into
 * static fields, checks the network and the cloud login state, and then picks the next screen. A
 * WaitThread posts message 1 after 3 seconds and message 4 after 3 more. checkLogin posts an
 * outcome code (0, 2, 5 or 6), either at once or from the user-data callback. GoHandler records
 * each code as a flag on the main thread and changes screen only once message 1 has arrived, so
 * every networked path shows the splash for at least 3 seconds. With no network, no thread starts
 * and a non-cancelable dialog whose button closes the activity is shown instead.
 */
package com.elranor.skyisland.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.entity.Layer;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.NetWorkTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.util.SelectTip;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * The launch activity, which ends by starting ContentActivity or ImproveActivity and finishing
 * itself.
 */
public class WelActivity extends Activity {

    /**
     * Built in a field initializer during activity construction on the main thread, so the Handler
     * binds to the main looper. Every handleMessage call, including those for messages sent from
     * WaitThread, therefore runs on the UI thread, which is what lets it start activities and show
     * toasts.
     */
    private GoHandler goHandler = new GoHandler();
    /**
     * Stays null when no network is found, because checkLogin creates the thread only inside the
     * connected branch; onDestroy checks for that.
     */
    private WaitThread waitThread;
    /**
     * Each of the seven first-visit flags is loaded in onCreate from its own preference key and
     * defaults to true, so a fresh install treats every screen as not yet visited.
     */
    public static boolean isFirstInBofang = false;
    public static boolean isFirstInDaoshu = false;
    public static boolean isFirstInDoge = false;
    public static boolean isFirstInGeren = false;
    public static boolean isFirstInHuatong = false;
    public static boolean isFirstInLuyinwancheng = false;
    public static boolean isFirstInYinxiao = false;
    /**
     * Held in static fields, so the preferences and their one editor are reached through the class
     * rather than an instance; onCreate replaces both each time the splash is created.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    /**
     * Four slots, filled in onCreate in file order, so slot i holds mouth(i+1).png.
     */
    public static Bitmap[] mouthImages = new Bitmap[4];
    public static Layer layer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel);
        // Must run before checkLogin, which reads AVUser.getCurrentUser and may read it again.
        AVOSCloud.initialize(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");

        // Must be assigned before checkLogin reads USERNAME through the static field.
        sharedPreferences = this.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        // One editor is created here and kept in the static field; changes made through it take
        // effect only once they are committed or applied.
        editor = sharedPreferences.edit();
        // A key that was never written returns the default true. The keys are read exactly as
        // spelled here, so code that saves these flags must write the same strings or the saved
        // value is never seen.
        isFirstInBofang = sharedPreferences.getBoolean("isFirstInBofang", true);
        isFirstInDaoshu = sharedPreferences.getBoolean("isIsFirstInDaoshu", true);
        isFirstInDoge = sharedPreferences.getBoolean("isIsFirstInDoge", true);
        isFirstInGeren = sharedPreferences.getBoolean("isIsFirstInGeren", true);
        isFirstInHuatong = sharedPreferences.getBoolean("isIsFirstInHuatong", true);
        isFirstInLuyinwancheng = sharedPreferences.getBoolean("isIsFirstInLuyinwancheng", true);
        isFirstInYinxiao = sharedPreferences.getBoolean("isIsFirstInYinxiao", true);
        new SelectTip(this);
        //预加载动画帧
        mouthImages[0] = BitmapTools.getImageFromAssetsFile(this, "Anim/dogemouth/mouth1.png");
        // Same loader as the line above, one file per slot. For example, mouthImages[2] ends up
        // holding mouth3.png.
        mouthImages[1] = BitmapTools.getImageFromAssetsFile(this, "Anim/dogemouth/mouth2.png");
        mouthImages[2] = BitmapTools.getImageFromAssetsFile(this, "Anim/dogemouth/mouth3.png");
        mouthImages[3] = BitmapTools.getImageFromAssetsFile(this, "Anim/dogemouth/mouth4.png");
        // Runs last, once preferences and bitmaps are ready. Any outcome it posts from this thread
        // is handled only after onCreate returns, because the handler shares the main looper that
        // is running onCreate.
        checkLogin();

    }

    @Override
    protected void onDestroy() {
        // Handler navigation calls finish, so this also runs after a normal hand-off.
        super.onDestroy();
        // A splash left before its wait ends sends no more messages, so it starts no screen.
        if (waitThread != null) {
            // If the thread is still in its second sleep, the interrupt stops the 6-second timeout
            // message from following a screen change that has already happened.
            waitThread.interrupt();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing; every other id falls through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 判断是否登录，并且进行后续处理
     */
    private void checkLogin() {

        //初始化
        final User user = new User();
        //判断网络连接
        if (NetWorkTools.isNetworkAvailable(this)) {
            //多线程操作
            waitThread = new WaitThread(goHandler);
            // Started before any login branch, so the 3-second minimum counts from here for every
            // outcome. An outcome posted at once, such as 5 or 6, waits in the handler's flags
            // until message 1 arrives.
            waitThread.start();
            //非WiFi环境
            if (!NetWorkTools.isWifi(this)) {
                // Only a notice: a mobile connection goes on down the same login path as WiFi.
                Toast.makeText(WelActivity.this, getString(R.string.content_toast_notwifi), Toast.LENGTH_SHORT).show();
            }
            //当前用户存在但昵称为空时
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().get("nickname") == null) {
                //当本地已存储账户时
                if (!"".equals(sharedPreferences.getString("USERNAME", ""))) {
                    // No password is stored: the signed-in user is read again from the cloud. A
                    // missing key reads as "" and goes to the else branch, which sends message 5.
                    //读取成功后根据昵称决定是否完善信息
                    user.setOnFetchUserData(new OnCompleteCallback() {
                        @Override
                        public void callback() {
                            // A nickname that is still null after the read means the profile is
                            // incomplete. Message 2 leads to ImproveActivity, and message 0 leads
                            // to ContentActivity. A failed read sends nothing, so the timeout
                            // (message 4) leads to ContentActivity.
                            if (AVUser.getCurrentUser().get("nickname") == null) {
                                goHandler.sendEmptyMessage(2);
                            } else {
                                goHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                    // The callback is set before this call so it is in place whenever the read
                    // finishes. Example: the callback fires at 1.5 s and posts 0, which sets
                    // login; message 1 at 3 s then opens ContentActivity. If it fires at 4 s
                    // instead, waitOver is already true, so message 0 navigates at once.
                    user.fetchUserData();
                } else {
                    //本地无账户
                    user.logout();
                    // A current user with no nickname and no stored account is handled like no
                    // user at all: logout, then message 5.
                    goHandler.sendEmptyMessage(5);
                }
            } else if (AVUser.getCurrentUser() == null) {
                //用户未登录
                user.logout();
                // Message 5 is treated like 0 and 6, so a signed-out launch still reaches
                // ContentActivity after 3 s. The last branch below, a signed-in user who already
                // has a nickname, posts 6 without any cloud read.
                goHandler.sendEmptyMessage(5);
            } else {
                //用户已经登录过
                goHandler.sendEmptyMessage(6);
            }
        } else {
            //网络连接失败
            new AlertDialog.Builder(this).setTitle(getString(R.string.content_dialog_title)).setMessage(getString(R.string.content_dialog_message)).setPositiveButton(getString(R.string.content_dialog_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This button is the only way out, because the dialog was built non-cancelable
                    // and no WaitThread exists on this path to move on.
                    finish();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * 等待3秒后通知等待结束，再过3秒发送超时消息
     */
    class WaitThread extends Thread {

        /**
         * Same object as the activity's goHandler, passed in by checkLogin; the thread only ever
         * sends to it.
         */
        GoHandler handler;

        public WaitThread(GoHandler goHandler) {
            this.handler = goHandler;
        }

        @Override
        public void run() {
            super.run();
            try {
                // If an interrupt arrives during this first sleep, neither message is sent.
                Thread.sleep(3000);
                // obtainMessage takes a pooled message already aimed at this handler. Setting what
                // to 1 and sending it has the same effect as sendEmptyMessage(1).
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
                // The second 3 seconds give the cloud read until 6 s after start. Message 4 then
                // forces a move to ContentActivity if no outcome has done so by then.
                Thread.sleep(3000);
                handler.sendEmptyMessage(4);
            } catch (InterruptedException e) {
                // An interrupt from onDestroy ends run here, so messages not yet sent are dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * 不同线程的处理方式
     */
    class GoHandler extends Handler {

        //等待已结束
        boolean waitOver = false;
        //请求登陆成功
        boolean login = false;
        //实现登陆失败
        boolean loginFailed = false;
        //完善信息登陆
        boolean loginImprove = false;
        //强制跳转
        boolean loginLong = false;

        //用户未登陆
        boolean notLogin = false;
        //用户已登陆
        boolean hasLogin = false;


        /**
         * Each message only sets its flag, and flags persist across messages until reset. An
         * outcome that arrives before the wait ends is therefore remembered, and one that arrives
         * after it acts at once. Because of this, the outcome messages and message 1 can arrive in
         * either order.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes outside 0 to 6 set no flag but still reach the check below, which can act only
            // on flags that are already set.
            switch (msg.what) {
                //登陆成功
                case 0:
                    login = true;
                    Log.e("WEL", "登陆成功");
                    break;
                //等待结束
                case 1:
                    waitOver = true;
                    Log.e("WEL", "等待结束");
                    break;
                //登陆成功但需要完善信息
                case 2:
                    loginImprove = true;
                    Log.e("WEL", "登陆成功");
                    break;
                //登陆失败
                case 3:
                    loginFailed = true;
                    Log.e("WEL", "登陆失败");
                    break;
                //3秒超时
                case 4:
                    loginLong = true;
                    Log.e("WEL", "强制跳转 ");
                    break;
                //未登陆
                case 5:
                    notLogin = true;
                    Log.e("WEL", "无登陆信息");
                    break;
                //已经登陆
                case 6:
                    hasLogin = true;
                    Log.e("WEL", "已经登录");
                    break;

            }
            //等待结束
            if (waitOver) {
                //登陆成功或未登陆
                if (login || notLogin || hasLogin) {
                    // When several flags are set, the checks run in a fixed order: 0, 5 or 6
                    // first, then the incomplete profile (2), then failure (3), then the timeout
                    // (4). For example, message 2 at 2 s and message 4 at 6 s never compete,
                    // because message 1 at 3 s has already chosen ImproveActivity.
                    reset();
                    // Messages 0, 5 and 6 all lead to the same screen.
                    Intent intent = new Intent(WelActivity.this, ContentActivity.class);
                    startActivity(intent);
                    WelActivity.this.finish();
                    //跳转到完善信息界面
                } else if (loginImprove) {
                    reset();
                    Intent intent = new Intent(WelActivity.this, ImproveActivity.class);
                    // finish only schedules the close, so calling startActivity after it still
                    // launches ImproveActivity.
                    WelActivity.this.finish();
                    startActivity(intent);
                    //登陆失败
                } else if (loginFailed) {
                    reset();
                    // A failure still leads on to ContentActivity, with the
                    // content_toast_failedconnect toast shown first.
                    Toast.makeText(WelActivity.this, getString(R.string.content_toast_failedconnect), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WelActivity.this, ContentActivity.class);
                    startActivity(intent);
                    WelActivity.this.finish();

                } else if (loginLong) {
                    //登陆时间超出3秒
                    reset();
                    // Reached when message 4 at 6 s finds no outcome flag set, so the timeout
                    // toast is shown and ContentActivity opens.
                    Toast.makeText(WelActivity.this, getString(R.string.content_toast_logintimeout), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WelActivity.this, ContentActivity.class);
                    startActivity(intent);
                    WelActivity.this.finish();
                }
            }

        }

        /**
         * 重置
         */
        private void reset() {
            // Clearing waitOver is what prevents a second screen change. After a screen is
            // started, a queued message such as 4 only sets its flag and finds waitOver false, and
            // WaitThread sends message 1 just once.
            waitOver = false;
            login = false;
            loginFailed = false;
            loginImprove = false;
            loginLong = false;

            notLogin = false;
            hasLogin = false;
        }


    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // Each block first loads one asset into the shared texture cache. This must come first
        // because the frame rectangle is taken from that texture's content size. The frame then
        // covers the whole image from the origin with zero offset and is registered in the shared
        // sprite frame cache, keyed by its asset path.
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("Anim/dogemouth/mouth1.png");
        CGRect rect = CGRect.make(CGPoint.ccp(0,0), texture.getContentSize());
        CCSpriteFrame frame = CCSpriteFrame.frame(texture, rect, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame, "Anim/dogemouth/mouth1.png");

        CCTexture2D texture1 = CCTextureCache.sharedTextureCache().addImage("Anim/dogemouth/mouth2.png");
        CGRect rect1 = CGRect.make(CGPoint.ccp(0,0), texture1.getContentSize());
        CCSpriteFrame frame1 = CCSpriteFrame.frame(texture1, rect1, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame1, "Anim/dogemouth/mouth2.png");

        CCTexture2D texture2 = CCTextureCache.sharedTextureCache().addImage("Anim/dogemouth/mouth3.png");
        CGRect rect2 = CGRect.make(CGPoint.ccp(0,0), texture2.getContentSize());
        CCSpriteFrame frame2 = CCSpriteFrame.frame(texture2, rect2, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame2, "Anim/dogemouth/mouth3.png");

        CCTexture2D texture3 = CCTextureCache.sharedTextureCache().addImage("Anim/dogemouth/mouth4.png");
        CGRect rect3 = CGRect.make(CGPoint.ccp(0,0), texture3.getContentSize());
        CCSpriteFrame frame3 = CCSpriteFrame.frame(texture3, rect3, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame3, "Anim/dogemouth/mouth4.png");

        // The two background images are registered the same way, each keyed by its own path.
        CCTexture2D texture7 = CCTextureCache.sharedTextureCache().addImage("Anim/dogeBG.png");
        CGRect rect7 = CGRect.make(CGPoint.ccp(0,0), texture7.getContentSize());
        CCSpriteFrame frame7 = CCSpriteFrame.frame(texture7, rect7, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame7, "Anim/dogeBG.png");

        CCTexture2D texture8 = CCTextureCache.sharedTextureCache().addImage("Anim/BG2.png");
        CGRect rect8 = CGRect.make(CGPoint.ccp(0,0), texture8.getContentSize());
        CCSpriteFrame frame8 = CCSpriteFrame.frame(texture8, rect8, CGPoint.make(0, 0));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frame8, "Anim/BG2.png");

        //注册倒数动画
        CCTexture2D textureCountdoen1 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown01.png");
        // Twelve countdown textures are loaded in file order. Rectangles and frames are then built
        // in two more passes, each pairing with the texture of the same number.
        CCTexture2D textureCountdoen2 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown02.png");
        CCTexture2D textureCountdoen3 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown03.png");
        CCTexture2D textureCountdoen4 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown04.png");
        CCTexture2D textureCountdoen5 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown05.png");
        CCTexture2D textureCountdoen6 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown06.png");
        CCTexture2D textureCountdoen7 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown07.png");
        CCTexture2D textureCountdoen8 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown08.png");
        CCTexture2D textureCountdoen9 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown09.png");
        CCTexture2D textureCountdoen10 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown10.png");
        CCTexture2D textureCountdoen11 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown11.png");
        CCTexture2D textureCountdoen12 = CCTextureCache.sharedTextureCache().addImage("Anim/countdown/countdown12.png");
        CGRect rectCountdoen1 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen1.getContentSize());
        CGRect rectCountdoen2 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen2.getContentSize());
        CGRect rectCountdoen3 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen3.getContentSize());
        CGRect rectCountdoen4 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen4.getContentSize());
        CGRect rectCountdoen5 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen5.getContentSize());
        CGRect rectCountdoen6 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen6.getContentSize());
        CGRect rectCountdoen7 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen7.getContentSize());
        CGRect rectCountdoen8 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen8.getContentSize());
        CGRect rectCountdoen9 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen9.getContentSize());
        CGRect rectCountdoen10 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen10.getContentSize());
        CGRect rectCountdoen11 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen11.getContentSize());
        CGRect rectCountdoen12 = CGRect.make(CGPoint.ccp(0,0), textureCountdoen12.getContentSize());
        CCSpriteFrame frameCountdoen1 = CCSpriteFrame.frame(textureCountdoen1, rectCountdoen1, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen2 = CCSpriteFrame.frame(textureCountdoen2, rectCountdoen2, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen3 = CCSpriteFrame.frame(textureCountdoen3, rectCountdoen3, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen4 = CCSpriteFrame.frame(textureCountdoen4, rectCountdoen4, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen5 = CCSpriteFrame.frame(textureCountdoen5, rectCountdoen5, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen6 = CCSpriteFrame.frame(textureCountdoen6, rectCountdoen6, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen7 = CCSpriteFrame.frame(textureCountdoen7, rectCountdoen7, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen8 = CCSpriteFrame.frame(textureCountdoen8, rectCountdoen8, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen9 = CCSpriteFrame.frame(textureCountdoen9, rectCountdoen9, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen10 = CCSpriteFrame.frame(textureCountdoen10, rectCountdoen10, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen11 = CCSpriteFrame.frame(textureCountdoen11, rectCountdoen11, CGPoint.make(0, 0));
        CCSpriteFrame frameCountdoen12 = CCSpriteFrame.frame(textureCountdoen12, rectCountdoen12, CGPoint.make(0, 0));
        // The frame names drop the leading zero of the file names: countdown01.png is stored as
        // countdown1.png, while countdown10 to countdown12 keep their names. Lookups must use the
        // unpadded form.
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen1, "Anim/countdown/countdown1.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen2, "Anim/countdown/countdown2.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen3, "Anim/countdown/countdown3.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen4, "Anim/countdown/countdown4.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen5, "Anim/countdown/countdown5.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen6, "Anim/countdown/countdown6.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen7, "Anim/countdown/countdown7.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen8, "Anim/countdown/countdown8.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen9, "Anim/countdown/countdown9.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen10, "Anim/countdown/countdown10.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen11, "Anim/countdown/countdown11.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameCountdoen12, "Anim/countdown/countdown12.png");

        //注册loding纹理
        CCTexture2D textureLoading1 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading1.png");
        // The loading frames follow the same three passes over twelve textures as the countdown
        // frames.
        CCTexture2D textureLoading2 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading2.png");
        CCTexture2D textureLoading3 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading3.png");
        CCTexture2D textureLoading4 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading4.png");
        CCTexture2D textureLoading5 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading5.png");
        CCTexture2D textureLoading6 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading6.png");
        CCTexture2D textureLoading7 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading7.png");
        CCTexture2D textureLoading8 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading8.png");
        CCTexture2D textureLoading9 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading9.png");
        CCTexture2D textureLoading10 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading10.png");
        CCTexture2D textureLoading11 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading11.png");
        CCTexture2D textureLoading12 = CCTextureCache.sharedTextureCache().addImage("Anim/loading/loading12.png");
        CGRect rectLoading1 = CGRect.make(CGPoint.ccp(0,0), textureLoading1.getContentSize());
        CGRect rectLoading2 = CGRect.make(CGPoint.ccp(0,0), textureLoading2.getContentSize());
        CGRect rectLoading3 = CGRect.make(CGPoint.ccp(0,0), textureLoading3.getContentSize());
        CGRect rectLoading4 = CGRect.make(CGPoint.ccp(0,0), textureLoading4.getContentSize());
        CGRect rectLoading5 = CGRect.make(CGPoint.ccp(0,0), textureLoading5.getContentSize());
        CGRect rectLoading6 = CGRect.make(CGPoint.ccp(0,0), textureLoading6.getContentSize());
        CGRect rectLoading7 = CGRect.make(CGPoint.ccp(0,0), textureLoading7.getContentSize());
        CGRect rectLoading8 = CGRect.make(CGPoint.ccp(0,0), textureLoading8.getContentSize());
        CGRect rectLoading9 = CGRect.make(CGPoint.ccp(0,0), textureLoading9.getContentSize());
        CGRect rectLoading10 = CGRect.make(CGPoint.ccp(0,0), textureLoading10.getContentSize());
        CGRect rectLoading11 = CGRect.make(CGPoint.ccp(0,0), textureLoading11.getContentSize());
        CGRect rectLoading12 = CGRect.make(CGPoint.ccp(0,0), textureLoading12.getContentSize());
        CCSpriteFrame frameLoading1 = CCSpriteFrame.frame(textureLoading1, rectLoading1, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading2 = CCSpriteFrame.frame(textureLoading2, rectLoading2, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading3 = CCSpriteFrame.frame(textureLoading3, rectLoading3, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading4 = CCSpriteFrame.frame(textureLoading4, rectLoading4, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading5 = CCSpriteFrame.frame(textureLoading5, rectLoading5, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading6 = CCSpriteFrame.frame(textureLoading6, rectLoading6, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading7 = CCSpriteFrame.frame(textureLoading7, rectLoading7, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading8 = CCSpriteFrame.frame(textureLoading8, rectLoading8, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading9 = CCSpriteFrame.frame(textureLoading9, rectLoading9, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading10 = CCSpriteFrame.frame(textureLoading10, rectLoading10, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading11 = CCSpriteFrame.frame(textureLoading11, rectLoading11, CGPoint.make(0, 0));
        CCSpriteFrame frameLoading12 = CCSpriteFrame.frame(textureLoading12, rectLoading12, CGPoint.make(0, 0));
        // Unlike the countdown frames, these are keyed by exactly the path they were loaded from,
        // for example loading3.png under Anim/loading/loading3.png.
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading1, "Anim/loading/loading1.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading2, "Anim/loading/loading2.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading3, "Anim/loading/loading3.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading4, "Anim/loading/loading4.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading5, "Anim/loading/loading5.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading6, "Anim/loading/loading6.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading7, "Anim/loading/loading7.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading8, "Anim/loading/loading8.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading9, "Anim/loading/loading9.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading10, "Anim/loading/loading10.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading11, "Anim/loading/loading11.png");
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(frameLoading12, "Anim/loading/loading12.png");


    }
}
