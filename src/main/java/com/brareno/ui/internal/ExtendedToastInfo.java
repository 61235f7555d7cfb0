package com.brareno.ui.internal;

/**
 * A toast with an icon: the drawable shown first, the text, and the image URL that replaces the
 * icon once loaded (null for none).
 */
public class ExtendedToastInfo {

    public final int imgRes;
    public final String msg;
    public final String imgUrl;
    public final boolean longDuration;

    public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean longDuration) {
        this.imgRes = imgRes;
        this.msg = msg;
        this.imgUrl = imgUrl;
        this.longDuration = longDuration;
    }
}
