/*
 * Shows a full-screen tip image stretched to fill the window. The first tap clears the tip flag in
 * WelActivity's static field and in its shared preferences, closes this screen, then clicks the
 * record button stored in ParametersClass so recording goes on.
 */
package com.elranor.skyisland.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elranor.skyisland.entity.ParametersClass;
import com.elranor.skyisland.util.SelectTip;

/**
 * 第一次录音前的提示：整屏显示倒数提示图，点一下后不再显示，并接着点录音按钮
 * （按钮由 ParametersClass.recordButton 传来）。
 */
public class TipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // SelectTip turns the string resource's value into the drawable id that is shown.
        imageView.setImageResource(SelectTip.get(getString(R.string.daoshu)));
        setContentView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag and the preference stored under this key are both cleared, so
                // the tip is not shown again in this run or wherever that key is read later.
                WelActivity.isFirstInDaoshu = false;
                WelActivity.editor.putBoolean("isIsFirstInDaoshu", false);
                WelActivity.editor.commit();
                finish();
                // ParametersClass.recordButton must be set before this screen opens, because it is
                // clicked here with no null check.
                ParametersClass.recordButton.performClick();
            }
        });
    }
}
