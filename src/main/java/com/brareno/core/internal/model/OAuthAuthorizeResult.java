package com.brareno.core.internal.model;

/**
 * Answer of the SNS OAuth authorization: the code that logs the account in.
 */
public class OAuthAuthorizeResult {

    private String code;

    public String getCode() {
        return code;
    }
}
