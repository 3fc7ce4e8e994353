package com.zenbeno.unitysdk.iab;

/**
 * The outcome of an in-app billing operation. The message ends with the response code and its
 * description, e.g. "User canceled. (response: -1005:User cancelled)".
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The description is built once, from the code given here.
        mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only response 0 is success; every other code, the negative ones included, is failure.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
