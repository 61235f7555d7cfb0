package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;

/**
 * Event shop (menu scene 24): the set-item packages of the downloaded data (GameView.setItemSets).
 * state 1 lists them; tapping one (button 306000 + index) shows its items in state 3, and the
 * back button (266, MainScreen) returns to the list.
 */
public class EventShopScreen {
    static final String[][] labels = {{"이벤트 상점", "패키지 ", "판매 중인 상품이 없습니다."}, {"Event Shop", "Package ", "Nothing on sale."}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public ImageSheet image;
    public int state;
    public int selected = -1;
    int pressTicks;

    public EventShopScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    /** The shop's sheet (its buttons, e.g. frame 46 that the menu frame draws) is the event icons. */
    public void load() {
        image = new ImageSheet();
        GameView.loadImage(image, "event_icon.ida");
        state = 1;
        selected = -1;
    }

    public void open() {
        state = 1;
    }

    public void close() {
        com.landetix.graphics.ResourceLoader.release(image);
        image = null;
        state = 1;
        selected = -1;
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    public void update() {
    }

    boolean onSale(int index) {
        return GameView.setItemSets != null && index < GameView.setItemSets.length
                && GameView.setItemSets[index] != null && GameView.setItemSets[index].itemCount > 0;
    }

    public void draw() {
        String[] text = labels[GameView.language];
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(150, 90, 900, 480);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(text[0], 600, 100, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        if (state == 3 && selected >= 0) {
            ResourceSet set = GameView.setItemSets[selected];
            for (int i = 0; i < set.itemCount && i < 10; i++) {
                textRenderer.drawText(set.itemNames[i], 600, 150 + i * 38, -1, 20);
            }
            return;
        }
        int shown = 0;
        for (int i = 0; i < 18 && shown < 10; i++) {
            if (onSale(i)) {
                textRenderer.drawText(text[1] + (i + 1), 600, 150 + shown * 38, -1, 20);
                shown++;
            }
        }
        if (shown == 0) {
            textRenderer.drawText(text[2], 600, 300, -1, 20);
        }
    }

    public void onTouch(TouchEvent touch) {
        if (state != 1 || touch.state != 0 || touch.posY < 150 || touch.posX < 150 || touch.posX >= 1050) {
            return;
        }
        int row = (int) ((touch.posY - 150) / 38);
        for (int i = 0, shown = 0; i < 18; i++) {
            if (onSale(i)) {
                if (shown == row) {
                    game.buttons.selectButton(306000 + i);
                    return;
                }
                shown++;
            }
        }
    }

    public void handleButton(int id) {
        if (id >= 306000 && id < 306018 && onSale(id - 306000)) {
            selected = id - 306000;
            state = 3;
        }
    }
}
