package com.brareno.core;

import com.brareno.core.exception.ApiFailException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiCallback with empty methods, so a caller overrides only what it needs. Its onError hands an
 * API failure to onApiFail (the result code and the error's JSON) and any other failure to
 * onException, for callers that treat the two apart.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof ApiFailException) {
            ApiFailException e = (ApiFailException) t;
            JSONObject errObj = new JSONObject();
            int errCode;
            try {
                errCode = Integer.parseInt(e.resultCode);
            } catch (NumberFormatException ex) {
                errCode = -1;
            }
            try {
                errObj.put("result_code", e.resultCode);
                errObj.put("result_msg", e.resultMsg);
                errObj.put("error_message_detail", e.getErrorMessageDetail());
                if (e.errorParams != null) {
                    errObj.put("error_params", new JSONObject(e.errorParams));
                }
            } catch (JSONException ex) {
                // the keys are plain strings
            }
            onApiFail(errCode, errObj);
        } else {
            onException(t);
        }
    }

    @Override
    public void onAlreadyRunning() {
    }

    /** An answer with a result code other than API_OK. */
    public void onApiFail(int errCode, JSONObject errObj) {
    }

    /** A failure other than an API answer: no connection, a timeout, a bad answer. */
    public void onException(Throwable t) {
    }
}
