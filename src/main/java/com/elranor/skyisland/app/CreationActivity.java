package com.elranor.skyisland.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elranor.skyisland.adapter.PagerAdapter;
import com.elranor.skyisland.entity.Voice;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创作页：录音页（倒计时、录音、选音效、试听）和描述页（描述、标签、封面、权限、发布），
 * 两页由 PagerAdapter 管理。
 */
public class CreationActivity extends Activity {

    /**
     * 相机拍照保存的位置
     */
    public static Uri picUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    /**
     * 裁剪后图片保存的位置
     */
    public static Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));

    public Button uploadButton;
    public Button loginButton;
    public boolean justGetSession = false;
    public boolean shareToFacebook = false;
    public Voice voice;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private Button nextButton;
    /**
     * 音效面板滑入后为 true，返回键先回到录音面板
     */
    private boolean isOptionBord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        uploadButton = (Button) findViewById(R.id.creation_upload);
        loginButton = (Button) findViewById(R.id.creation_login);
        nextButton = (Button) findViewById(R.id.creation_next);

        LayoutInflater inflater = getLayoutInflater();
        List<View> views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.creation_record_page, null));
        views.add(inflater.inflate(R.layout.creation_description_page, null));
        pagerAdapter = new PagerAdapter(views, this);

        // 从录音按钮进来时，录音页建好就开始倒计时
        if (getIntent().getBooleanExtra("start", false)) {
            pagerAdapter.setGoWaitToRecord(true);
        }

        viewPager = (ViewPager) findViewById(R.id.creation_pager);
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.creation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDescription();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });
    }

    /**
     * 录完一段后显示下一步按钮
     */
    public void setToNextStep() {
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * 音效面板滑入后，返回键回到录音面板重录
     */
    public void resetBackButton() {
        isOptionBord = true;
    }

    /**
     * 下一步：停止试听，开始转 MP3（发布时等它完成），显示描述页
     */
    private void goToDescription() {
        pagerAdapter.stopAllPlay();
        pagerAdapter.toMp3File();
        viewPager.setCurrentItem(1);
        nextButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            // 描述页：停止转码，回到录音页
            pagerAdapter.stopToMp3();
            viewPager.setCurrentItem(0);
            uploadButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (isOptionBord) {
            // 音效面板：回到录音面板，话筒重新开始录音
            isOptionBord = false;
            pagerAdapter.stopAllPlay();
            pagerAdapter.backward();
            pagerAdapter.setMacListener();
            nextButton.setVisibility(View.GONE);
        } else {
            pagerAdapter.stopAllPlay();
            pagerAdapter.stopAllRecord();
            finish();
        }
    }

    /**
     * 拍照（请求码1）写到 picUri，相册裁剪（请求码3）写到 imageUri；结果里带 "data" 图片时直接用它
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || (requestCode != 1 && requestCode != 3)) {
            return;
        }
        if (data != null && data.getParcelableExtra("data") != null) {
            pagerAdapter.resultCover(data);
        } else {
            Uri uri = requestCode == 1 ? picUri : imageUri;
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            pagerAdapter.getCover(bitmap);
        }
    }

    /**
     * Facebook 登录：会话打开后开启分享开关；有待分享的作品时分享它
     */
    private void loginFacebook() {
        new Session(this).open(null, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (!session.isOpened()) {
                    return;
                }
                if (justGetSession) {
                    justGetSession = false;
                    pagerAdapter.setShareListener();
                }
                if (shareToFacebook && voice != null) {
                    shareToFacebook = false;
                    Bundle params = new Bundle();
                    params.putString("message", getString(R.string.share_message));
                    params.putString("link", getString(R.string.share_url) + voice.getCurrentVoice().getObjectId());
                    new Request(session, "me/feed", params, HttpMethod.POST, null).executeAsync();
                }
            }
        });
    }
}
