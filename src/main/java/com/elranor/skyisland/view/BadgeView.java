/*
 * Builds a red count badge and moves the target view into a new FrameLayout that takes the
 * target's place in its parent, with the badge laid over the top right corner. show and hide
 * change the badge's visibility and keep a flag that isShown returns in place of View's own check.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top right corner of a target view. The constructor wraps the target
 * in a FrameLayout at the target's place in its parent (with the target's layout params) and puts
 * the badge, hidden, over it; siblings should therefore not lay themselves out by the target's id.
 */
public class BadgeView extends TextView {

    private boolean isShown;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // 4 dp of padding on each side, for example 8 px on a screen with density 2.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        // Starts hidden, which matches the initial false value of isShown.
        setVisibility(View.GONE);

        // The target must already be inside a ViewGroup, because the cast and indexOfChild need
        // that parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // The wrapper reuses the target's index and layout params, so it sits exactly where the
        // target was and the parent's layout stays the same.
        parent.addView(container, index, lp);
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void show() {
        setVisibility(View.VISIBLE);
        isShown = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        isShown = false;
    }

    /**
     * Whether show() was called last, whether or not the screen is showing the badge's window.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }
}
