package com.obreto.ms.kr.network;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's own text, reached by key ("MakeQueue.3", "NR_LoginProcess.42", ...). The text is
 * hidden from a reader and stays hidden: a lookup answers its key, and the stand-in server speaks
 * in those keys. Only the keys whose value a caller parses (a charset, an HTTP method, a number, a
 * path separator, an empty prefix) have a value, in string_values.properties beside this class.
 */
public class StringTable {
    static final Properties values = new Properties();

    static {
        try (InputStream in = StringTable.class.getResourceAsStream("string_values.properties")) {
            if (in != null) {
                values.load(in);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    public static String get(String key) {
        return values.getProperty(key, key);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String lookup(String key) {
        return get(key);
    }
}
