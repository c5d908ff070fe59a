/*
 * A dialog with no title whose only content is an image view running a frame animation. show
 * starts the animation after the window appears, and dismiss stops it before the window closes, so
 * the animation runs only while the dialog is up.
 */
package com.elranor.skyisland.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.elranor.skyisland.app.R;

/**
 * Small modal progress dialog: the white loading animation over its blank background. Back
 * cancels it unless setBackCancelable(false) was called; a touch outside never does.
 */
public class ProgressBarWhite extends Dialog {

	private AnimationDrawable animation;

	public ProgressBarWhite(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView loadingView = new ImageView(context);
		loadingView.setBackgroundResource(R.drawable.progress_bar_white_null_bg);
		loadingView.setImageResource(R.drawable.animation_progress_white);
		// The cast requires the drawable resource to be an animation list.
		animation = (AnimationDrawable) loadingView.getDrawable();
		setContentView(loadingView);
		// Touches outside the dialog are ignored, while back still cancels it by default.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置返回键能否取消
	 */
	public void setBackCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	@Override
	public void show() {
		super.show();
		animation.start();
	}

	@Override
	public void dismiss() {
		animation.stop();
		super.dismiss();
	}
}
