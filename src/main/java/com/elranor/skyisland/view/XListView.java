/*
 * A ListView that owns a pull header and a load-more footer and reports to one IXListViewListener.
 * Touch moves at the top of the list resize the header through updateHeaderHeight. On release, a
 * header opened past its content height sets mPullRefreshing and calls onRefresh. A footer click,
 * or a scroll that stops at the end, calls onLoadMore through startLoadMore. Each action stays
 * busy until the caller ends it with stopRefresh or stopLoadMore, and a second request of the same
 * kind cannot start in the meantime.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Dragging down at the top of the
 * list pulls the header open; releasing it further than its content height refreshes. A click on
 * the footer, or a scroll that stops with the footer in view, loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The header opens by the drag distance divided by this.
     */
    private final static float OFFSET_RATIO = 1.8f;

    public XListViewHeader mHeaderView;
    public boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    /**
     * Read once, at construction. The header must be opened past this height to refresh, and a
     * running refresh holds the header at this height.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore, which blocks repeated load-more calls.
     */
    private boolean mPullLoading;
    /**
     * -1 means that no touch is being tracked.
     */
    private float mLastY = -1;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called here because setOnScrollListener is overridden to store the listener
        // that calls are forwarded to.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        mHeaderViewHeight = mHeaderView.getContentHeight();
        // Added before any caller's header, so the pull header is always the first row.
        addHeaderView(mHeaderView);
        mFooterView = new XListViewFooter(context);
        // Hidden until setPullLoadEnable(true) shows it.
        mFooterView.hide();
        addFooterView(mFooterView);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling drops any load-more still in progress, so the next click or scroll can
            // start one.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * 设置刷新时间，显示在头部提示下面。
     */
    public static void setRefreshTime(String time) {
        // The field is static on XListViewHeader, so every header shares this time.
        XListViewHeader.refreshTime = time;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh was started, so calling it after a load-more leaves the
        // header alone.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Opens the header by delta pixels (closes it for a negative delta). Unless a refresh is
     * running, the hint tells whether letting go now would refresh.
     */
    public void updateHeaderHeight(float delta) {
        // The cast drops the fraction of each delta, so 5.6 adds 5.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mPullRefreshing) {
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the list on its first row while the header grows or shrinks.
        setSelection(0);
    }

    /**
     * Closes the header, or while refreshing brings a header pulled past its content back to the
     * content height.
     */
    public void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // While a refresh runs, a header at or below its content height is left as it is, and a
        // header pulled further snaps back to that height.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // When no refresh is running, the header closes to 0.
        mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row can take the down event, so the first move may be the first event seen here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from the previous event rather than from the down point,
                // so it adds only its own distance.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header reacts only while the first row is at the top. A closed header opens
                // only on a downward drag, but an open one follows the finger both ways. A 90 px
                // drag down opens it by 50 px.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Up or cancel: a header pulled past its content starts a refresh.
                mLastY = -1;
                // A refresh starts only once. Later releases during it only reset the header
                // height.
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * The list keeps itself as its scroll listener and passes each call on to this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so the last position being visible means
        // the footer is on screen. Any forwarded listener is still told the new state afterwards.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
