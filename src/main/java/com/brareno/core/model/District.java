/*
 * Carries one picked area between screens as a Parcelable: county serial and name, district serial
 * and name, and a special-district flag. The parcel is written and read field by field in the same
 * order, which is the only link between the two sides.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An area of the profile's area list: a county or a district within one.
 */
public class District implements Parcelable {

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

    /** The area screens hand a picked area to each other in an intent (PPSelectDistrict, PPSelectCounty). */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, int, string, int must match createFromParcel exactly; adding or
        // moving a field on one side alone shifts every later read.
        dest.writeInt(countySrl);
        dest.writeString(countyName);
        dest.writeInt(districtSrl);
        dest.writeString(districtName);
        // The flag travels as 1 or 0 and is read back as nonzero, so true survives the round trip.
        dest.writeInt(specialDistrict ? 1 : 0);
    }

    public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
        @Override
        public District createFromParcel(Parcel in) {
            District d = new District();
            d.countySrl = in.readInt();
            d.countyName = in.readString();
            d.districtSrl = in.readInt();
            d.districtName = in.readString();
            d.specialDistrict = in.readInt() != 0;
            return d;
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };
}
