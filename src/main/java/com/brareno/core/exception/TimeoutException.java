package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * The server did not connect or answer within the request timeout.
 */
public class TimeoutException extends PPException {

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
