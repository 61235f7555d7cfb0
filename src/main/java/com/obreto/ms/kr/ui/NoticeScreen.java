package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Notices (menu scene 21): the notice popups of the downloaded data (GameView.messageSets) that
 * hold items. Tapping one (button 304000 + index) opens it in the popup.
 */
public class NoticeScreen {
    static final String[][] labels = {{"공지사항", "공지 ", "공지가 없습니다."}, {"Notices", "Notice ", "No notice."}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    int pressTicks;

    public NoticeScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    public void load() {
    }

    public void open() {
    }

    public void close() {
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    boolean hasNotice(int index) {
        return GameView.messageSets != null && index < GameView.messageSets.length
                && GameView.messageSets[index] != null && GameView.messageSets[index].itemCount > 0;
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        int shown = 0;
        for (int i = 0; i < 10; i++) {
            if (hasNotice(i)) {
                textRenderer.drawText(text[1] + (i + 1), 600, 150 + i * 38, -1, 20);
                shown++;
            }
        }
        if (shown == 0) {
            textRenderer.drawText(text[2], 600, 300, -1, 20);
        }
    }

    public void onTouch(TouchEvent touch) {
        int row = (int) ((touch.posY - 150) / 38);
        if (touch.state == 0 && touch.posY >= 150 && row < 10 && touch.posX >= 150 && touch.posX < 1050 && hasNotice(row)) {
            game.buttons.selectButton(304000 + row);
        }
    }

    public void handleButton(int id) {
        if (id >= 304000 && id < 304010 && hasNotice(id - 304000)) {
            ResourceSet.show(GameView.messageSets[id - 304000]);
        }
    }
}
