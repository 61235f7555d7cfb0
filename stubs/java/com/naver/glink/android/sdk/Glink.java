// Small working replacement for the Naver cafe SDK (com.naver.glink, not served by any registry):
// opens the cafe (TabsFragment in GlinkActivity) at a tab or an article, and closes it.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.api.Request;
import com.naver.glink.android.sdk.ui.TabsFragment;

import java.lang.ref.WeakReference;

public class Glink {
    static WeakReference<Activity> cafeActivity;

    public static void startArticle(Activity activity, int articleId) {
        start(activity, new StartTo(TabsFragment.Tab.Type.HOME, -1, articleId));
    }

    public static void startNotice(Activity activity) {
        start(activity, new StartTo(TabsFragment.Tab.Type.NOTICE, -1, -1));
    }

    private static void start(Activity activity, StartTo startTo) {
        activity.startActivity(new Intent(activity, GlinkActivity.class).putExtra(GlinkActivity.EXTRA_START_TO, startTo));
    }

    /** Cancels the cafe's requests, removes its screens and closes it, back to the game. */
    public static void stop(Activity activity) {
        Request.cancelAllRequests(activity);
        Activity cafe = activity instanceof GlinkActivity ? activity : cafeActivity != null ? cafeActivity.get() : null;
        if (cafe != null) {
            TabsFragment.removeAllFragments(cafe.getFragmentManager());
            cafe.finish();
        }
        cafeActivity = null;
    }
}
