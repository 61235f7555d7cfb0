// Part of the cafe SDK replacement (see Glink): a request lifecycle that only needs the outcome.
package com.naver.glink.android.sdk.api.listener;

import com.android.volley.VolleyError;

public abstract class RequestListener<T> extends RequestLifecycle<T> {
    @Override
    public void onExecuteFinish(T response, VolleyError error) {
        onFinally(response, error);
    }

    public void onFinally(T response, VolleyError error) {
    }
}
