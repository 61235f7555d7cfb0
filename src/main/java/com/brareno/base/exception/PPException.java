package com.brareno.base.exception;

/**
 * Base of every SDK failure (request, API, store and cancel).
 */
public class PPException extends Exception {

    public PPException(String message) {
        super(message);
    }

    public PPException(String message, Throwable cause) {
        super(message, cause);
    }
}
