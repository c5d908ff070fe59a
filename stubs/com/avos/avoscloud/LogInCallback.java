/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the user who logged in, or null on failure, on the main thread.
 */
public abstract class LogInCallback<T extends AVUser> {

    public abstract void done(T user, AVException e);
}
