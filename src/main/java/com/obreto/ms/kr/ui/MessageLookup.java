/*
 * Serves localized strings from one resource bundle, which the static initializer loads once for
 * the default locale; the private constructor leaves lookup as the only entry point.
 */
package com.obreto.ms.kr.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 메시지 로컬라이징 유틸리티.
 *
 * 키로 locale별 메시지를 조회한다. 없는 키는 "!키!" 형태로 돌려준다.
 */
public class MessageLookup
{
    private static final String BUNDLE_NAME = "com.obreto.ms.kr.menu.messages";
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private MessageLookup()
    {
    }

    public static String lookup(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // Because key is a String, '!' + key joins text rather than adding character codes.
            return '!' + key + '!';
        }
    }
}
