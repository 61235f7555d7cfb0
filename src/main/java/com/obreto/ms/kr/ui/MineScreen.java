package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BossScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * The mine (menu scene 11): the three mine levels of the save data and, after a refresh, the
 * levels gained since the last visit (BossScene.comboCounts).
 */
public class MineScreen {
    static final String[][] labels = {{"광산", "광산 ", "레벨 ", "증가 "}, {"Mine", "Mine ", "Level ", "Gained "}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    int pressTicks;
    /** Ticks the gained levels stay highlighted after a refresh. */
    public int highlightTicks;

    public MineScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    /** Called when the server has sent new mine levels; mode 2 highlights what was gained. */
    public void refreshMine(int mode) {
        highlightTicks = mode == 2 ? 120 : 0;
    }

    public void close() {
        highlightTicks = 0;
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
        if (highlightTicks > 0) {
            highlightTicks--;
        }
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        for (int i = 0; i < 3; i++) {
            float y = 180 + i * 80;
            textRenderer.setFont(1, 22, 255, 255, 255, 255);
            textRenderer.drawText(text[1] + (i + 1), 220, y, -1, 0);
            textRenderer.drawText(text[2] + GameView.saveData.actionLevels[i], 500, y, -1, 0);
            if (highlightTicks > 0 && BossScene.comboCounts[i] > 0) {
                textRenderer.setFont(1, 22, 255, 220, 60, 255);
                textRenderer.drawText(text[3] + "+" + BossScene.comboCounts[i], 750, y, -1, 0);
            }
        }
    }

    public void onTouch(TouchEvent touch) {
    }

    public void handleButton(int id) {
    }
}
