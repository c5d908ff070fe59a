// A plain stand-in for the cocos2d renderer: only the members the app names, drawing nothing.
package org.cocos2d.actions;

public interface UpdateCallback {
    void update(float delta);
}
