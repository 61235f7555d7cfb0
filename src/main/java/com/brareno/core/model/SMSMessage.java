package com.brareno.core.model;

/**
 * The invitation text that the server composes for the app.
 */
public class SMSMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}
