/*
 * A small in-process stand-in for the AVOSCloud SDK: its entry point.
 */
package com.avos.avoscloud;

import android.content.Context;

/**
 * Set-up of the SDK. There is no cloud to reach, so only the context is kept.
 */
public class AVOSCloud {

    /** The context given to initialize. */
    static Context applicationContext;

    /**
     * applicationId and clientKey are ignored here, whereas the SDK uses them to reach its cloud.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context;
    }
}
