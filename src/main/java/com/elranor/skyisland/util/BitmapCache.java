/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, and offers it to Volley
 * through ImageLoader.ImageCache. getCache builds the single instance on first use, and every
 * caller then shares it.
 */
package com.elranor.skyisland.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One process-wide bitmap cache, keyed by URL or asset name, shared by Volley's ImageLoaders and
 * the animation surfaces.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static BitmapCache cache = null;

    private LruCache<String, Bitmap> lruCache;

    private BitmapCache() {
        // 使用八分之一的可用内存，按字节计
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The size is counted in bytes, the same unit as the limit. With a 64 MB heap,
                // about 8 MB of pixels fit before the least recently used bitmap is evicted.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Synchronized so that two threads calling first cannot build two caches.
     */
    public static synchronized BitmapCache getCache() {
        if (cache == null) {
            cache = new BitmapCache();
        }
        return cache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return lruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
    }
}
