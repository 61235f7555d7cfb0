package com.brareno.core.internal.request;

/**
 * The two request methods; name() is the string given to setRequestMethod.
 */
public enum HttpMethod {
    GET, POST
}
