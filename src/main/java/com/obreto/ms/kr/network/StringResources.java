package com.obreto.ms.kr.network;

/**
 * The same key lookup as {@link StringTable}, under the name the CDN and some handlers use.
 */
public class StringResources {
    public static String get(String key) {
        return StringTable.get(key);
    }

    public static String getString(String key) {
        return StringTable.get(key);
    }
}
