// Part of the cafe SDK replacement (see Glink): back-stack helper.
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentStackUtil {

    /** Pops the named entry and every entry above it; nothing once the activity is finishing. */
    public static void popBackStack(Activity activity, FragmentManager fragmentManager, String name) {
        if (activity != null && !activity.isFinishing() && fragmentManager != null) {
            fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
