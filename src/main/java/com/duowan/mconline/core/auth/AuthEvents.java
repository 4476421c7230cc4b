/*
 * Carries the outcome of the lobby login as one immutable event object that bus subscribers read.
 */
package com.duowan.mconline.core.auth;

/**
 * Events of the user's sign-in, posted on the event bus.
 */
public class AuthEvents {

    /** The lobby login ended; success tells whether the user is now signed in. */
    public static class LoginResultEvent {
        public final boolean success;

        public LoginResultEvent(boolean success) {
            this.success = success;
        }
    }
}
