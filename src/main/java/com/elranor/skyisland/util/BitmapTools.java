package com.elranor.skyisland.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * assets中某文件夹里的图片路径（"dir/name"），按名字排序，名字里的数字按数值排：
     * frame2 在 frame10 前面
     */
    public static List<String> getImagesName(Context context, String dir) {
        List<String> names = new ArrayList<String>();
        try {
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
                    return a.length() - b.length();
                }
                return a.compareTo(b);
            }
        });
        List<String> paths = new ArrayList<String>();
        for (String name : names) {
            paths.add(dir + "/" + name);
        }
        return paths;
    }
}
