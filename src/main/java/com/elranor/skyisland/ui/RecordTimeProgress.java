/*
 * Shows a time bar by setting the width of a short image to a percentage of a long image's width,
 * read at construction or on a later setWidth call.
 */
package com.elranor.skyisland.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elranor.skyisland.app.R;

public class RecordTimeProgress {

    ImageView longImage;
    ImageView shortImage;

    int longWidth = 0;


    public RecordTimeProgress(ImageView longImage, ImageView shortImage) {
        this.longImage = longImage;
        this.shortImage = shortImage;
        setWidth();
    }

    public void setWidth() {
        longWidth = longImage.getWidth();
    }


    public void setProgress(float progress) {
        // For longWidth 400 and progress 25, width is 100; height wraps content.
        int width = (int) (longWidth * ((double) progress / 100));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shortImage.setLayoutParams(lp);
    }

    public void setAnimProgress(float progress) {
        int width = (int) (longWidth * ((double) progress / 100));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Unlike setProgress, these rules keep the bar below and left-aligned with the
        // animrelative view.
        lp.addRule(RelativeLayout.BELOW, R.id.animrelative);
        lp.addRule(RelativeLayout.ALIGN_LEFT ,R.id.animrelative);
        shortImage.setLayoutParams(lp);
    }

    public void reset() {
        setProgress(0);
    }
}
