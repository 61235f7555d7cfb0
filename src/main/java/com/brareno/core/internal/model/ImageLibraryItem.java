package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * A picture that the user took or picked for the profile image.
 */
public class ImageLibraryItem {

    private final Bitmap bitmap;

    public ImageLibraryItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
