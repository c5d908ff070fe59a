/*
 * Static bitmap helpers that share no state. They load images and sorted image paths from assets,
 * crop to a circle, blur with two box passes and set the result as a view background, caption a
 * bitmap with text, and delete a file. Each drawing helper draws into a new ARGB_8888 bitmap, so
 * the bitmap passed in is not changed.
 */
package com.elranor.skyisland.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bitmap helpers shared across the app.
 */
public class BitmapTools {

    /**
     * 从assets读取图片
     *
     * @return the decoded bitmap, or null when the asset can't be read
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // A failed decode also yields null. An IOException is printed and becomes a null
            // result, so callers must check for null.
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The picture cut to a circle: the centre square of the shorter side, outside the circle
     * transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The output side is the shorter dimension. For example, a 300x200 picture gives a 200x200
        // circle cut from x 50 to 250.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the picture only where the circle was already drawn, so the circle must be
        // drawn first. The corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A box-blurred copy of the bitmap (radius 8 px, twice over rows and columns) is set as
     * the view's background.
     */
    public static void blur(Bitmap bitmap, ImageView view, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows, then the columns. Two box passes give a smoother, roughly
        // tent-shaped falloff than one pass.
        for (int pass = 0; pass < 2; pass++) {
            // For rows, the step along a line is 1 and the step to the next line is w. The next
            // call swaps the two steps to walk h-long columns.
            boxBlur(pixels, w, h, 1, w, 8);
            boxBlur(pixels, h, w, w, 1, 8);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        view.setBackground(new BitmapDrawable(context.getResources(), blurred));
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length len; step moves
     * along a line, lineStep to the next line.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int lineStep, int radius) {
        // The line is copied first so that every average reads values that have not been blurred
        // yet, even though results are written back into pixels in place.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the ends of the line, so pixels near an edge average
                // fewer neighbours. With radius 8, pixel 0 averages 9 pixels and an inner pixel
                // averages 17.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = line[k];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                // Integer division rounds each channel down. Alpha is averaged too, so transparent
                // areas blend into their neighbours.
                pixels[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /**
     * A copy of the bitmap with the text in white, centred near its bottom.
     */
    public static Bitmap drawTextOnBitmap(Context context, String text, Bitmap bitmap) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The size is 14 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // With CENTER alignment, x is the middle of the text. y is the text baseline, at 85% of
        // the height.
        canvas.drawText(text, output.getWidth() / 2f, output.getHeight() * 0.85f, paint);
        return output;
    }

    /**
     * Deletes the file at path when there is one.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * assets中某文件夹里的图片路径（"dir/name"），按名字排序，名字里的数字按数值排：
     * frame2 在 frame10 前面
     */
    public static List<String> getImagesName(Context context, String dir) {
        List<String> names = new ArrayList<String>();
        try {
            // Only .png and .jpg names are kept. If listing fails, the error is printed and the
            // list is left empty.
            for (String name : context.getAssets().list(dir)) {
                if (name.endsWith(".png") || name.endsWith(".jpg")) {
                    names.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // 只有数字不同的名字，数字位数少的在前
                if (a.length() != b.length() && a.replaceAll("\\d", "").equals(b.replaceAll("\\d", ""))) {
                    // frame2.png and frame10.png both become frame.png once their digits are
                    // removed, so the shorter frame2.png sorts first.
                    return a.length() - b.length();
                }
                // Otherwise plain string order is used, which matches numeric order when the digit
                // runs have the same length, as with frame10 before frame11.
                return a.compareTo(b);
            }
        });
        List<String> paths = new ArrayList<String>();
        for (String name : names) {
            // The paths are relative to assets, ready for getImageFromAssetsFile.
            paths.add(dir + "/" + name);
        }
        return paths;
    }
}
