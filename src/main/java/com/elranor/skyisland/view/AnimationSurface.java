/*
 * Plays frame animations on a translucent SurfaceView by scheduling an AnimationTask on one Timer
 * created at init, and draws still bitmaps directly onto the surface. Each startAnimation overload
 * stores fps and directory, flags any running task to close, builds a new task and schedules it at
 * a fixed period of 1000/fps ms. The task reports closing through BeCloseCallback, which forwards
 * to the closeCallback set by the caller. Surface destruction and cancel both end the current task
 * through its toClose flag.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;

import java.util.Timer;

public class AnimationSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Frames per second; 15 gives a period of 66 ms, since 1000/15 truncates.
     */
    public int fps = 15;
    private Timer timer = null;
    public AnimationTask task = null;
    private String dirName = "";
    private BitmapCache bitmapCache;
    private int mDelayMillis;
    private CloseParentCallback closeParentCallback;
    private HasBeCloseCallback closeCallback;

    public AnimationSurface(Context context) {
        super(context);
        init();
    }

    public AnimationSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AnimationSurface(Context context, String fileName) {
        super(context);
        dirName = fileName;
        init();
    }
    private void init() {
        mDelayMillis = (1000/fps);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        bitmapCache = BitmapCache.getCache();
        // One Timer serves every task this view schedules; cancel flags tasks but leaves the Timer
        // running.
        timer = new Timer();
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setBackgroundColor(Color.TRANSPARENT);
        // Paints the background asset across the whole view, as -1 width and height select the
        // view size.
        drawImage(0,0,-1,-1,"Anim/BG2.png");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (task != null) {
            // The task is only flagged; it is not removed from the Timer here.
            task.toClose = true;
        }
    }

    public void cancel() {
        if (task != null) {
            task.toClose = true;
        }
        System.gc();
    }

    public void startAnimation(String dirName,String bgName, float width, float height,int loopCount,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        // fps must be positive: 0 throws ArithmeticException here, and above 1000 the period
        // becomes 0, which Timer.schedule rejects.
        mDelayMillis = (1000/fps);
        // Flags the previous task before the field is overwritten, since afterwards no reference
        // to it remains here.
        cancel();
        task = new AnimationTask(getHolder(), this,this.dirName,bgName,width,height,loopCount);
        // The forwarder reads the closeCallback field, so a callback set or removed later still
        // applies to this task.
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }
    /**
     * Session-id variant: like the others, but no loop count is passed to the task.
     */
    public void startAnimation(int sessionId,String dirName,String bgName, float width, float height,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        mDelayMillis = (1000/fps);
        cancel();
        task = new AnimationTask(getHolder(), this,sessionId,this.dirName,bgName,width,height);
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }
    public void startAnimation(String dirName,Bitmap bgImage, float width, float height,int loopCount,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        mDelayMillis = (1000/fps);
        cancel();
        task = new AnimationTask(getHolder(), this,this.dirName,bgImage,width,height,loopCount);
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }
    public void startAnimation(String dirName,Bitmap bgImage, float width, float height,float startX,float startY,int loopCount,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        mDelayMillis = (1000/fps);
        cancel();
        task = new AnimationTask(getHolder(), this,this.dirName,bgImage,width,height,startX,startY,loopCount);
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }
    public void startAnimation(String dirName,String bgName, int width, int height,int startX,int startY,int loopCount,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        mDelayMillis = (1000/fps);
        cancel();
        task = new AnimationTask(getHolder(), this,this.dirName,bgName,width,height,startX,startY,loopCount);
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }
    public void startAnimation(int sessionId,String dirName,Bitmap bgImage, float width, float height,int fps) {
        this.dirName = dirName;
        this.fps = fps;
        mDelayMillis = (1000/fps);
        cancel();
        task = new AnimationTask(getHolder(), this,sessionId,this.dirName,bgImage,width,height);
        task.setHasBeCloseCallback(new BeCloseCallback());
        timer.schedule(task, 0,mDelayMillis);
    }

    /**
     * Draws each named asset into one locked canvas, with bitmaps cached by path, and posts it
     * once after all are drawn.
     */
    public void drawImage(float x,float y,float width,float height, String... dirName) {
        System.gc();
        try {
            Canvas canvas = getHolder().lockCanvas(null);
            for (int i = 0;i<dirName.length;i++) {
                // Cache misses load from assets and store the result, so later draws of the same
                // path skip the decode.
                Bitmap image = bitmapCache.getBitmap(dirName[i]);
                if (image == null) {
                    image = BitmapTools.getImageFromAssetsFile(getContext(), dirName[i]);
                    bitmapCache.putBitmap(dirName[i],image);
                }
                Rect r1 = new Rect(0,0,image.getWidth(),image.getHeight());
                // Width and height act as the right and bottom edges of the target rect, not
                // sizes: 0 means the image's size and -1 the view's. They are resolved on the
                // first image and reused for the rest, since the parameters are overwritten.
                if (width == 0) {
                    width = image.getWidth();
                } else if (width == -1) {
                    width = getWidth();
                }
                if (height == 0) {
                    height = image.getHeight();
                } else if (height == -1) {
                    height = getHeight();
                }
                RectF r2 = new RectF(x, y,width, height);
                // With no canvas the method returns before drawing or posting.
                if (canvas == null) {
                    return;
                }
                if (image != null) {
                    canvas.drawBitmap(image, r1, r2, null);
                }
            }
            getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
    /**
     * Same sizing rules as the asset version, for bitmaps the caller already holds.
     */
    public void drawImage(float x,float y,float width,float height, Bitmap... bitmaps) {
        System.gc();
        try {
            Canvas canvas = getHolder().lockCanvas(null);
            for (int i = 0;i<bitmaps.length;i++) {
                Rect r1 = new Rect(0,0,bitmaps[i].getWidth(),bitmaps[i].getHeight());
                if (width == 0) {
                    width = bitmaps[i].getWidth();
                } else if (width == -1) {
                    width = getWidth();
                }
                if (height == 0) {
                    height = bitmaps[i].getHeight();
                } else if (height == -1) {
                    height = getHeight();
                }
                RectF r2 = new RectF(x, y,width, height);
                canvas.drawBitmap(bitmaps[i], r1, r2, null);
            }
            // Posting once after the loop shows all bitmaps in a single frame.
            getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAnim(boolean isStop) {
        if (task != null) {
            // Sets the task's stop flag; passing false clears it again.
            task.stop = isStop;
        }
    }

    class BeCloseCallback implements AnimationTask.HasBeCloseCallback {
        @Override
        public void onClose() {
            // Read when the task closes, not when it was created, so the current closeCallback is
            // used.
            if (closeCallback != null) {
                closeCallback.callback();
            }
        }
    }


    public int[] getLocationPointInWindow(){
        // Returns the view's x and y in its window as a two-element array.
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    public void doCloseParentCallback() {
        // Throws NullPointerException unless setCloseParentCallback was called first.
        closeParentCallback.callback();
    }

    public void setCloseParentCallback(CloseParentCallback closeParentCallback) {
        this.closeParentCallback = closeParentCallback;
    }
    public void setCloseCallback(final HasBeCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
        if (task != null) {
            // Replaces the running task's forwarder with one bound to this callback directly.
            task.setHasBeCloseCallback(new AnimationTask.HasBeCloseCallback() {
                @Override
                public void onClose() {
                    closeCallback.callback();
                }
            });
        }
    }
    public void removeCloseCallback() {
        this.closeCallback = null;
        if (task != null) {
            // Clears both the field and the running task's callback so neither path calls back.
            task.setHasBeCloseCallback(null);
        }
    }
    public interface HasBeCloseCallback{
        void callback();
    }
    public interface CloseParentCallback {
        void callback();
    }
}
