// Part of the cafe SDK replacement (see Glink): a cafe API answer; error is set when the server
// refused the request.
package com.naver.glink.android.sdk.api;

public class Response {
    public GlinkError error;

    public GlinkError getError() {
        return error;
    }
}
