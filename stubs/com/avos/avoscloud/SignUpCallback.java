/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the end of a sign-up, on the main thread.
 */
public abstract class SignUpCallback {

    public abstract void done(AVException e);
}
