package com.elranor.skyisland.app;

import static com.elranor.skyisland.app.Step8Data.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.view.ImageTextButton;
import com.elranor.skyisland.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Liked voices, opened from the Me page after liking on the Hot page. */
@RunWith(RobolectricTestRunner.class)
public class PraiseActivityTest {

    static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsTheLikedVoicesUnlikingLeavesOneAndSharingCounts() {
        String tag = " " + System.nanoTime();
        AVUser publisher = user("singer");
        AVObject first = voice(publisher, "first" + tag, true);
        voice(publisher, "second" + tag, true);
        AVObject third = voice(publisher, "third" + tag, true);
        user("fan");

        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        ListView hot = (ListView) content.findViewById(R.id.anim_list_view);
        assertEquals("third" + tag, title(hot, 0));
        row(hot, 0).findViewById(R.id.like_btn).performClick();
        row(hot, 2).findViewById(R.id.like_btn).performClick();
        idle();

        content.findViewById(R.id.tab_me).performClick();
        idle();
        content.findViewById(R.id.topThree).performClick();
        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
        idle();
        XListView list = praise.listView;
        assertEquals(2, rows(list));
        assertEquals("third" + tag, title(list, 0));
        assertEquals("first" + tag, title(list, 1));

        row(list, 0).findViewById(R.id.like_btn).performClick();
        idle();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
        }
        idle();
        assertEquals(1, rows(list));
        assertEquals("first" + tag, title(list, 0));
        assertEquals(0, ((Number) fetch("Voice", third.getObjectId()).get("like")).intValue());

        ImageTextButton share = (ImageTextButton) row(list, 0).findViewById(R.id.share_btn);
        share.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(praise).getNextStartedActivityForResult();
        assertEquals(7, chooser.requestCode);
        shadowOf(praise).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1", share.getText());
        assertEquals(1, ((Number) fetch("Voice", first.getObjectId()).get("share")).intValue());
    }
}
