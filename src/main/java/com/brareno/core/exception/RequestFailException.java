package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * The HTTP exchange failed: no connection, or a status other than 200.
 */
public class RequestFailException extends PPException {

    public final int httpStatus;

    public RequestFailException(int httpStatus, String message) {
        super("http " + httpStatus + ": " + message);
        this.httpStatus = httpStatus;
    }

    public RequestFailException(String message, Throwable cause) {
        super(message, cause);
        this.httpStatus = 0;
    }
}
