// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
    private final CGSize size;

    public CCTexture2D(Bitmap bitmap) {
        // Makes no GL texture here, unlike cocos2d; null gives 1x1.
        size = bitmap == null ? CGSize.make(1, 1) : CGSize.make(bitmap.getWidth(), bitmap.getHeight());
    }

    public CGSize getContentSize() {
        return size;
    }
}
