/*
 * Counts down whole seconds on the looper of the thread that built the view. start shows the
 * current value, then tick lowers it and shows it again every second until it reaches zero. For
 * setTimes(3) the view shows 3S, then 2S, 1S and 0S, one second apart.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts down whole seconds from setTimes once started, showing "<seconds>S",
 * until stop() or zero.
 */
public class TimeTextView extends TextView {

	private int times = 0;
	private Handler handler = new Handler();

	// 每秒减一并显示
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			times--;
			setText(times + "S");
			if (times > 0) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void start() {
		// A pending tick is removed first, so repeated start calls cannot run two countdowns.
		handler.removeCallbacks(tick);
		setText(times + "S");
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		// times keeps its current value, so a later start resumes from there unless setTimes is
		// called first.
		handler.removeCallbacks(tick);
	}
}
