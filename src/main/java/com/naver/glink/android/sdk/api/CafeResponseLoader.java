/*
 * Keeps the last good cafe response in memory and announces every load result on the event bus as
 * a LoadedEvent. load answers at once from the cached response when its cafeId matches the
 * configured one. Otherwise it starts a request, unless one is already running. The listener
 * caches only responses without an error, posts the result either way and clears the pending slot
 * so a later load can try again.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.util.BusProvider;

public class CafeResponseLoader {
    /**
     * Non-null only while a cafe request runs, so repeated load calls share one request instead of
     * queuing duplicates.
     */
    static Request<Responses.CafeResponse> pendingRequest;
    static Responses.CafeResponse cafeResponse;

    public static void load(Activity activity) {
        if (cafeResponse != null && cafeResponse.cafeId == GlinkConfig.getInstance().cafeId) {
            BusProvider.getInstance().post(new LoadedEvent(cafeResponse, null));
        } else if (pendingRequest == null || pendingRequest.isCanceled()) {
            pendingRequest = Requests.cafeRequest();
            pendingRequest.execute(activity, new RequestListener<Responses.CafeResponse>() {
                @Override
                public void onFinally(Responses.CafeResponse response, VolleyError error) {
                    super.onFinally(response, error);
                    if (response != null && response.getError() == null) {
                        cafeResponse = response;
                    }
                    BusProvider.getInstance().post(new LoadedEvent(response, error));
                    pendingRequest = null;
                }
            });
        }
    }


    /**
     * Either field may be null; a response can still carry its own error through getError while
     * error is null.
     */
    public static class LoadedEvent {
        public final Responses.CafeResponse cafeResponse;
        public final VolleyError error;

        LoadedEvent(Responses.CafeResponse cafeResponse, VolleyError error) {
            this.cafeResponse = cafeResponse;
            this.error = error;
        }
    }
}
