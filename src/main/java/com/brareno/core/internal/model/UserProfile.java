package com.brareno.core.internal.model;

/**
 * Values of the member profile.
 */
public class UserProfile {

    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
}
