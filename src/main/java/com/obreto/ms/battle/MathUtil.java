package com.obreto.ms.battle;

/*
 * Small maths and array helpers that the game uses everywhere.
 */
public class MathUtil {
    // ==== start (issue 2) ====

    // ==== engine (issue 3) ====

    // ==== platform and services (issues 4-6, 10, 11) ====

    // ==== network (issue 7) ====

    // ==== screens (issue 8) ====

    // ==== battles (issue 9) ====
}
