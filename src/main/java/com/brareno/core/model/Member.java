package com.brareno.core.model;

/**
 * A signed-in member as the login answer gives it (member_id, nickname, email, reg_path,
 * anonymous_yn, profile_img_url, feeling).
 */
public class Member implements java.io.Serializable {

    private long memberId;
    private String nickname;
    private String email;
    private String regPath;
    private YN anonymousYn;
    private String profileImgUrl;
    private String feeling;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getRegPath() {
        return regPath;
    }

    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public boolean isAnonymous() {
        return anonymousYn == YN.Y;
    }

    /** Only a guest can be converted (merged) into an account. */
    public boolean canConvert() {
        return isAnonymous();
    }

    /** A member of the publisher's own id: no guest, and no SNS path (as the dashboard tells them). */
    public boolean isMember() {
        return !isAnonymous() && (regPath == null || regPath.length() == 0);
    }
}
