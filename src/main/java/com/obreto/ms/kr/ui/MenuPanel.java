package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * A panel over the lobby that the menu frame opens by popup id and tells about every press: the
 * leave confirmations (11 items, 28 inventory), the tab guides (18, 20, 21, 22, 26, 210) and the
 * list expansion (40, expandType 0 heroes, 1 items). The first commit holds no drawing for these
 * ids: the panel keeps the open id until another opens, and draws the expansion's question (the
 * name of the reward notice that its answer opens, the price, cancel and confirm, in the popups'
 * frames) over the menus, which it takes every touch from. The expansion is opened only when the
 * gems cover PriceTables.expandPrices (MainScreen, buttons 126 and 144); its confirm sends the
 * capacity purchase (type 123), whose reply sets the list size (capacity) and
 * UpgradeScreen.capacityLimit.
 */
public class MenuPanel {
    /** The expansion question's confirm and cancel: the first commit gives the panel no button ids, so they are its own. */
    public static final int CONFIRM = 4040, CANCEL = 4041;
    /** The question's buttons, left to right, and where they stand in its panel (as the popups' two-button dialogs). */
    private static final int[] BUTTONS = { CANCEL, CONFIRM };
    private static final float[] BUTTON_X = { 119.0F, 309.0F };
    private static final float BUTTON_Y = 253.0F;

    public int popupId = -1;
    public int expandType;
    /** The panel's list part, when it has one. */
    public MenuPanel list;

    public void openPopup(int id) {
        popupId = id;
    }

    public void onButtonPressed(int id) {
    }

    public void handleButton(int id) {
        if (popupId == 40 && id == CONFIRM) {
            popupId = -1;
            NetworkFacade.requestConfirm();
        } else if (popupId == 40 && id == CANCEL) {
            popupId = -1;
        }
    }

    public void draw(MessageDialog ui) {
        if (popupId != 40) {
            return;
        }
        SpriteRenderer painter = ui.spriteRenderer;
        TextRenderer text = ui.textRenderer;
        painter.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        painter.fillRect(0.0F, 0.0F, ui.screenWidth, ui.screenHeight);
        float x = left(ui), y = top();
        painter.drawImage(GameView.commonImage, 58, x, y);
        text.setFont(1, 24, 40, 61, 109, 255);
        text.drawText(GameConfig.rewardNames[GameView.language][0], ui.screenWidth / 2, y + 120.0F, -1, 20);
        // The gem icon (the popups' 보석) and the price that the expand button shows.
        painter.drawScaled(GameView.commonImage, 19, ui.screenWidth / 2 - 60.0F, y + 160.0F, 0.6F);
        text.drawText(MathUtil.formatNumber(PriceTables.expandPrices[expandType]), ui.screenWidth / 2 + 20.0F, y + 185.0F, -1, 20);
        text.setFont(1, 20, 255, 255, 255, 255);
        text.setOutline(0, 0, 0, 255);
        String[] labels = { GameConfig.cancelLabels[GameView.language], GameConfig.okLabels[GameView.language] };
        for (int i = 0; i < BUTTONS.length; i++) {
            float bx = x + BUTTON_X[i], by = y + BUTTON_Y;
            painter.drawImage(GameView.commonImage, 59, bx, by);
            text.drawText(labels[i], bx + GameView.commonImage.frames[59].width / 2, by + GameView.commonImage.frames[59].height / 2, -2, 20);
        }
    }

    /** While the expansion's question is open it takes the touches: its two buttons alone. */
    public boolean onTouch(MessageDialog ui, TouchEvent touch) {
        if (popupId != 40) {
            return false;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            ui.buttons.checkButtonTouch(GameView.commonImage, 59, left(ui) + BUTTON_X[i], top() + BUTTON_Y, BUTTONS[i], touch);
        }
        return true;
    }

    private static float left(MessageDialog ui) {
        return (ui.screenWidth - GameView.commonImage.frames[58].width) / 2.0F;
    }

    private static float top() {
        return 358.0F - GameView.commonImage.frames[58].height / 2;
    }
}
