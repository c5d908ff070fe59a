// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.nodes;

public class CCSprite extends CCNode {
    private CCSpriteFrame frame;

    public static CCSprite sprite(CCSpriteFrame frame) {
        CCSprite s = new CCSprite();
        s.setDisplayFrame(frame);
        return s;
    }

    /**
     * Sets only the size here, whereas cocos2d also swaps the texture.
     */
    public void setDisplayFrame(CCSpriteFrame frame) {
        this.frame = frame;
        if (frame != null && frame.rect != null) {
            contentSize = frame.rect.size;
        }
    }
}
