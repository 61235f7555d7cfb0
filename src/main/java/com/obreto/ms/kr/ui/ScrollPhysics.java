package com.obreto.ms.kr.ui;

/** The war lists' scroll step under the name WarView uses (LevelUtils.stepSpring). */
public class ScrollPhysics {
    public static void update(float[] scroll) {
        LevelUtils.stepSpring(scroll);
    }
}
