/*
 * Likes two voices on the Hot list, opens the liked-voices page from the Me tab and checks its
 * rows, then unlikes one, reloads by pulling down and checks sharing. The static helpers row and
 * rows are reused by the other screen tests: they read an XListView's adapter directly, skipping
 * its header and footer, so no layout pass is needed.
 */
package com.elranor.skyisland.app;

import static com.elranor.skyisland.app.ContentActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.view.ImageTextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Liked voices, opened from the Me page after liking on the Hot page. */
@RunWith(RobolectricTestRunner.class)
public class PraiseActivityTest {

    /** Row i of an XListView (after its header), bound by the list's adapter. */
    static View row(ListView list, int i) {
        // Position i + 1 skips the header at adapter position 0; a null convert view asks for a
        // fresh row on every call.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static int rows(ListView list) {
        // Subtracts the header and the footer; an adapter count of 4 means two data rows.
        return list.getAdapter().getCount() - 2;
    }

    @Test
    public void listsTheLikedVoicesUnlikingLeavesOneAndSharingCounts() {
        String tag = " " + System.nanoTime();
        AVUser publisher = user("singer");
        AVObject first = voice(publisher, "first" + tag, true, 0);
        voice(publisher, "second" + tag, true, 0);
        AVObject third = voice(publisher, "third" + tag, true, 0);
        user("fan");

        ContentActivity content = open();
        ListView hot = (ListView) content.findViewById(R.id.anim_list_view);
        // Hot lists newest first, so third is row 0; liking rows 0 and 2 likes third and first but
        // not second.
        assertEquals("third" + tag, text(row(hot, 0), R.id.title));
        row(hot, 0).findViewById(R.id.like_btn).performClick();
        row(hot, 2).findViewById(R.id.like_btn).performClick();
        idle();
        content.findViewById(R.id.tab_me).performClick();
        idle();
        content.findViewById(R.id.topThree).performClick();
        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
        idle();
        ListView list = praise.listView;
        assertEquals(2, rows(list));
        assertEquals("third" + tag, text(row(list, 0), R.id.title));
        assertEquals("first" + tag, text(row(list, 1), R.id.title));

        // unlike, then pull the list down to reload it
        row(list, 0).findViewById(R.id.like_btn).performClick();
        idle();
        // A synthetic down at y 0, a move to y 2000 and an up, all with the same timestamp, drag
        // the list far enough to start its pull-down reload.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
        }
        idle();
        assertEquals(1, rows(list));
        assertEquals("first" + tag, text(row(list, 0), R.id.title));
        // The unlike also sets the stored like count of third back to 0.
        assertEquals(0, ((Number) stored(third).get("like")).intValue());

        ImageTextButton share = (ImageTextButton) row(list, 0).findViewById(R.id.share_btn);
        share.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(praise).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 7, and even a RESULT_CANCELED
        // answer raises the share count to 1 on screen and on the server.
        assertEquals(7, chooser.requestCode);
        shadowOf(praise).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1", share.getText());
        assertEquals(1, ((Number) stored(first).get("share")).intValue());
    }
}
