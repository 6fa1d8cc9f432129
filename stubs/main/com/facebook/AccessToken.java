// Stand-in for Facebook's SDK (a sign-in service's client): the signed-in user's token, made on the device.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    /**
     * Memory only here; the SDK also persists the current token.
     */
    private static AccessToken current;
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
