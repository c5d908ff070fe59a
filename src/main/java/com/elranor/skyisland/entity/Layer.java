/*
 * Draws a full-width background and a centred animation sprite, and swaps their frames on a timer
 * every 0.05 seconds according to the current mode. The modes are mouth shapes driven by
 * LipService while speaking, a twelve-frame countdown, a looping twelve-frame loading spinner, or
 * a supplied end image. startAnimation and stopAnimation choose the mode and reset the tick
 * counter count, which the timer advances only while canAdd is true; creatEndImage switches to the
 * end image. When the countdown runs past its last frame, the timer calls the registered
 * OnCountDownCallBack.
 */
package com.elranor.skyisland.entity;

import android.content.Context;
import android.graphics.Bitmap;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Layer extends CCLayer {
	// 0为默认静态图片动画
	public static final int ANIM_SPEAK = 1, ANIM_COUNTDOWN = 2, ANIM_LOADING = 3, IMAGE_END = 4;
	// 默认动画
	private int anim = 0;
	// 说话真实图片帧
	private CCSpriteFrame[] speakFrames = new CCSpriteFrame[4];
	// 倒计时图片帧
	private CCSpriteFrame[] countdownFrames = new CCSpriteFrame[12];
	// 读取中图片帧
	private CCSpriteFrame[] loadingFrames = new CCSpriteFrame[12];
	// 背景图片帧
	private CCSpriteFrame[] bgFrames = new CCSpriteFrame[2];
	// 结束替换图片
	private CCSpriteFrame endFrame = null;
	private CCSprite bg, animSprite;
	/**
	 * count is the tick counter shared by the modes: speaking uses it as the index into the lip
	 * data, and countdown and loading use it to pace frame changes. countDown is the current frame
	 * index for countdown or loading.
	 */
	private int count = 0, countDown = 0;

	public Layer() {
		super();
		// Frames are looked up by name in the shared sprite-frame cache; this constructor does not
		// load them, so they must already be in the cache.
		speakFrames[0] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/dogemouth/mouth1.png");
		speakFrames[1] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/dogemouth/mouth2.png");
		speakFrames[2] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/dogemouth/mouth3.png");
		speakFrames[3] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/dogemouth/mouth4.png");
		// The array holds countdown9–12, then 5–8, then 1–4, and playback steps through it by
		// index, so that is the on-screen order.
		countdownFrames[0] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown9.png");
		countdownFrames[1] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown10.png");
		countdownFrames[2] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown11.png");
		countdownFrames[3] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown12.png");
		countdownFrames[4] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown5.png");
		countdownFrames[5] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown6.png");
		countdownFrames[6] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown7.png");
		countdownFrames[7] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown8.png");
		countdownFrames[8] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown1.png");
		countdownFrames[9] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown2.png");
		countdownFrames[10] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown3.png");
		countdownFrames[11] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/countdown/countdown4.png");

		loadingFrames[0] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading1.png");
		loadingFrames[1] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading2.png");
		loadingFrames[2] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading3.png");
		loadingFrames[3] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading4.png");
		loadingFrames[4] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading5.png");
		loadingFrames[5] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading6.png");
		loadingFrames[6] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading7.png");
		loadingFrames[7] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading8.png");
		loadingFrames[8] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading9.png");
		loadingFrames[9] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading10.png");
		loadingFrames[10] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading11.png");
		loadingFrames[11] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/loading/loading12.png");

		bgFrames[0] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/dogeBG.png");
		bgFrames[1] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("Anim/BG2.png");
		bg = CCSprite.sprite(bgFrames[0]);
		bg.setPosition(getContentSize().getWidth() / 2, getContentSize().getHeight() / 2);
		this.addChild(bg);
		animSprite = CCSprite.sprite(speakFrames[0]);
		animSprite.setPosition(getContentSize().getWidth() / 2, getContentSize().getHeight() / 2);
		this.addChild(animSprite);
		// The scale factor is layer width over sprite width, so each sprite spans the layer's
		// width.
		bg.setScale(getContentSize().getWidth() / bg.getContentSize().getWidth());
		animSprite.setScale(getContentSize().getWidth() / animSprite.getContentSize().getWidth());

		// The callback runs every 0.05 seconds. Each mode re-applies its own scale before setting
		// a frame, because the loading and end-image modes change it.
		this.schedule(new UpdateCallback() {
			@Override
			public void update(float delta) {
				switch (anim) {
				case ANIM_SPEAK:
					animSprite.setScale(getContentSize().getWidth() / animSprite.getContentSize().getWidth());
					// The lip value for tick count is clamped to 0–3, so any out-of-range value
					// still maps to one of the four mouth frames.
					int point = LipService.getInstance().getLipRealArray(count);
					if (point >= speakFrames.length) {
						point = speakFrames.length - 1;
					} else if (point < 0) {
						point = 0;
					}
					bg.setDisplayFrame(bgFrames[0]);
					animSprite.setDisplayFrame(speakFrames[point]);
					break;
				case ANIM_COUNTDOWN:
					animSprite.setScale(getContentSize().getWidth() / animSprite.getContentSize().getWidth());
					// Past the last frame, the mouth frame is shown and the callback fires. The
					// early return skips the count increment, so this repeats on every tick until
					// the mode changes.
					if (countDown >= countdownFrames.length) {
						animSprite.setDisplayFrame(speakFrames[0]);
						if (countDownCallBack != null) {
							countDownCallBack.callback();
						}
						return;
					}
					bg.setDisplayFrame(bgFrames[1]);
					animSprite.setDisplayFrame(countdownFrames[countDown]);

					// With count rising once per tick, the index advances every 5 ticks. Because
					// count starts at 0, frame 0 shows for one tick and frames 1–11 for five each,
					// i.e. 56 ticks or about 2.8 s before the callback.
					if (count % 5 == 0) {
						countDown += 1;
					}
					break;
				case ANIM_LOADING:
					// This is a third of the full-width scale, so the spinner is drawn at one
					// third of the layer width.
					animSprite.setScale(getContentSize().getWidth() / animSprite.getContentSize().getWidth() / 3);
					// Wrapping to 0 makes the spinner loop; the index advances every 3 ticks,
					// about 0.15 s per frame.
					if (countDown >= loadingFrames.length) {
						countDown = 0;
					}
					bg.setDisplayFrame(bgFrames[1]);
					animSprite.setDisplayFrame(loadingFrames[countDown]);

					if (count % 3 == 0) {
						countDown += 1;
					}
					break;
				case IMAGE_END:
					// No rescale happens here, so the end image keeps the scale set in
					// creatEndImage.
					if (endFrame != null) {
						animSprite.setDisplayFrame(endFrame);
					}
					break;

				default:
					animSprite.setDisplayFrame(speakFrames[0]);
					break;
				}
				// count only advances after a start call has armed it, so after stopAnimation it
				// stays at 0.
				if (canAdd) {
					count += 1;
				}
			}
		}, 0.05f);
	}

	/**
	 * Gates the per-tick count increment; startAnimation sets it and stopAnimation clears it.
	 */
	public boolean canAdd = false;

	/**
	 * Only countdown and loading reset their frame index. count is reset in every case, so
	 * speaking reads the lip data from its start.
	 */
	public void startAnimation(int anim) {
		this.anim = anim;
		switch (anim) {
		case ANIM_COUNTDOWN:
			countDown = 0;
			break;
		case ANIM_LOADING:
			countDown = 0;
			break;
		default:
			break;
		}
		count = 0;
		canAdd = true;
	}

	/**
	 * Returns to the default mode, with count cleared and no longer advancing.
	 */
	public void stopAnimation() {
		animSprite.setDisplayFrame(speakFrames[0]);
		anim = 0;
		canAdd = false;
		count = 0;
	}

	CCTexture2D endImage = null;

	public void creatEndImage(Context context, Bitmap bitmap) {
		// The scale is computed from the sprite's current frame, at two thirds of the full-width
		// scale.
		animSprite.setScale(getContentSize().getWidth() / animSprite.getContentSize().getWidth() / 1.5f);
		// The previous end texture is removed from the shared cache before the new bitmap is added
		// under the same key, so repeated calls don't pile up old textures.
		if (endImage != null) {
			CCTextureCache.sharedTextureCache().removeTexture(endImage);
		}
		endImage = CCTextureCache.sharedTextureCache().addImage(bitmap, "endImage");
		// The frame covers the whole texture from the origin, with no offset.
		endFrame = CCSpriteFrame.frame(endImage, CGRect.make(CGPoint.ccp(0, 0), endImage.getContentSize()),
				CGPoint.make(0, 0));
		// Sets the mode directly, leaving count and canAdd as they were.
		anim = IMAGE_END;
	}

	/**
	 * Per-tick work is done by the callback scheduled in the constructor; this method is empty.
	 */
	public void update(float delta) {
	}

	private OnCountDownCallBack countDownCallBack;

	/**
	 * 设置倒计时回调函数
	 */
	public void setCountDownCallBack(OnCountDownCallBack countDownCallBack) {
		this.countDownCallBack = countDownCallBack;
	}

	/**
	 * 删除倒计时回调函数
	 */
	public void removeCountDownCallBack() {
		countDownCallBack = null;
	}

	/**
	 * 倒计时回调函数
	 */
	public static interface OnCountDownCallBack {
		/**
		 * Called by the timer on every tick once the countdown index has passed the last frame.
		 */
		public void callback();
	}
}
