// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.types;

public class CGRect {
    public CGPoint origin;
    public CGSize size;

    public static CGRect make(CGPoint origin, CGSize size) {
        CGRect r = new CGRect();
        r.origin = origin;
        r.size = size;
        return r;
    }
}
