package com.brareno.core.model;

import java.util.List;

/**
 * The maintenance (inspection) state that the static host publishes: whether it is open, the
 * notice page, and the app ids it spares or does not close.
 */
public class Inspection {

    private YN openYn;
    private String notiUrl;
    private List<String> disableApps;
    private List<String> nonKillApps;

    public YN getOpenYn() {
        return openYn;
    }

    public String getNotiUrl() {
        return notiUrl;
    }

    public Inspection() {
    }

    /** An inspection state with no apps listed; 0 means no inspection is open. */
    public Inspection(int open) {
        this.openYn = open == 0 ? YN.N : YN.Y;
    }

    /** True when the inspection does not apply to this app id. */
    public boolean isDisableApps(String appId) {
        return disableApps != null && disableApps.contains(appId);
    }

    /** True when the inspection screen must not close this app. */
    public boolean isNonKillApps(String appId) {
        return nonKillApps != null && nonKillApps.contains(appId);
    }
}
