package com.brareno.core.internal.model;

/**
 * The app as /apps/{app_id} describes it; gms marks a global (Google) service app.
 */
public class AppInfo {

    private long appId;
    private String appName;
    private boolean gms;

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isGms() {
        return gms;
    }
}
