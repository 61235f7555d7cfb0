package com.brareno.core.model;

import java.util.ArrayList;

/**
 * What a member merge needs: the temporary token, whether adult authentication is required, and
 * the publisher ids already bound to the member.
 */
public class AuthInfo implements java.io.Serializable {

    private String token;
    private boolean requireAdultAuth;
    private ArrayList<String> pmangidList;
    private boolean pmangidLimit;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setPmangidList(ArrayList<String> pmangidList) {
        this.pmangidList = pmangidList;
    }

    public void setPmangidLimit(boolean pmangidLimit) {
        this.pmangidLimit = pmangidLimit;
    }

    /** The publisher ids joined by commas, or "" when there are none. */
    public String getPmangidListStr() {
        return pmangidList == null ? "" : android.text.TextUtils.join(",", pmangidList);
    }
}
