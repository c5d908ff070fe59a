/*
 * A small in-process stand-in for the AVOSCloud SDK: one of its callbacks.
 */
package com.avos.avoscloud;

/**
 * Receives how far a file download has come, on the main thread.
 */
public abstract class ProgressCallback {

    public abstract void done(Integer percentage);
}
