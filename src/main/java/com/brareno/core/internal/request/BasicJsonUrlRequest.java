package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;

/**
 * A platform API call whose answer is a JsonResult envelope. The payload of an API_OK answer is
 * the result; any other result code is thrown by RequestHelper.processError.
 */
public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {

    final RequestScheme scheme;
    final HttpMethod method;
    final String path;
    /** The JsonResult&lt;T&gt; type that the answer is read as. */
    final Type type;
    final ApiAuthType authType;
    /** A static file on the static host: no default parameters are added. */
    final boolean external;

    public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String path, Type type, ApiAuthType authType) {
        this(scheme, method, path, type, authType, false);
    }

    public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String path, Type type, ApiAuthType authType, boolean external) {
        this.scheme = scheme;
        this.method = method;
        this.path = path;
        this.type = type;
        this.authType = authType;
        this.external = external;
    }

    @Override
    public String getRawUrl() {
        return path;
    }

    @Override
    public RequestScheme getScheme() {
        return scheme;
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
        return external;
    }

    @Override
    public boolean isStaticRequest() {
        return external;
    }

    @Override
    public PPHandler<String> getRequestHandler() {
        return new BasicRequestHandler(method.name(), authType);
    }

    @Override
    public T handleResponse(String body) throws Exception {
        JsonResult<T> result = Util.getGson().fromJson(body, type);
        if (result == null || !ErrorCode.API_OK.code.equals(result.getResultCode())) {
            return RequestHelper.processError(result);
        }
        return result.getPayload();
    }

    @Override
    public String toString() {
        return method + " " + path;
    }
}
