package com.brareno.ui.billing.googleplay;

/**
 * Outcome of an IabHelper step: the store's response code (0 is success) or one of the helper's
 * own negative codes, with a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
