/*
 * Shows a loaded bitmap in the given profile ImageView and then shows the prepared toast. Both are
 * supplied at construction and used without null checks.
 */
package com.brareno.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.brareno.core.internal.model.ImageCallbackAdapter;

class PPImplProfileImageCallback extends ImageCallbackAdapter {
    final PPImpl ppImpl;
    final ImageView profile;
    final Toast toast;

    PPImplProfileImageCallback(PPImpl ppImpl, ImageView profile, Toast toast) {
        this.ppImpl = ppImpl;
        this.profile = profile;
        this.toast = toast;
    }

    @Override
    public void onLoad(Bitmap bitmap) {
    	profile.setImageBitmap(bitmap);
    	toast.show();
    }
}
