package com.brareno.core.internal.util;

import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;

/**
 * The SDK's log. Debug and info lines appear only at log level DEBUG (or in forced debug mode);
 * warnings and errors always.
 */
public class PPLog {

    private static final String TAG = "pplus";

    /** True when the "pplus" tag is set to VERBOSE on the device (setprop log.tag.pplus VERBOSE). */
    public static boolean checkForcedDebugMode() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    private static boolean debug() {
        return PPCore.isLoggable(LogLevel.DEBUG) || checkForcedDebugMode();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        e(TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void printStackTrace(Throwable t) {
        Log.w(TAG, "exception", t);
    }
}
