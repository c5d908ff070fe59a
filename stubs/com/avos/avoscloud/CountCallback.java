/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the number of objects a query matches, on the main thread.
 */
public abstract class CountCallback {

    public abstract void done(int count, AVException e);
}
