package com.brareno.core.internal.model;

import java.util.Date;

/**
 * A game of the publisher that a member has played.
 */
public class App {

    private long appId;
    private String appName;
    private String iconUrl;
    private Date lastPlayDt;

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Date getLastPlayDt() {
        return lastPlayDt;
    }
}
