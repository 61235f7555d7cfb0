/*
 * Input filter that strips every white-space character from typed or pasted text.
 */
package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops white space from what is typed or pasted.
 */
public class NonSpaceInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        // Null keeps the edit as typed; pasting "a b" (3 characters) yields "ab", length 2, so
        // "ab" replaces it.
        return sb.length() == end - start ? null : sb.toString();
    }
}
