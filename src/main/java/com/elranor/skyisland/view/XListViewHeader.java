/*
 * Holds the pull-to-refresh header. Its content sits in a container whose height starts at zero,
 * and the caller grows or shrinks that height with setVisibleHeight as the user pulls. Bottom
 * gravity pins the content to the container's bottom, so a small height shows only its lower part.
 * setState picks the hint text and the spinner, and adds the shared refreshTime once one is set.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranor.skyisland.app.R;

/**
 * XListView's pull-to-refresh header. Its content has a fixed height; the header shows as much of
 * it as its visible height allows, from the bottom up.
 */
public class XListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    /**
     * Set through XListView.setRefreshTime; shown under the hint from the next state change on.
     */
    static String refreshTime;

    private LinearLayout mContainer;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private ProgressBar mProgressBar;

    public XListViewHeader(Context context) {
        super(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Height 0 starts the header fully collapsed; only setVisibleHeight changes it afterwards.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
    }

    /**
     * 0 pull to refresh, 1 release to refresh, 2 refreshing.
     */
    public void setState(int state) {
        // The spinner shows only while refreshing; INVISIBLE rather than GONE keeps the hint from
        // shifting.
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        if (state == STATE_READY) {
            mHintTextView.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_REFRESHING) {
            mHintTextView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHintTextView.setText(R.string.xlistview_header_hint_normal);
        }
        // While refreshTime is null, the time text keeps whatever the layout or an earlier call
        // gave it.
        if (refreshTime != null) {
            mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time) + " " + refreshTime);
        }
    }

    /**
     * The full height of the content, the pull needed to refresh.
     */
    public int getContentHeight() {
        // Reads the layout parameter, not a measured size. A wrap_content or match_parent value
        // there would come back as a negative constant rather than pixels.
        return findViewById(R.id.xlistview_header_content).getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamps below zero: a pull that moves back past its start, say -30, collapses the header.
        // A negative height would otherwise be read as match_parent or wrap_content.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the last height set, so it is correct even before a layout pass.
        return mContainer.getLayoutParams().height;
    }
}
