/*
 * Holds a login answer; with private fields, no setters and no constructor arguments, its values
 * arrive by reflection when the answer is parsed, as the Gson reader used by the requests does.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;
import com.brareno.core.model.YN;

/**
 * The login answer: the access token, the member and the adult-authentication flags.
 */
public class LoginResult {

    private String accessToken;
    private Member member;
    /**
     * Plain booleans, unlike adultAuthYn, reqYn and ciYn, which are YN flags.
     */
    private boolean requireAdultAuth;
    private boolean expireAdultAuth;
    private YN adultAuthYn;
    private YN reqYn;
    private YN ciYn;

    public String getAccessToken() {
        return accessToken;
    }

    public Member getMember() {
        return member;
    }

    public boolean getRequireAdultAuth() {
        return requireAdultAuth;
    }

    public boolean getExpireAdultAuth() {
        return expireAdultAuth;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public YN getReqYn() {
        return reqYn;
    }

    public YN getCiYn() {
        return ciYn;
    }
}
