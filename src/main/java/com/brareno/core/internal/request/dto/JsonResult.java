/*
 * Holds the decoded envelope of an API answer; RequestHelper.processError reads its result code,
 * message, error params and detail to pick the exception it throws.
 */
package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * Envelope of every platform API answer: result_code (API_OK or an error code), result_msg, the
 * payload, and on failure error_params and the error_* texts.
 */
public class JsonResult<T> {

    private String resultCode;
    private String resultMsg;
    private T payload;
    private Map<String, Object> errorParams;
    private String errorHost;
    private String errorTimestamp;
    private String errorMessage;
    private String errorMessageDetail;

    /**
     * Used by the Gson mapper, which fills the fields by snake_case name, so result_code lands in
     * resultCode.
     */
    public JsonResult() {
    }

    /**
     * Builds an error-only envelope: the payload stays null.
     */
    public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorHost,
            String errorTimestamp, String errorMessage, String errorMessageDetail) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;
        this.errorHost = errorHost;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getPayload() {
        return payload;
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    /**
     * Leaves out the payload, error params and messages, so logging a result prints only its code,
     * message, host and timestamp.
     */
    @Override
    public String toString() {
        return "JsonResult [" + resultCode + " " + resultMsg + " " + errorHost + " " + errorTimestamp + "]";
    }
}
