/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the end of a follow or unfollow, on the main thread.
 */
public abstract class FollowCallback {

    public abstract void done(AVObject object, AVException e);
}
