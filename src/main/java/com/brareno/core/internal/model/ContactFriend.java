package com.brareno.core.internal.model;

/**
 * A friend found through the contacts, with its block state (status_cd OK or BLIND).
 */
public class ContactFriend {

    private long memberId;
    private String nickname;
    private String profileImgUrl;
    private String statusCd;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }
}
