/*
 * Plays a frame animation onto a SurfaceHolder as a TimerTask, drawing one frame per run call from
 * the image names BitmapTools lists for dirName. Constructors store the size, origin and loop
 * settings and then call init, which sizes the source and destination rectangles from the first
 * image. run picks the frame index and toDraw paints the background and the frame. In plain mode
 * the index steps through the files and loops loopCount times; in speak mode the index comes from
 * LipService values, read one per tick, and the frames come from WelActivity.mouthImages. Setting
 * stop pauses drawing; setting toClose cancels the task and fires the close callback.
 */
package com.elranor.skyisland.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.elranor.skyisland.app.WelActivity;
import com.elranor.skyisland.entity.LipService;
import com.elranor.skyisland.util.BitmapTools;

import java.util.List;
import java.util.TimerTask;

public class AnimationTask extends TimerTask {

	private SurfaceHolder holder = null;
	private Paint paint = null;
	/**
	 * In plain mode it advances after each draw; in speak mode run overwrites it every tick from
	 * LipService and clamps it.
	 */
	private int count = 0;// 当前需要绘制的图的编号
	public Bitmap bgImage = null;// 背景图片
	private Rect r = new Rect();
	private long time;
	private int viewWidth = 0;
	/**
	 * Holds dp until init multiplies it by display density once, so density 2.0 gives 728 px; the
	 * background height and IMAGE_SCREEN_SIZE heights use it.
	 */
	private int viewHeight = 364;
	public boolean stop = false; // 控制绘制是否暂停的标志
	private String dirName; // 图片所在文件夹名
	private List<String> names; // 图片文件名
	/**
	 * Number of frame names; the upper bound for count in both modes.
	 */
	private int maxImagNum;
	/**
	 * While this reports restricted input mode, run does nothing, not even the close check.
	 */
	KeyguardManager mKeyguardManager;
	private float width; // 图片显示位置的宽度
	private float height; // 图片显示位置的高度
	/**
	 * IMAGE_SCREEN_SIZE and IMAGE_BITMAP_SIZE are accepted for width and height,
	 * IMAGE_MIDDLE_LOCATION for startX and startY; setRectSize replaces them with pixel values.
	 */
	public static final int IMAGE_SCREEN_SIZE = -1;
	/**
	 * Below 1, run draws nothing; 999 is never decremented and is set by the speak constructors.
	 */
	private int loopCount; // 显示循环次数
	private AnimationSurface animationSurface;
	private Context context;
	private float startX;
	private float startY;
	public static final int IMAGE_MIDDLE_LOCATION = -2;
	public static final int IMAGE_BITMAP_SIZE = 0;
	private int[] mVizData = new int[128];
	private boolean isSpeak = false;
	private int sessionId = 0;
	private Canvas canvas = null;
	public boolean toClose = false; // 是否要关闭绘制，退出该线程
	private HasBeCloseCallback hasBeCloseCallback; // 线程关闭条件满足之后的回调
	private boolean oneImage = false;
	/**
	 * Next position read from LipService; it only increases.
	 */
	private int mouthPoint = 0;
	private int defaultMouthPoint = 0;
	/**
	 * Lateness beyond 66 ms per tick, added up by run; each whole 66 ms becomes one jumpCount.
	 */
	private int delayTime = 0;
	/**
	 * Starts at zero, so the first speak tick sees a gap over 5000 ms and ignores it.
	 */
	private long oldTime = 0;
	private int jumpCount = 0;

	private RectF r2; // 图片相对于SurfaceView的显示位置
	/**
	 * Covers the whole first frame; later frames are drawn through it, so any larger frame is
	 * cropped to that size.
	 */
	private Rect r1;

	public AnimationTask(SurfaceHolder _holder,
			AnimationSurface animationSurface, String dirName, Bitmap bgImage,
			float width, float height, float startX, float startY, int loopCount) {// 普通动画的构造方法
		this.holder = _holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.loopCount = loopCount;
		this.startX = startX;
		this.startY = startY;
		setBgImage(bgImage);
		init();
	}

	/**
	 * Constructors without startX and startY leave the origin at 0,0.
	 */
	public AnimationTask(SurfaceHolder _holder,
			AnimationSurface animationSurface, String dirName, Bitmap bgImage,
			float width, float height, int loopCount) {// 普通动画的构造方法
		this.holder = _holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.loopCount = loopCount;
		setBgImage(bgImage);
		init();
	}

