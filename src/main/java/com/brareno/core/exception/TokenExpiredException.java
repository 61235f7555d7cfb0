package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * The access token is expired or unknown: the member must sign in again.
 */
public class TokenExpiredException extends ApiFailException {

    public TokenExpiredException(String resultMsg) {
        this(resultMsg, null, null);
    }

    public TokenExpiredException(String resultMsg, Map<String, Object> errorParams, String errorMessageDetail) {
        super(ErrorCode.API_ERR_AUTH_EXPIRED_AUTHTOKEN.code, resultMsg, errorParams, errorMessageDetail);
    }
}
