package com.brareno.core.model;

/**
 * An area of the profile's area list: a county or a district within one.
 */
public class District implements java.io.Serializable {

    private int countySrl;
    private String countyName;
    private int districtSrl;
    private String districtName;
    private boolean specialDistrict;

    public int getCountySrl() {
        return countySrl;
    }

    public String getCountyName() {
        return countyName;
    }

    public int getDistrictSrl() {
        return districtSrl;
    }

    public void setDistrictSrl(int districtSrl) {
        this.districtSrl = districtSrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public boolean isSpecialDistrict() {
        return specialDistrict;
    }
}
