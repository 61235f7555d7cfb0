package com.obreto.ms.kr.ui;

/** The mail and popup lists' scroll step under the names those screens use (LevelUtils.stepSpring). */
public class ScrollHelper {
    public static void step(float[] scroll) {
        LevelUtils.stepSpring(scroll);
    }

    public static void updateScroll(float[] scroll) {
        LevelUtils.stepSpring(scroll);
    }
}
