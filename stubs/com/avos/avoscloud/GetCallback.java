/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the first object a query found, or null when none matched, on the main thread.
 */
public abstract class GetCallback<T extends AVObject> {

    public abstract void done(T object, AVException e);
}
