package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Answer of an image load by ImageGetter, delivered on the main thread.
 */
public interface ImageCallback {

    void onPrepare();

    void onLoad(Bitmap bitmap);

    void onError(Throwable t);
}
