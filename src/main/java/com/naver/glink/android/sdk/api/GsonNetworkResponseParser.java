/*
 * Turns a raw Volley network response into a typed object by decoding the body with the charset
 * named in its headers and mapping the JSON text with Gson. parseNetworkResponse pairs the parsed
 * object with cache headers read from the same response, and it turns any failure into a Volley
 * error response. getContentTypes declares the two JSON media types this parser handles.
 */
package com.naver.glink.android.sdk.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.http.ContentTypes;
import com.navercorp.volleyextensions.volleyer.response.parser.TypedNetworkResponseParser;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.UnsupportedEncodingException;

public class GsonNetworkResponseParser implements TypedNetworkResponseParser {

    /**
     * A new Gson instance is built for each call; a body Gson cannot map throws, and
     * parseNetworkResponse turns that into an error response.
     */
    public static <T> T parseBodyString(String body, Class<T> klass) {
        return new Gson().fromJson(body, klass);
    }

    protected final String getBodyString(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
    }

    @Override
    public <T> com.android.volley.Response<T> parseNetworkResponse(NetworkResponse networkResponse, Class<T> klass) {
        Assert.notNull(networkResponse, "Response");
        Assert.notNull(klass, "Class token");
        try {
            String body = getBodyString(networkResponse);
            T parsed = parseBodyString(body, klass);
            return com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            // getBodyString rethrows an unsupported charset without declaring it
            if (e instanceof UnsupportedEncodingException) {
                // An UnsupportedEncodingException slipped through by rethrow becomes a ParseError;
                // any other failure, such as a JSON syntax error, becomes a plain VolleyError.
                return com.android.volley.Response.error(new ParseError(e));
            }
            return com.android.volley.Response.error(new VolleyError(e));
        }
    }

    @Override
    public ContentTypes getContentTypes() {
        return new ContentTypes(ContentType.CONTENT_TYPE_APPLICATION_JSON,
                ContentType.CONTENT_TYPE_TEXT_JSON);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
