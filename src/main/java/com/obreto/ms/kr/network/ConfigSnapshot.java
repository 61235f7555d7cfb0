/*
 * Holds one set of configuration values as package-visible fields plus a map of extra named
 * values, and can copy one set over another.
 */
package com.obreto.ms.kr.network;

import java.util.HashMap;
import java.util.Map;

public class ConfigSnapshot {
    String key;
    Map<String, Object> extras = new HashMap<>();
    int type;
    int count;
    int rank;
    int slot;
    boolean enabled;
    boolean flagged;
    int level;
    int mode;
    String label;
    int limit;
    int priority;
    long timestamp;
    String note;
    /** Text that the facility requests (type 8000x) keep with them. */
    String body;

    /**
     * Overwrites every field of target with the one from source; target's own extras map is
     * cleared and refilled, not replaced, so the two maps stay separate objects while the values
     * in them are shared.
     */
    static void copyFrom(ConfigSnapshot source, ConfigSnapshot target) {
        target.key = source.key;
        target.extras.clear();
        target.extras.putAll(source.extras);
        target.type = source.type;
        target.count = source.count;
        target.rank = source.rank;
        target.slot = source.slot;
        target.enabled = source.enabled;
        target.flagged = source.flagged;
        target.level = source.level;
        target.mode = source.mode;
        target.label = source.label;
        target.limit = source.limit;
        target.priority = source.priority;
        target.timestamp = source.timestamp;
        target.note = source.note;
        target.body = source.body;
    }
}
