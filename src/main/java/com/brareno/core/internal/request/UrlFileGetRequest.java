/*
 * Describes a GET of a full URL that carries no authentication and no device_cd/local_cd
 * parameters, and supplies the handler that streams the answer body into a temporary file under
 * Cache.getTmpDir(). The handler builds the UrlFile itself, so handleResponse passes it through
 * unchanged. On success the temp file stays on disk for whoever takes the UrlFile; a failure while
 * copying deletes it.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads the file at a full URL into a temporary file.
 */
public class UrlFileGetRequest implements UrlRequest<UrlFile, UrlFile> {

    private final String url;

    public UrlFileGetRequest(String url) {
        this.url = url;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    @Override
    public RequestScheme getScheme() {
        return url.startsWith("https") ? RequestScheme.HTTPS : RequestScheme.HTTP;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public ApiAuthType getAuthType() {
        return ApiAuthType.NO_AUTH;
    }

    @Override
    public boolean isExternalRequest() {
        return true;
    }

    @Override
    public boolean isStaticRequest() {
        return false;
    }

    @Override
    public PPHandler<UrlFile> getRequestHandler() {
        return new PPHandler<UrlFile>() {
            @Override
            public UrlFile sendAndRecv(HttpURLConnection uc, Map<String, Object> params) throws Throwable {
                // Any status but 200, including other 2xx codes, ends the call with a
                // RequestFailException before a temp file is made.
                int status = uc.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new com.brareno.core.exception.RequestFailException(status, url);
                }
                File tmp = File.createTempFile("img", ".tmp", Cache.getTmpDir());
                InputStream in = uc.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                // Set only after the loop reaches the end of the stream, so the finally block
                // removes a partly written file when reading or writing throws.
                boolean done = false;
                try {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        out.write(b, 0, n);
                    }
                    done = true;
                } finally {
                    Util.closeQuietly(in);
                    Util.closeQuietly(out);
                    if (!done) {
                        tmp.delete();
                    }
                }
                return new UrlFile(url, tmp);
            }
        };
    }

    @Override
    public UrlFile handleResponse(UrlFile response) {
        return response;
    }
}
