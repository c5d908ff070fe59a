/*
 * Drives XListView inside a real activity with synthetic touch events and footer clicks, counting
 * the listener's refresh and load-more calls in two fields. list() attaches a two-item adapter,
 * enables pull-to-load and sets the content view. It then idles the main looper so that layout
 * gives the header its height before any pull.
 */
package com.elranor.skyisland.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elranor.skyisland.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    /**
     * JUnit makes a new instance for each test method, so both counts start at 0 in every test.
     */
    int refreshes, loads;

    XListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { refreshes++; }
            public void onLoadMore() { loads++; }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    void pull(XListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN is at y 0, and MOVE and UP are at dy, so the gesture is one downward move of dy
            // pixels, with all three events stamped at the same time.
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
        }
    }

    @Test
    public void pullPastTheHeaderRefreshesAndAShortPullDoesNot() {
        XListView list = list();
        int full = list.mHeaderView.getContentHeight();
        // A pull of one header height stays short of the refresh point, and on release the header
        // folds back to 0.
        pull(list, full);
        assertEquals(0, refreshes);
        assertEquals(0, list.mHeaderView.getVisibleHeight());

        // Three header heights pass the refresh point: one refresh fires, and the header stays
        // open at its full height until stopRefresh.
        pull(list, full * 3);
        assertEquals(1, refreshes);
        assertTrue(list.mPullRefreshing);
        assertEquals(full, list.mHeaderView.getVisibleHeight());
        TextView hint = (TextView) list.mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals("Refreshing…", hint.getText().toString());
        list.stopRefresh();
        assertEquals(0, list.mHeaderView.getVisibleHeight());
    }

    @Test
    public void footerClickLoadsMoreOnceUntilStopped() {
        XListView list = list();
        // After layout, the footer is the list's last child.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        // The second click comes while a load is still running and is ignored, so only one load is
        // counted until stopLoadMore.
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }
}
