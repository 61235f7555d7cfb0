package com.brareno.core.exception;

import com.brareno.base.exception.PPException;
import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * The server answered with a result code other than API_OK. errorParams holds the answer's
 * error_params (for example the apps of a member whose accounts must be merged).
 */
public class ApiFailException extends PPException {

    public final String resultCode;
    public final String resultMsg;
    public final Map<String, Object> errorParams;
    private final String errorMessageDetail;

    public ApiFailException(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorMessageDetail) {
        super("[" + resultCode + "] " + resultMsg);
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;
        this.errorMessageDetail = errorMessageDetail;
    }

    public ApiFailException(ErrorCode errorCode) {
        this(errorCode.code, errorCode.name(), null, null);
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }
}
