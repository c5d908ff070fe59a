/*
 * Exposes one native method, loading its library once when the class first initializes.
 */
package com.elranor.skyisland.entity;

import android.graphics.Bitmap;

/**
 * 类名和包名约定写法，对应 changebitmap 本地库中的方法
 */
public class ChangeBitmap {

    static{
        System.loadLibrary("changebitmap");
    }

    public native static int change(Bitmap bitmap, String[] params);

}
