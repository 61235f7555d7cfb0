package com.obreto.ms.battle;

/**
 * The stage battle (Screen) under the name that the story panel reaches its statics by
 * (stageEnded); it is never made.
 */
public abstract class StageScreen extends Screen {
    private StageScreen(GameView game) {
        super(game);
    }
}
