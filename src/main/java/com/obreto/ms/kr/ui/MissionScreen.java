/*
 * Draws a paged list of the missions held in GameView.missions and turns taps into page changes.
 * onTouch maps a press in the bottom band to button 302000 or 302001 through game.buttons.
 * handleButton takes such an id and moves page only within the range that count() allows. draw
 * then shows rows page * 10 up to the next ten; load and open both return to the first page.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Missions (menu scene 16): the progress count and level of each mission the server reported,
 * ten rows a page (buttons 302000 previous and 302001 next).
 */
public class MissionScreen {
    static final int ROWS = 10;
    /**
     * Row GameView.language picks the set; each row has the title, the three row prefixes and the
     * two button captions.
     */
    static final String[][] labels = {{"미션", "미션 ", "진행 ", "단계 ", "이전", "다음"}, {"Missions", "Mission ", "Progress ", "Step ", "Prev", "Next"}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public int page;
    int pressTicks;

    public MissionScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    public void load() {
        page = 0;
    }

    public void open() {
        page = 0;
    }

    public void close() {
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    /**
     * A null mission array counts as zero, so draw shows no rows and next never advances.
     */
    int count() {
        return GameView.missions == null ? 0 : GameView.missions.length;
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        // With 14 missions on page 1, i runs 10 to 13 and the page shows four rows.
        for (int i = page * ROWS; i < count() && i < (page + 1) * ROWS; i++) {
            // Rows are 36 apart from 150, so the tenth row (index 9 on the page) sits at 474,
            // above the buttons at 530.
            float y = 150 + (i - page * ROWS) * 36;
            textRenderer.drawText(text[1] + (i + 1), 200, y, -1, 0);
            textRenderer.drawText(text[2] + GameView.missions[i].count, 500, y, -1, 0);
            textRenderer.drawText(text[3] + GameView.missions[i].level, 800, y, -1, 0);
        }
        textRenderer.drawText(text[4], 420, 530, -1, 20);
        textRenderer.drawText(text[5], 780, 530, -1, 20);
    }

    public void onTouch(TouchEvent touch) {
        // Only a press (state 0) in the band from 520 to 570 counts; each x range covers a caption
        // drawn at 420 or 780.
        if (touch.state == 0 && touch.posY >= 520 && touch.posY < 570) {
            if (touch.posX >= 340 && touch.posX < 500) {
                game.buttons.selectButton(302000);
            } else if (touch.posX >= 700 && touch.posX < 860) {
                game.buttons.selectButton(302001);
            }
        }
    }

    public void handleButton(int id) {
        if (id == 302000 && page > 0) {
            page--;
        } else if (id == 302001 && (page + 1) * ROWS < count()) {
            page++;
        }
    }
}
