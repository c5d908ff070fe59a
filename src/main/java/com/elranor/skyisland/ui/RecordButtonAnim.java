/*
 * Grows or shrinks a middle ring view between a small and a big image in step with a 0 to 100
 * progress value. Both edge widths are read once when built, and each setProgress call retargets
 * one reused ValueAnimator that resizes the middle view as a centered square on every frame.
 */
package com.elranor.skyisland.ui;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RecordButtonAnim {

    private ImageView backSmall;
    private ImageView backMiddle;
    private ImageView backBig;

    private int smallWidth = 0;
    private int bigWidth = 0;
    /**
     * Span from the padded small width up to the big width, which progress scales across.
     */
    private int delta = 0;

    ValueAnimator va = new ValueAnimator();

    public RecordButtonAnim(ImageView backSmall, ImageView backMiddle, ImageView backBig) {
        this.backSmall = backSmall;
        this.backMiddle = backMiddle;
        this.backBig = backBig;
        setWidth();
    }

    private void setWidth() {
        smallWidth = backSmall.getWidth() + 20;
        bigWidth = backBig.getWidth();
        delta = bigWidth - smallWidth;
    }

    public void setProgress(int progress) {
        // Example: small 100 and big 300 give smallWidth 120 and delta 180, so progress 50 yields
        // 120 + 90 + 15 = 225.
        int width = (int) (smallWidth + delta * ((double) progress / 100)) + 15;
        // Clamps to bigWidth: progress 100 gives 315, which is cut to 300.
        if (width > bigWidth) {
            width -= (width - bigWidth);
        }
        va.cancel();
        va.setFloatValues(backMiddle.getWidth(), width);//从当前中间圈的宽度动画到目标宽度
        va.setDuration(200);
        va.setInterpolator(new LinearInterpolator());
        // Without clearing, each call would stack another listener on the shared animator.
        va.removeAllUpdateListeners();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float afterWidth = Float.valueOf(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) afterWidth,
                        (int) afterWidth);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                backMiddle.setLayoutParams(lp);
            }
        });
        va.start();
    }

    public void reset() {
        setProgress(0);
    }
}
