/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the end of a save, on the main thread.
 */
public abstract class SaveCallback {

    public abstract void done(AVException e);
}
