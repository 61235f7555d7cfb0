/*
 * A read-only member profile; with private fields and no setters, its values are filled by
 * reflection when the answer is parsed.
 */
package com.brareno.core.internal.model;

/**
 * A member's profile as /members/{member_id} gives it.
 */
public class MemberInfo {

    /**
     * A nested object that carries the phone number and the refresh time.
     */
    private Contact contact;
    private String nickname;
    private String feeling;
    private String profileImgUrl;

    public Contact getContact() {
        return contact;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFeeling() {
        return feeling;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }
}
