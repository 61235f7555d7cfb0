package com.obreto.ms.battle;

/*
 * The central class: the game view, its renderer, and the state that the whole game shares.
 */
public class GameView {
    // ==== start (issue 2) ====

    // ==== engine (issue 3) ====

    // ==== platform and services (issues 4-6, 10, 11) ====

    // ==== network (issue 7) ====

    // ==== screens (issue 8) ====

    // ==== battles (issue 9) ====
}
