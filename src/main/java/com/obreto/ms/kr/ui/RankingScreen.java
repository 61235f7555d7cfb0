package com.obreto.ms.kr.ui;

import java.util.ArrayList;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Ranking (menu scene 14): the ranking list the server sends, ten rows a page. Button ids 300000
 * (previous page) and 300001 (next page).
 */
public class RankingScreen {
    public static final ArrayList<RankingRecord> records = new ArrayList<RankingRecord>();
    static final int ROWS = 10;
    static final String[][] labels = {{"랭킹", "이전", "다음", "순위 정보가 없습니다."}, {"Ranking", "Prev", "Next", "No ranking yet."}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public int page;
    int pressTicks;

    public RankingScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    public void load() {
        page = 0;
    }

    /** Shows the records that the last ranking reply left. */
    public void open() {
        page = 0;
    }

    public void close() {
        page = 0;
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        if (records.isEmpty()) {
            textRenderer.drawText(text[3], 600, 300, -1, 20);
        }
        for (int i = page * ROWS; i < records.size() && i < (page + 1) * ROWS; i++) {
            RankingRecord r = records.get(i);
            float y = 150 + (i - page * ROWS) * 36;
            textRenderer.drawText(r.rank + ".", 200, y, -1, 0);
            textRenderer.drawText(r.name + " Lv." + r.level, 280, y, -1, 0);
            textRenderer.drawText(String.valueOf(r.score), 900, y, -1, 0);
        }
        textRenderer.drawText(text[1], 420, 530, -1, 20);
        textRenderer.drawText(text[2], 780, 530, -1, 20);
    }

    public void onTouch(TouchEvent touch) {
        if (touch.state == 0 && touch.posY >= 520 && touch.posY < 570) {
            if (touch.posX >= 340 && touch.posX < 500) {
                game.buttons.selectButton(300000);
            } else if (touch.posX >= 700 && touch.posX < 860) {
                game.buttons.selectButton(300001);
            }
        }
    }

    public void handleButton(int id) {
        if (id == 300000 && page > 0) {
            page--;
        } else if (id == 300001 && (page + 1) * ROWS < records.size()) {
            page++;
        }
    }
}
