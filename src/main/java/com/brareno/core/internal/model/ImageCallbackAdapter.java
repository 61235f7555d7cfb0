/*
 * Lets a caller override only the image-load events it needs; every event left alone does nothing.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * ImageCallback with empty methods.
 */
public class ImageCallbackAdapter implements ImageCallback {

    @Override
    public void onPrepare() {
    }

    @Override
    public void onLoad(Bitmap bitmap) {
    }

    @Override
    public void onError(Throwable t) {
    }
}
