package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

/**
 * One kind of server call: where it goes, how it authenticates, which handler exchanges it and
 * how the handler's Response becomes the Result.
 */
public interface UrlRequest<Result, Response> {

    String getRawUrl();

    RequestScheme getScheme();

    HttpMethod getMethod();

    ApiAuthType getAuthType();

    /** True for a call that gets no device_cd/local_cd parameters. */
    boolean isExternalRequest();

    /** True for a file served from the static host. */
    boolean isStaticRequest();

    PPHandler<Response> getRequestHandler();

    Result handleResponse(Response response) throws Exception;
}
