package com.brareno.core.internal.model;

/**
 * The profile area as the area dialog reads and saves it.
 */
public class UserProfileArea {

    private long srlCounty;
    private long srlDistrict;

    public long getSrlCounty() {
        return srlCounty;
    }

    public long getSrlDistrict() {
        return srlDistrict;
    }
}
