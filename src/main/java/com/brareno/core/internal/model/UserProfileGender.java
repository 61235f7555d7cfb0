package com.brareno.core.internal.model;

/**
 * The profile gender (UserProfile.GENDER_MALE or GENDER_FEMALE).
 */
public class UserProfileGender {

    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
