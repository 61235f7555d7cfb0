package com.brareno.core.internal.model;

/**
 * The member's profile area: the county and district serials and names.
 */
public class MyArea {

    private long srlCounty;
    private long srlDistrict;
    private String countyName;
    private String districtName;

    public long getSrlCounty() {
        return srlCounty;
    }

    public long getSrlDistrict() {
        return srlDistrict;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
