// Part of the cafe SDK replacement (see Glink): the error in a cafe API answer. Code 401 means the
// Naver login is missing or no longer accepted.
package com.naver.glink.android.sdk.api;

public class GlinkError {
    public static final int AUTHENTICATION_ERROR = 401;

    public int code;
    public String message;

    public boolean isAuthenticationError() {
        return code == AUTHENTICATION_ERROR;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
