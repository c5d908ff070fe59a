// A plain stand-in for the Facebook SDK (a sign-in service, not served here): its sessions never
// open and it sends nothing. Only the members the app calls.
package com.facebook;

import android.os.Bundle;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * Ignores every argument, so the callback never runs; the Facebook SDK calls it with the
     * response.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
    }

    /** Sends nothing: no session is ever open to send it with. */
    public void executeAsync() {
    }
}
