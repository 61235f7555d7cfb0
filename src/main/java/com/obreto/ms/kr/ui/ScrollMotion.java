package com.obreto.ms.kr.ui;

/** The guild lists' scroll step under the name GuildScreen uses (LevelUtils.stepSpring). */
public class ScrollMotion {
    public static void step(float[] scroll) {
        LevelUtils.stepSpring(scroll);
    }
}
