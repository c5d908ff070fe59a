// A plain stand-in for the Facebook SDK (a sign-in service, not served here): its sessions never
// open and it sends nothing. Only the members the app calls.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        // Ignores every argument, so the token holds nothing; the Facebook SDK's token keeps the
        // given values.
        return new AccessToken();
    }
}
