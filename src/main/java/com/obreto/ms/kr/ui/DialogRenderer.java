package com.obreto.ms.kr.ui;

/** State of the reward dialog that server replies open over the menus. */
public class DialogRenderer {
    public static boolean animating2;
    public static boolean debugMode;
    public static int badgeIndex;
    public static boolean dialogOpen;
    public static int activeIndex;
    public static int pendingRequest;
    public static boolean isPaused;
    public static boolean enabled;
}
