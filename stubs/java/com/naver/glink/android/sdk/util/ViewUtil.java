// Part of the cafe SDK replacement (see Glink): layout helpers.
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class ViewUtil {

    /** Adds RelativeLayout rules (verbs such as RelativeLayout.ALIGN_PARENT_TOP) to the view. */
    public static void addRules(View view, List<Integer> verbs) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (int verb : verbs) {
            params.addRule(verb);
        }
        view.setLayoutParams(params);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
