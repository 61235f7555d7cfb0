package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * Whether this device was used for the app before, whether its IMEI is known and whether
 * anonymous signup is allowed.
 */
public class DeviceUsed {

    private YN used;
    private YN imeiUsed;
    private YN allowAnonymousRegister;

    public YN getUsed() {
        return used;
    }

    public YN getImeiUsed() {
        return imeiUsed;
    }

    public YN getAllowAnonymousRegister() {
        return allowAnonymousRegister;
    }
}
