package com.obreto.ms.battle;

/*
 * The UI manager of the menus (gameState 20): holds the menu screens and the button state.
 */
public class MessageDialog {
    // ==== start (issue 2) ====

    // ==== engine (issue 3) ====

    // ==== platform and services (issues 4-6, 10, 11) ====

    // ==== network (issue 7) ====

    // ==== screens (issue 8) ====

    // ==== battles (issue 9) ====
}
