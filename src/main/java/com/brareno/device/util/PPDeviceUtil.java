package com.brareno.device.util;

import java.util.Locale;

/**
 * Facts about the device that the SDK's web pages are given.
 */
public class PPDeviceUtil {

    /** The device language, e.g. "ko" or "en". */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
