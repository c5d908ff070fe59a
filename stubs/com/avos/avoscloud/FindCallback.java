/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

import java.util.List;

/**
 * Receives the objects a query found, on the main thread.
 */
public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> objects, AVException e);
}
