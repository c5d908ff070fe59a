/*
 * A small in-process stand-in for the AVOSCloud SDK: its analytics calls.
 */
package com.avos.avoscloud;

import android.content.Context;

/**
 * Analytics events. They are reported nowhere and nothing is recorded.
 */
public class AVAnalytics {

    public static void onEvent(Context context, String eventId) {
    }
}