	/**
	 * 
	 * @param holder
	 *            SurfaceHolder 容纳SurfaceView
	 * @param animationSurface
	 *            AnimationSurface 从该对象获取context
	 * @param dirName
	 *            String 图片所在文件夹名
	 * @param bgName
	 *            String 背景（保持不动的那张图片）
	 * @param width
	 *            int 图片的宽（-1为全屏观察，0为图片实际尺寸）
	 * @param height
	 *            int 图片的高（-1为全屏观察，0为图片实际尺寸）
	 * @param startX
	 *            int 显示位置左上角的x坐标（-2为居中）
	 * @param startY
	 *            int 显示位置左上角的y坐标（-2为居中）
	 * @param loopCount
	 *            int 显示循环次数
	 */
	public AnimationTask(SurfaceHolder holder,
			AnimationSurface animationSurface, String dirName, String bgName,
			int width, int height, int startX, int startY, int loopCount) {// 普通动画的构造方法
		this.holder = holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.loopCount = loopCount;
		this.startX = startX;
		this.startY = startY;
		setBgImage(bgName);
		init();
	}

	public AnimationTask(SurfaceHolder _holder,
			AnimationSurface animationSurface, String dirName, String bgName,
			float width, float height, int loopCount) {// 普通动画的构造方法
		this.holder = _holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.loopCount = loopCount;
		setBgImage(bgName);
		init();
	}

	/**
	 * Lip-sync mode runs until toClose is set or the task is cancelled, since loopCount 999 is
	 * never counted down; the origin stays at 0,0.
	 */
	public AnimationTask(SurfaceHolder _holder,
			AnimationSurface animationSurface, int sessionId, String dirName,
			Bitmap bgImage, float width, float height) {// 口型同步动画的构造方法
		this.holder = _holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.sessionId = sessionId;
		isSpeak = true;
		loopCount = 999;
		setBgImage(bgImage);
		init();
	}

	public AnimationTask(SurfaceHolder _holder,
			AnimationSurface animationSurface, int sessionId, String dirName,
			String bgName, float width, float height) {// 口型同步动画的构造方法
		this.holder = _holder;
		this.animationSurface = animationSurface;
		context = this.animationSurface.getContext();
		this.dirName = dirName;
		this.width = width;
		this.height = height;
		this.sessionId = sessionId;
		isSpeak = true;
		loopCount = 999;
		setBgImage(bgName);
		init();
	}

	/**
	 * A null or empty name leaves bgImage unset, and toDraw then skips the background.
	 */
	private void setBgImage(String bgName) {
		if (bgName != null && bgName != "") {
			bgImage = BitmapTools.getImageFromAssetsFile(context, bgName);
		}
	}

	private void setBgImage(Bitmap bgImage) {
		if (bgImage != null) {
			this.bgImage = bgImage;
		}
	}

	/**
	 * Needs context, dirName and the size and origin fields to be set already, as every
	 * constructor arranges. names must have at least one entry, because the first one is decoded
	 * to size r1 and r2 and then recycled.
	 */
	private void init() {
		float dsDpi = context.getResources().getDisplayMetrics().density;
		viewHeight = (int) (viewHeight * dsDpi);
		names = BitmapTools.getImagesName(context, dirName);
		paint = new Paint();
		Bitmap frame = BitmapTools.getImageFromAssetsFile(context,
				names.get(0));
		r1 = new Rect(0, 0, frame.getWidth(), frame.getHeight());
		setRectSize(frame);
		maxImagNum = names.size();
		mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		frame.recycle();
		time = System.currentTimeMillis();
	}

