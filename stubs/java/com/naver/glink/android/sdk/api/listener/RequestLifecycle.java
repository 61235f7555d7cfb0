// Part of the cafe SDK replacement (see Glink): called before a cafe request runs and with its
// outcome (an answer, or a network error).
package com.naver.glink.android.sdk.api.listener;

import android.app.Activity;

import com.android.volley.VolleyError;

public abstract class RequestLifecycle<T> {
    public void onExecuteBefore(Activity activity) {
    }

    public abstract void onExecuteFinish(T response, VolleyError error);
}
