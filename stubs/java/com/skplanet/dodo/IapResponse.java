package com.skplanet.dodo;

import java.nio.charset.Charset;

/**
 * STAND-IN (see IapPlugin): the plug-in's answer, a JSON text.
 */
public class IapResponse {

    private final byte[] content;

    public IapResponse(String content) {
        this.content = content.getBytes(Charset.forName("UTF-8"));
    }

    public int getContentLength() {
        return content.length;
    }

    public String getContentToString() {
        return new String(content, Charset.forName("UTF-8"));
    }
}
