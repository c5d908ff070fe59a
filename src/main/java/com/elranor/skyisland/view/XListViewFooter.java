/*
 * Builds the list's load-more footer from an inflated layout. The constructor keeps the content,
 * hint and spinner views. setState swaps the hint and the spinner, and hide and show remove or
 * restore the whole content.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranor.skyisland.app.R;

/**
 * XListView's load-more footer: a "load more" text that turns into a spinner while loading.
 */
public class XListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_LOADING = 2;

    private View mContentView;
    private TextView mHintView;
    private ProgressBar mProgressBar;

    public XListViewFooter(Context context) {
        super(context);
        addView(LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = findViewById(R.id.xlistview_footer_content);
        mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
    }

    public void setState(int state) {
        // Any value other than STATE_LOADING shows the hint, not only STATE_NORMAL. INVISIBLE
        // keeps each view's space, so the footer does not change height between states.
        boolean loading = state == STATE_LOADING;
        mHintView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    public void hide() {
        // GONE takes the content out of layout, so the footer has no height until show is called.
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        mContentView.setVisibility(View.VISIBLE);
    }
}
