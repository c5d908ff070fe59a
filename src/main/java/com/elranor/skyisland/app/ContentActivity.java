package com.elranor.skyisland.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranor.skyisland.entity.BundleImpl;
import com.elranor.skyisland.fragmeng.HotestFragmeng;
import com.elranor.skyisland.fragmeng.LastFragmeng;
import com.elranor.skyisland.fragmeng.LikeFragmeng;

/**
 * 内容页：热门、推荐、我 三个页面，各有一个标签，上方是搜索栏。
 */
public class ContentActivity extends FragmentActivity {

    /**
     * 屏幕宽度（像素），推荐页的格子和录音页的面板按它计算
     */
    public static int winWidth;

    private ViewPager viewPager;
    private HotestFragmeng hotestFragmeng;
    private Fragment[] fragments;
    private TextView[] tabs;
    private EditText searchEdit;
    ShareCompleteListener shareCompleteListener;

    public interface ShareCompleteListener {
        void callback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        winWidth = metrics.widthPixels;

        hotestFragmeng = new HotestFragmeng();
        fragments = new Fragment[]{hotestFragmeng, new LastFragmeng(), new LikeFragmeng()};
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_hot),
                (TextView) findViewById(R.id.tab_recommend), (TextView) findViewById(R.id.tab_me)};

        viewPager = (ViewPager) findViewById(R.id.content_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 离开热门页时停止播放
                if (position != 0) {
                    hotestFragmeng.stopPlay();
                }
                chooseTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }

        // 从登录页过来时打开“我”的页面
        if (BundleImpl.FROM_LOGIN_TO_CONTENT) {
            BundleImpl.FROM_LOGIN_TO_CONTENT = false;
            viewPager.setCurrentItem(2);
        }
        chooseTab(viewPager.getCurrentItem());

        searchEdit = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentActivity.this, SearchActivity.class);
                intent.putExtra("search", searchEdit.getText().toString());
                startActivity(intent);
            }
        });
    }

    private void chooseTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(getResources().getColor(
                    i == position ? R.color.content_tab_chosen : R.color.content_tab_normal));
        }
    }

    /**
     * 分享选择器返回（请求码1，不论结果）时计入一次分享
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && shareCompleteListener != null) {
            shareCompleteListener.callback();
        }
    }

    /**
     * 用于分享后返回完成所要执行的事件的设置方法
     */
    public void setShareCompleteListener(ShareCompleteListener shareCompleteListener) {
        this.shareCompleteListener = shareCompleteListener;
    }
}
