package com.brareno.core.internal.request.dto;

import java.io.File;

/** A downloaded file: its URL and the temporary file that holds it. */
public class UrlFile {

    private final String url;
    private final File tempFile;

    public UrlFile(String url, File tempFile) {
        this.url = url;
        this.tempFile = tempFile;
    }

    public String getUrl() {
        return url;
    }

    public File getTempFile() {
        return tempFile;
    }
}
