/*
 * Turns an ErrorCode into a store failure: the code's text becomes resultCode, its enum name
 * becomes resultMsg, and the message reads "[code] NAME"; errorParams is optional extra data for
 * the caller.
 */
package com.brareno.core.exception;

import com.brareno.base.exception.PPException;
import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * A store (Google Play, ONE store) step failed or was refused.
 */
public class MarketFailException extends PPException {

    public final String resultCode;
    public final String resultMsg;
    private final Map<String, Object> errorParams;

    public MarketFailException(ErrorCode errorCode) {
        // With no extra data, getErrorParams returns null.
        this(errorCode, null);
    }

    public MarketFailException(ErrorCode errorCode, Map<String, Object> errorParams) {
        super("[" + errorCode.code + "] " + errorCode.name());
        this.resultCode = errorCode.code;
        this.resultMsg = errorCode.name();
        this.errorParams = errorParams;
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }
}
