package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * The application's resources, kept from PPImpl's initialize for screens that start before any
 * context of their own is at hand.
 */
public class ResourceUtil {

    private static Resources resources;

    public static void init(Context ctx) {
        resources = ctx.getApplicationContext().getResources();
    }

    /** Null until init ran. */
    public static Resources getResource() {
        return resources;
    }
}
