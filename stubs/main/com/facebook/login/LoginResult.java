// Stand-in for Facebook's SDK (a sign-in service's client): the new token is AccessToken's current one.
package com.facebook.login;

/**
 * No getAccessToken here.
 */
public final class LoginResult {
}
