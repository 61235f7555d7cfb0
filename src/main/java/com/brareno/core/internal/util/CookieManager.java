package com.brareno.core.internal.util;

import android.content.Context;

/**
 * Sets a cookie for the SDK's web pages in the WebView cookie store.
 */
public class CookieManager {

    public static void setCookieValue(Context ctx, String url, String cookie) {
        android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(url, cookie);
    }
}
