package com.brareno.core.internal.model;

import java.util.Date;

/**
 * The member's registered phone number and when the contacts were last refreshed.
 */
public class Contact {

    private String phoneNumber;
    private Date refreshDt;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getRefreshDt() {
        return refreshDt;
    }
}
