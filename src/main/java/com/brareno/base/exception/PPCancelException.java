package com.brareno.base.exception;

/**
 * The user cancelled the step (a payment, a screen).
 */
public class PPCancelException extends PPException {

    public PPCancelException(String message) {
        super(message);
    }
}
