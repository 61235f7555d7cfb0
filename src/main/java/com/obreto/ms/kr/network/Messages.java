package com.obreto.ms.kr.network;

/**
 * The same key lookup as {@link StringTable}, under the name {@link NetworkConstants} uses.
 */
public class Messages {
    public static String getString(String key) {
        return StringTable.get(key);
    }
}
