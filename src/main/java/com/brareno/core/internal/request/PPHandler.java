package com.brareno.core.internal.request;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends the parameters over an opened connection and reads the whole answer before returning.
 */
public interface PPHandler<Response> {

    Response sendAndRecv(HttpURLConnection uc, Map<String, Object> params) throws Throwable;
}
