package com.brareno.core.internal.request.dto;

/**
 * How a request authenticates: the app's id and secret headers, the member's access token, or
 * nothing.
 */
public enum ApiAuthType {
    APP_AUTH, TOKEN_AUTH, NO_AUTH
}
