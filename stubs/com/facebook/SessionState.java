// A plain stand-in for the Facebook SDK (a sign-in service, not served here): its sessions never
// open and it sends nothing. Only the members the app calls.
package com.facebook;

public enum SessionState {
    CLOSED_LOGIN_FAILED
}
