// A plain stand-in for the Facebook SDK (a sign-in service, not served here): its sessions never
// open and it sends nothing. Only the members the app calls.
package com.facebook;

import android.content.Context;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    /** There is never an active session. */
    public static Session getActiveSession() {
        return null;
    }

    /** Opening fails at once: the callback hears the session is closed. */
    public void open(AccessToken accessToken, StatusCallback callback) {
        // Fails whatever the token, where the Facebook SDK opens the session with the given token.
        callback.call(this, SessionState.CLOSED_LOGIN_FAILED, null);
    }

    public boolean isOpened() {
        return false;
    }

    public String getAccessToken() {
        return null;
    }

    public void close() {
    }

    public void closeAndClearTokenInformation() {
    }
}
