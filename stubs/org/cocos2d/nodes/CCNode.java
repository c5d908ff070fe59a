// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.nodes;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.List;

public class CCNode {
    /**
     * Starts at 1x1 here, whereas cocos2d nodes start at zero size.
     */
    protected CGSize contentSize = CGSize.make(1, 1);
    protected CGPoint position = CGPoint.make(0, 0);
    protected float scale = 1;
    protected final List<CCNode> children = new ArrayList<CCNode>();

    public CGSize getContentSize() {
        return contentSize;
    }

    public void setPosition(float x, float y) {
        position = CGPoint.make(x, y);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Only appends here, whereas cocos2d also sets the child's parent.
     */
    public void addChild(CCNode child) {
        children.add(child);
    }

    /** No scheduler runs here: the callback is never called. */
    public void schedule(UpdateCallback callback, float interval) {
    }
}
