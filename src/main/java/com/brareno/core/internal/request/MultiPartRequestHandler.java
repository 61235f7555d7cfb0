/*
 * Writes every parameter as one multipart/form-data part, then reads the answer through
 * BasicRequestHandler.readAnswer, so the status rule matches the plain handler. A timeout becomes
 * a TimeoutException and any other I/O failure a RequestFailException, including a charset the
 * platform does not support.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Sends the parameters as multipart/form-data: a File value becomes a file part, any other value
 * a text part in the given charset.
 */
public class MultiPartRequestHandler implements PPHandler<String> {

    /**
     * Each part opens with two dashes and this text, and the body ends with the same text followed
     * by two more dashes.
     */
    private static final String BOUNDARY = "----pplus-multipart-boundary";

    private final String charset;
    private final String method;
    private final ApiAuthType authType;

    public MultiPartRequestHandler(String charset, String method, ApiAuthType authType) {
        this.charset = charset;
        this.method = method;
        this.authType = authType;
    }

    @Override
    public String sendAndRecv(HttpURLConnection uc, Map<String, Object> params) throws Throwable {
        try {
            uc.setRequestMethod(method);
            // A body is written whatever the method.
            uc.setDoOutput(true);
            // Replaces any Content-Type set earlier, so the header names the same boundary that is
            // written below.
            uc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = uc.getOutputStream();
            try {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\n").getBytes(charset));
                    // A File value is streamed in 4096-byte chunks under its file name, with type
                    // application/octet-stream.
                    if (e.getValue() instanceof File) {
                        File f = (File) e.getValue();
                        out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                                + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                        InputStream in = new FileInputStream(f);
                        try {
                            byte[] b = new byte[4096];
                            int n;
                            while ((n = in.read(b)) > 0) {
                                out.write(b, 0, n);
                            }
                        } finally {
                            Util.closeQuietly(in);
                        }
                    } else {
                        // Other values are written as text in the charset, and null becomes empty:
                        // {n: "a"} gives the header name="n", a blank line, then a.
                        out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                                + (e.getValue() == null ? "" : e.getValue().toString())).getBytes(charset));
                    }
                    // Each part ends with CRLF before the next boundary line.
                    out.write("\r\n".getBytes(charset));
                }
                // The closing boundary with its trailing dashes ends the body.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
            } finally {
                // Closed before the answer is read, and even when reading a file fails.
                Util.closeQuietly(out);
            }
            return BasicRequestHandler.readAnswer(uc);
        } catch (SocketTimeoutException e) {
            throw new TimeoutException("timeout: " + uc.getURL(), e);
        } catch (IOException e) {
            throw new RequestFailException("request failed: " + uc.getURL(), e);
        }
    }
}
