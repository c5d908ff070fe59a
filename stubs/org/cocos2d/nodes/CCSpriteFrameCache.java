// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.Map;

public class CCSpriteFrameCache {
    private static final CCSpriteFrameCache INSTANCE = new CCSpriteFrameCache();
    private final Map<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        return INSTANCE;
    }

    public void addSpriteFrame(CCSpriteFrame frame, String name) {
        frames.put(name, frame);
    }

    public CCSpriteFrame getSpriteFrame(String name) {
        return frames.get(name);
    }
}
