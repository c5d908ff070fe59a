package com.elranor.skyisland.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

    @Test
    public void badgeSitsOverItsTargetAndShowsOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        parent.addView(new View(context));
        View target = new View(context);
        parent.addView(target);
        BadgeView badge = new BadgeView(context, target);

        FrameLayout box = (FrameLayout) parent.getChildAt(1);
        assertSame(box, target.getParent());
        assertSame(box, badge.getParent());
        assertFalse(badge.isShown());

        badge.setText("3");
        badge.show();
        assertTrue(badge.isShown());
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.hide();
        assertFalse(badge.isShown());
        assertEquals(View.GONE, badge.getVisibility());
    }
}
