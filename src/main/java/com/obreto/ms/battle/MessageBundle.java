/*
 * Reads strings from the com.obreto.ms.kr.messages resource bundle, which is loaded once with the
 * class; a missing key returns the key wrapped in exclamation marks, such as !title!.
 */
package com.obreto.ms.battle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle {
    private static final String BUNDLE_NAME = "com.obreto.ms.kr.messages";
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.obreto.ms.kr.messages");

    private MessageBundle() {
    }

    public static String getMessage(String key) {
        String message = null;
        try {
            message = bundle.getString(key);
        } catch (MissingResourceException e) {
            message = "!" + key + '!';
        }
        return message;
    }
}
