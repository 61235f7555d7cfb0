package com.obreto.ms.kr.network;

/**
 * The touch range that the guild rank reply sets (ResponseHandler.onGuildRankUpdate): its lower
 * and upper bound.
 */
public class InputConfig {
    public static int touchMin;
    public static int touchMax;

    public static void setTouchRange(int min, int max) {
        touchMin = min;
        touchMax = max;
    }
}
