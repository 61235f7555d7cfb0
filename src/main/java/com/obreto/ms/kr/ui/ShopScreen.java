package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetMessages;

/**
 * The shop, drawn over the menus while open: the packages of PriceTables.shippingTable ({item,
 * amount, currency, price}). Tapping one (button 305000 + index) selects it and opens the buy
 * dialog (popup mode 11), whose confirm sends the purchase; 305100 closes the shop.
 */
public class ShopScreen {
    static final String[][] labels = {{"상점", "닫기"}, {"Shop", "Close"}};

    MessageDialog game;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    public ImageSheet images;
    public boolean visible;
    /** Tab the shop was opened on (20 gems, 21 gold, or the caller's own). */
    public int tab;
    /** Row of shippingTable picked for the buy dialog. */
    public int selectedIndex;
    /** Gold that deleting an option costs (popup mode 60). */
    public int deleteCost = 1000;
    public int optionId;

    public ShopScreen(MessageDialog game) {
        this.game = game;
        this.renderer = game.renderer;
        this.textRenderer = game.textRenderer;
    }

    public void open(int tab) {
        this.tab = tab;
        if (images == null) {
            images = new ImageSheet();
            ResourceLoader.load(images, "shop_img.ida");
        }
        visible = true;
    }

    public void openTab(int tab) {
        open(tab);
    }

    public void close() {
        visible = false;
    }

    public void draw() {
        if (!visible) {
            return;
        }
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.8F);
        renderer.fillRect(100, 70, 1000, 580);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, 26, 255, 255, 255, 255);
        textRenderer.drawText(labels[GameView.language][0], 600, 80, -1, 20);
        textRenderer.setFont(1, 20, 255, 255, 255, 255);
        for (int i = 0; i < PriceTables.shippingTable.length; i++) {
            int[] row = PriceTables.shippingTable[i];
            float y = 130 + i * 38;
            textRenderer.drawText(NetMessages.messageTable[GameView.language][row[0]] + " " + row[1], 160, y, -1, 0);
            textRenderer.drawText(NetMessages.messageTable[GameView.language][row[2]] + " " + MathUtil.formatNumber(row[3]), 800, y, -1, 0);
        }
        textRenderer.drawText(labels[GameView.language][1], 600, 600, -1, 20);
    }

    public void onTouch(TouchEvent touch) {
        if (!visible || touch.state != 0) {
            return;
        }
        int row = (int) ((touch.posY - 130) / 38);
        if (touch.posY >= 590) {
            game.buttons.selectButton(305100);
        } else if (touch.posY >= 130 && row < PriceTables.shippingTable.length) {
            game.buttons.selectButton(305000 + row);
        }
    }

    public void handleButton(int id) {
        if (!visible) {
            return;
        }
        if (id == 305100) {
            close();
        } else if (id >= 305000 && id < 305000 + PriceTables.shippingTable.length) {
            selectedIndex = id - 305000;
            game.prompt.setMode(11);
        }
    }
}
