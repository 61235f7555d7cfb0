// Stand-in for the IGAWorks analytics SDK (not served by any registry): it sends nothing and keeps
// the events in a log. The setting igaw.deferredlink (system property, unset by default) is the
// deferred deep link that setDeferredLinkListener hands on, on the main thread.
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IgawCommon {

    public interface DeferredLinkListener {
        void onReceiveDeeplink(String link);
    }

    /** Every event the game reported, in order (IgawAdbrix's too). */
    public static final List<String> events = new ArrayList<>();

    public static void log(String event) {
        events.add(event);
        Log.i("IgawCommon", event);
    }

    public static void startApplication(Context context) {
        log("startApplication");
    }

    public static void startSession(Activity activity) {
        log("startSession");
    }

    public static void endSession() {
        log("endSession");
    }

    public static void setDeferredLinkListener(Context context, final DeferredLinkListener listener) {
        final String link = System.getProperty("igaw.deferredlink");
        if (link != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveDeeplink(link);
                }
            });
        }
    }
}
