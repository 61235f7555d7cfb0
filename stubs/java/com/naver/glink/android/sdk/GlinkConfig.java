// Part of the cafe SDK replacement (see Glink): the cafe's settings, read from system properties
// (see the README): glink.host (the cafe API host, e.g. the stand-in cafe server), glink.cafe.id,
// glink.client.id and glink.client.secret; and the tab bar's size.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.util.ViewUtil;

public class GlinkConfig {

    public static class Hosts {
        public String apiHost;
        public String glinkPrefixedHost;
    }

    public static class LayoutConfig {
        public final int tabWidth;
        public final int tabHeight;

        LayoutConfig(int tabWidth, int tabHeight) {
            this.tabWidth = tabWidth;
            this.tabHeight = tabHeight;
        }

        public void resizeView(Activity activity, View view, int widthDp, int heightDp) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewUtil.dpToPx(widthDp, activity);
            params.height = ViewUtil.dpToPx(heightDp, activity);
            view.setLayoutParams(params);
        }
    }

    private static GlinkConfig instance;

    public int cafeId;
    public String clientId;
    public String clientSecret;
    public final Hosts hosts = new Hosts();

    public static synchronized GlinkConfig getInstance() {
        if (instance == null) {
            instance = new GlinkConfig();
            instance.cafeId = Integer.getInteger("glink.cafe.id", 1);
            instance.clientId = System.getProperty("glink.client.id", "");
            instance.clientSecret = System.getProperty("glink.client.secret", "");
            instance.hosts.apiHost = System.getProperty("glink.host");
            instance.hosts.glinkPrefixedHost = System.getProperty("glink.host");
        }
        return instance;
    }

    public boolean isApiHost(String host) {
        return host != null && host.equals(hosts.apiHost);
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static LayoutConfig getLayoutConfig() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return new LayoutConfig((int) (64 * density), (int) (56 * density));
    }
}
