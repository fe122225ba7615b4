package com.allemex.cygg.mod.pay.google.helper;

/**
 * The outcome of a billing operation: a billing response code (0 is success) or one of
 * IabHelper's own error codes, with a message that names it.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return mMessage;
    }
}
