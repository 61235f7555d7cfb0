/*
 * Turns a path that the game names into a request, sent over HTTPS with the basic form handler.
 * handleResponse unwraps the result_code/payload envelope by hand instead of through a typed
 * JsonResult, so a payload of any shape passes back as JSON text.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A call to a path that the game names itself (PP.request). The answer's envelope is checked
 * like any API answer and its payload returned as JSON text ("null" when there is none).
 */
public class CustomUrlRequest implements UrlRequest<String, String> {

    private final String path;
    private final HttpMethod method;
    private final ApiAuthType authType;

    public CustomUrlRequest(String path, HttpMethod method, ApiAuthType authType) {
        this.path = path;
        this.method = method;
        this.authType = authType;
    }

    @Override
    public String getRawUrl() {
        return path;
    }

    @Override
    public RequestScheme getScheme() {
        // Always HTTPS, whatever the path.
        return RequestScheme.HTTPS;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public ApiAuthType getAuthType() {
        return authType;
    }

    @Override
    public boolean isExternalRequest() {
        return false;
    }

    @Override
    public boolean isStaticRequest() {
        return false;
    }

    @Override
    public PPHandler<String> getRequestHandler() {
        return new BasicRequestHandler(method.name(), authType);
    }

    @Override
    public String handleResponse(String body) throws Exception {
        // The body must be a JSON object; other text makes the parser or getAsJsonObject throw.
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        JsonElement code = json.get("result_code");
        // A missing result_code counts as an error too; the whole object is read as an untyped
        // JsonResult, so processError gets the code and the message.
        if (code == null || !ErrorCode.API_OK.code.equals(code.getAsString())) {
            return RequestHelper.processError(Util.getGson().fromJson(json, com.brareno.core.internal.request.dto.JsonResult.class));
        }
        JsonElement payload = json.get("payload");
        // Returns the payload's JSON text, for example {"a":1}; an absent payload and a JSON null
        // payload both give "null".
        return payload == null ? "null" : payload.toString();
    }
}
