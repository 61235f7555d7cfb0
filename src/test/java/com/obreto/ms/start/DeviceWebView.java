package com.obreto.ms.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web view also keeps the page of a postUrl (Robolectric's keeps only loadUrl), so
 * that the device can show the page's links and follow one (Device.click). Set for every test in
 * robolectric.properties, so that all tests share one sandbox.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    byte[] postData;
    /** The page that the device fetched for the last URL, by the links' texts and ids. */
    String fetchedUrl;
    java.util.Map<String, String> links = new java.util.HashMap<>();

    @Override
    @Implementation
    protected void loadUrl(String url) {
        postData = null;
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        super.loadUrl(url);
        postData = data;
    }
}