	@Override
	public synchronized void run() {
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			if (!stop) {
				if (loopCount >= 1) {
					if (isSpeak) {
						long newtime = System.currentTimeMillis();
						long n = newtime - oldTime;
						oldTime = newtime;
						// Worked example: a tick 100 ms after the previous one adds 34; after two
						// such ticks delayTime is 68, which is above 66, so it drops to 2 and one
						// skip is owed.
						if (n < 5000l) {
							delayTime += n - 66;
						}
						if (delayTime > 66) {
							delayTime -= 66;
							jumpCount++;
						}
						count = LipService.getInstance().getLipRealArray(
								mouthPoint++);
						// Owed skips are spent only on zero readings: while any are owed, a 0 is
						// replaced by the next value, so the index catches up with the lip stream.
						while (jumpCount > 0 && count == 0) {
							count = LipService.getInstance().getLipRealArray(
									mouthPoint++);
							jumpCount--;
						}
						// count indexes both names and WelActivity.mouthImages, so it is kept within
						// 0..maxImagNum-1.
						if (count >= maxImagNum) {
							count = maxImagNum - 1;
						} else if (count < 0) {
							count = 0;
						}
					}
					// Decoded from assets on every tick; in speak mode the WelActivity.mouthImages
					// entry at the same index is drawn instead.
					Bitmap frame = BitmapTools.getImageFromAssetsFile(context,
							names.get(count));
					// A drawing failure is printed and the tick goes on, so the index still
					// advances.
					try {
						if (isSpeak) {
							toDraw(WelActivity.mouthImages[count]);
						} else {
							toDraw(frame);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!isSpeak) {
						count++;
						// Example with 3 frames and loopCount 2: frames 0, 1, 2 are drawn,
						// loopCount becomes 1 and count resets; after the next 0, 1, 2, loopCount
						// is 1, so toClose is set.
						if (count >= maxImagNum) {
							if (loopCount > 1) { // 动画还需循环
								if (loopCount != 999) { // 循环次数较大，不减
									loopCount--;
								}
								count = 0;
							} else { // 动画已经不需再循环
								toClose = true;
							}
						}
					}
				}
			}
			// cancel stops later timer runs; the callback then runs on the thread executing run,
			// while this object's lock is still held.
			if (toClose) {
				this.cancel();
				if (hasBeCloseCallback != null) {
					hasBeCloseCallback.onClose();
				}
			}
		}
	}

	/**
	 * Draws the background stretched to the full surface width by viewHeight, then the frame into
	 * r2. If the surface cannot be locked, the frame is skipped. Plain-mode frames are recycled
	 * either way because run decodes a fresh bitmap for each tick.
	 */
	private synchronized void toDraw(Bitmap frame) {
		// After the first call the sentinels have already been replaced, so this only rebuilds r2
		// from the stored values.
		setRectSize(frame);
		canvas = holder.lockCanvas(null);
		if (canvas != null) {
			if (bgImage != null) {
				canvas.drawBitmap(bgImage,
						new Rect(0, 0, bgImage.getWidth(), bgImage.getHeight()),
						new Rect(0, 0, animationSurface.getWidth(), viewHeight),
						paint);
			}
			canvas.drawBitmap(frame, r1, r2, paint);// 画前景

			holder.unlockCanvasAndPost(canvas);
		}
		if (!isSpeak) {
			frame.recycle();
		}
	}

	/**
	 * 清除画面
	 */
	public void clearDraw() {
		// If lockCanvas yields null, drawColor throws and the exception is caught and printed.
		try {
			Canvas canvas = holder.lockCanvas(null);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束线程时执行的回调
	 * 
	 */
	public interface HasBeCloseCallback {
		public void onClose();
	}

	/**
	 * Must be set before run sees toClose; otherwise the task closes without a callback.
	 */
	public void setHasBeCloseCallback(HasBeCloseCallback hasBeCloseCallback) {
		this.hasBeCloseCallback = hasBeCloseCallback;
	}

	/**
	 * 设置图片的显示位置
	 * 
	 * @param frame
	 */
	private void setRectSize(Bitmap frame) {
		// Each sentinel is replaced in place, so centering and sizing use the surface width and
		// frame size seen on the first call from init. Example: surface width 1080 and a frame 401
		// wide with startX -2 give 540 - 200 = 340, by integer division.
		if (startX == IMAGE_MIDDLE_LOCATION) {
			startX = animationSurface.getWidth() / 2 - frame.getWidth() / 2;
		}
		if (startY == IMAGE_MIDDLE_LOCATION) {
			startY = viewHeight / 2 - frame.getHeight() / 2;
		}

		if (width == IMAGE_BITMAP_SIZE) {
			width = frame.getWidth();
		} else if (width == IMAGE_SCREEN_SIZE) {
			width = animationSurface.getWidth();
		}
		if (height == IMAGE_BITMAP_SIZE) {
			height = frame.getHeight();
		} else if (height == IMAGE_SCREEN_SIZE) {
			height = viewHeight;
		}

		// The frame is scaled from r1 into this rectangle, which starts at the origin and spans
		// width by height.
		r2 = new RectF(startX, startY, startX + width, startY + height);
	}

}
