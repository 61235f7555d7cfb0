// Stand-in for the Wellbia Xigncode anti-cheat client (not served by any registry). It checks
// nothing. The setting xigncode (system property) chooses what it reports: "ok" (default),
// "initfail" (initialize returns an error code) or "hack" (a hack is reported on the main thread
// after initialize).
package com.wellbia.xigncode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XigncodeClient {
    public static final int INIT_FAILED = 0xE0010001;
    public static final int HACK_DETECTED = 0xE0010002;

    private static final XigncodeClient instance = new XigncodeClient();

    /** What the game asked for, in order: initialize, onPause, onResume, cleanup. */
    public final java.util.List<String> calls = new java.util.ArrayList<>();

    public static XigncodeClient getInstance() {
        return instance;
    }

    public int initialize(Activity activity, String license, String param, final XigncodeClientSystem.Callback callback) {
        calls.add("initialize");
        String setting = System.getProperty("xigncode", "ok");
        if (setting.equals("initfail")) {
            return INIT_FAILED;
        }
        if (setting.equals("hack")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.OnHackDetected(HACK_DETECTED, "stand-in reported a hack");
                }
            });
        }
        return 0;
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void cleanup() {
        calls.add("cleanup");
    }
}
