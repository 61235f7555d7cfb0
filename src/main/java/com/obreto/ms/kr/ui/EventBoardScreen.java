package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Events (menu scene 13): the three events the server names (GameView.firstEvent, secondEvent,
 * thirdEvent). Tapping an available one (button 303000 + row) tells its story in the story panel.
 */
public class EventBoardScreen {
    static final String[][] labels = {{"이벤트", "진행 중인 이벤트가 없습니다."}, {"Events", "No event running."}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    int pressTicks;
    public int[] events = new int[3];

    public EventBoardScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    /** An event is available when its entry exists and has a name to show. */
    public boolean isAvailable(int eventId) {
        return GameView.eventEntries != null && eventId >= 0 && eventId < GameView.eventEntries.length
                && GameView.eventEntries[eventId] != null && GameView.eventEntries[eventId].name.length() > 0;
    }

    public void openEvent() {
        events[0] = GameView.firstEvent;
        events[1] = GameView.secondEvent;
        events[2] = GameView.thirdEvent;
    }

    public void close() {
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
        textRenderer.setFont(1, 22, 255, 255, 255, 255);
        int shown = 0;
        for (int i = 0; i < events.length; i++) {
            if (isAvailable(events[i])) {
                textRenderer.drawText(GameView.eventEntries[events[i]].name, 600, 180 + i * 90, -1, 20);
                shown++;
            }
        }
        if (shown == 0) {
            textRenderer.drawText(text[1], 600, 300, -1, 20);
        }
    }

    public void onTouch(TouchEvent touch) {
        if (touch.state != 0 || touch.posX < 150 || touch.posX >= 1050 || touch.posY < 160) {
            return;
        }
        int row = (int) ((touch.posY - 160) / 90);
        if (row < events.length && isAvailable(events[row])) {
            game.buttons.selectButton(303000 + row);
        }
    }

    public void handleButton(int id) {
        if (id >= 303000 && id < 303000 + events.length && isAvailable(events[id - 303000])) {
            MessageDialog.game.rewardPopup.show(events[id - 303000], StoryPanel.MODE_EVENT);
        }
    }

    /** An event or a sale is running; the stage result then draws its retry button from the
     *  interface sheet. */
    public boolean eventActive, saleActive;
}
