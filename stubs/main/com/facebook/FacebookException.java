// Stand-in for Facebook's SDK (a sign-in service's client).
package com.facebook;

public class FacebookException extends RuntimeException {
}
