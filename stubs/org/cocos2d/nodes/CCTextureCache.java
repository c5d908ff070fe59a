// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.nodes;

import android.graphics.Bitmap;

import org.cocos2d.opengl.CCTexture2D;

import java.util.HashMap;
import java.util.Map;

public class CCTextureCache {
    private static final CCTextureCache INSTANCE = new CCTextureCache();
    private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return INSTANCE;
    }

    /** No image is read: the texture is an empty one of size 1x1. */
    public CCTexture2D addImage(String path) {
        // A repeated path gives a new texture here, whereas cocos2d returns the cached one.
        return addImage(null, path);
    }

    public CCTexture2D addImage(Bitmap bitmap, String key) {
        CCTexture2D texture = new CCTexture2D(bitmap);
        textures.put(key, texture);
        return texture;
    }

    public void removeTexture(CCTexture2D texture) {
        textures.values().remove(texture);
    }
}
