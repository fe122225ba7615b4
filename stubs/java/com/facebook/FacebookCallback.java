package com.facebook;

/**
 * STAND-IN for the Facebook SDK's FacebookCallback (not the real library): how a sign-in ends.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
