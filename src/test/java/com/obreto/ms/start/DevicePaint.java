package com.obreto.ms.start;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The device's paint measures text as a font of its size does, 0.6 of the size a character
 * (Robolectric's measures one pixel a character, so a line drawn with a negative letter spacing
 * came out of negative width). Set for every test in robolectric.properties.
 */
@Implements(Paint.class)
public class DevicePaint extends ShadowPaint {
    @RealObject
    Paint paint;

    @Override
    @Implementation
    protected float measureText(String text) {
        return measureText(text, 0, text.length());
    }

    @Override
    @Implementation
    protected float measureText(String text, int start, int end) {
        return (end - start) * paint.getTextSize() * 0.6f;
    }

    @Override
    @Implementation
    protected float measureText(CharSequence text, int start, int end) {
        return (end - start) * paint.getTextSize() * 0.6f;
    }

    @Override
    @Implementation
    protected float measureText(char[] text, int index, int count) {
        return count * paint.getTextSize() * 0.6f;
    }
}
