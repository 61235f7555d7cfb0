/*
 * Does the HTTP exchange for plain API calls. sendAndRecv sets the method, writes a POST body
 * through writeBody, then reads the answer through readAnswer, which MultiPartRequestHandler also
 * uses. The connection must not be connected yet, because its method and body are set here.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the parameters as a form (the query string already holds a GET's) and returns the
 * answer's text. A status other than 200 is a RequestFailException and a timeout a
 * TimeoutException.
 */
public class BasicRequestHandler implements PPHandler<String> {

    protected final String method;
    protected final ApiAuthType authType;

    public BasicRequestHandler(String method, ApiAuthType authType) {
        this.method = method;
        this.authType = authType;
    }

    @Override
    public String sendAndRecv(HttpURLConnection uc, Map<String, Object> params) throws Throwable {
        // SocketTimeoutException is an IOException, so its catch must come first, or timeouts
        // would surface as RequestFailException.
        try {
            uc.setRequestMethod(method);
            // Only a POST carries a body; for a GET the params map is not written here.
            if (HttpMethod.POST.name().equals(method)) {
                uc.setDoOutput(true);
                writeBody(uc, params);
            }
            return readAnswer(uc);
        } catch (SocketTimeoutException e) {
            throw new TimeoutException("timeout: " + uc.getURL(), e);
        } catch (IOException e) {
            throw new RequestFailException("request failed: " + uc.getURL(), e);
        }
    }

    protected void writeBody(HttpURLConnection uc, Map<String, Object> params) throws Exception {
        // The caller's Content-Type chooses the encoding. Exactly application/json sends the map
        // as a JSON object; anything else, or none, sends a form and replaces the header.
        boolean json = "application/json".equals(uc.getRequestProperty("Content-Type"));
        String body;
        if (json) {
            body = Util.getGson().toJson(params);
        } else {
            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded in UTF-8, and a null value becomes empty: {q: "a
                // b", n: null} gives q=a+b&n=.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), "UTF-8"));
            }
            body = sb.toString();
        }
        // The stream is closed even when the write fails.
        OutputStream out = uc.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            Util.closeQuietly(out);
        }
    }

    static String readAnswer(HttpURLConnection uc) throws Exception {
        int status = uc.getResponseCode();
        // Below 400 the text comes from the input stream, otherwise from the error stream; that
        // stream can be null, and then the text stays empty.
        InputStream in = status < 400 ? uc.getInputStream() : uc.getErrorStream();
        String text = "";
        if (in != null) {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                text = buf.toString("UTF-8");
            } finally {
                Util.closeQuietly(in);
            }
        }
        // Any status but 200, even another 2xx, becomes a RequestFailException carrying the status
        // and the text that was read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new RequestFailException(status, text);
        }
        return text;
    }
}
