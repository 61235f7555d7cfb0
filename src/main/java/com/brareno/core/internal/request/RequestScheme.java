package com.brareno.core.internal.request;

/** URL scheme of a request with its default port. */
public enum RequestScheme {
    HTTP(80), HTTPS(443);

    public final int port;

    RequestScheme(int port) {
        this.port = port;
    }
}
