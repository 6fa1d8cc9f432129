// Stand-in for Facebook's SDK (a sign-in service's client): the login button hands its result on itself.
package com.facebook;

/**
 * Lacks the SDK's onActivityResult.
 */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() { };
        }
    }
}
