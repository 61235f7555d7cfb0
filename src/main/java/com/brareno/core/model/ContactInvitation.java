package com.brareno.core.model;

/**
 * The answer to a contact invitation: how many were sent.
 */
public class ContactInvitation {

    private int sentCount;

    public int getSentCount() {
        return sentCount;
    }
}
