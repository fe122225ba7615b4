package com.facebook;

/**
 * STAND-IN for the Facebook SDK's FacebookException (not the real library): a failed sign-in.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
