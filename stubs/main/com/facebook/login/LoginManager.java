// Stand-in for Facebook's SDK (a sign-in service's client): logging out forgets the current token.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK also clears Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
