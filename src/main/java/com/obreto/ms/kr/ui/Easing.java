package com.obreto.ms.kr.ui;

/** The press pulse of the menu buttons. */
public class Easing {
    /**
     * Scale of a button pressed ticks ago: it grows by amount per tick for five ticks and shrinks
     * back to 1 by tick 10 (amount 0.03 gives 1.03, 1.06 ... 1.15 ... 1.0).
     */
    public static float pulse(int ticks, float amount) {
        int step = ticks <= 5 ? ticks : Math.max(0, 10 - ticks);
        return 1.0F + amount * step;
    }
}
