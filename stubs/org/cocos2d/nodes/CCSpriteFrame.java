// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
    CCTexture2D texture;
    CGRect rect;

    /**
     * The offset is dropped here, whereas cocos2d keeps it.
     */
    public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
        CCSpriteFrame f = new CCSpriteFrame();
        f.texture = texture;
        f.rect = rect;
        return f;
    }
}
