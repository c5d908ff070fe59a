/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives the bytes of a file, on the main thread.
 */
public abstract class GetDataCallback {

    public abstract void done(byte[] data, AVException e);
}
