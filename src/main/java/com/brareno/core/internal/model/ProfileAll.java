/*
 * A read-only bundle of profile values; its private fields have no setters, so parsing fills them
 * by reflection.
 */
package com.brareno.core.internal.model;

/**
 * Every profile value of the member at once.
 */
public class ProfileAll {

    private String nickname;
    private String gender;
    private String profileImgUrl;
    /**
     * Nests a MyArea with the county and district.
     */
    private MyArea area;

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public MyArea getArea() {
        return area;
    }
}
