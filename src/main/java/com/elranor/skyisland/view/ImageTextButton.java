/*
 * A vertical LinearLayout that builds its own ImageView above a centred TextView. It remembers the
 * last image resource it was given, so callers can read the button's current state from
 * getImgResource. The text methods act on the inner TextView.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an image with a text under it. It remembers the image resource it shows, so
 * callers can tell which state (e.g. liked or not) it is in. Its first image is the layout's
 * android:src.
 */
public class ImageTextButton extends LinearLayout {

    private ImageView imageView;
    private TextView textView;
    private int imgResource;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Reads android:src from the layout attributes and passes 0 when the layout sets none.
        // attrs must not be null, so the button has to come from a layout.
        setImgResource(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    public void setImgResource(int resId) {
        // The id is kept because an ImageView offers no way to read back the resource it shows.
        imgResource = resId;
        imageView.setImageResource(resId);
    }

    public int getImgResource() {
        return imgResource;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
