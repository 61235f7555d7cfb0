package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * A panel over the lobby that the menu frame opens by popup id and tells about every press: the
 * leave confirmations (11 items, 28 inventory), the tab guides (18, 20, 21, 22, 26, 210) and the
 * list expansion (40, expandType 0 heroes, 1 items). The screens open their numbered questions on
 * it too (GameView.dialogs, open(id), -1 closes): the upgrade screen's gem rows (2 the skill, 3
 * the rifle) once the gems cover the row's price, its soldier's level-up (4 to 6), the guild's
 * member rows (70, 71, 73, about targetId and targetName) and leave (72), and more. The panel
 * keeps the open id until another opens, and draws a question only where the code names its
 * confirm's request, over the menus, which it then takes every touch from: the question's name or
 * value, the gem price it pays, cancel and confirm, in the popups' frames. The expansion is
 * opened only when the gems cover PriceTables.expandPrices (MainScreen, buttons 126 and 144); its
 * confirm sends the capacity purchase (type 123), whose reply sets the list size (capacity) and
 * UpgradeScreen.capacityLimit.
 * The gem rows' confirm sends type 46 with the row's rank (its answer writes the skill level,
 * speedBoost, or the rifle, hitBonus); the kick (70) sends the member's id as type 60050 and the
 * leave type 60040 with a rank other than 1 (rank 1 is the account closing's leave), whose answers
 * close the question through GuildScreen (pendingCloseAlert, pendingBack).
 */
public class MenuPanel {
    /** The questions' confirm and cancel, button ids of the panel's own. */
    public static final int CONFIRM = 4040, CANCEL = 4041;
    /** The question's buttons, left to right, and where they stand in its panel (as the popups' two-button dialogs). */
    private static final int[] BUTTONS = { CANCEL, CONFIRM };
    private static final float[] BUTTON_X = { 119.0F, 309.0F };
    private static final float BUTTON_Y = 253.0F;

    public int popupId = -1;
    public int expandType;
    /** The guild member that a member question is about, and the rank badge of question 17. */
    public long targetId;
    public String targetName = "";
    public int rankIcon;
    /** Set to 2 by the gem upgrade's answer (type 46); nothing reads it. */
    public int mode;
    /** The panel's list part, when it has one. */
    public MenuPanel list;

    public void openPopup(int id) {
        popupId = id;
    }

    public void open(int id) {
        openPopup(id);
    }

    public void setState(int id) {
        openPopup(id);
    }

    public void onButtonPressed(int id) {
    }

    public void handleButton(int id) {
        if ((id != CONFIRM && id != CANCEL) || question() == null) {
            return;
        }
        int open = popupId;
        popupId = -1;
        if (id == CANCEL) {
            return;
        }
        switch (open) {
            case 2: case 3: NetworkFacade.sendTierRank(open - 2); break;
            case 40: NetworkFacade.requestConfirm(); break;
            case 70: NetworkFacade.sendLongMarker(targetId); break;
            case 72: NetworkFacade.sendVisit(0); break;
            default: break;
        }
    }

    /** The open question's name or value, or null where the open id draws nothing. */
    private String question() {
        BattleSettings save = GameView.saveData;
        switch (popupId) {
            case 2: return "Lv." + (save.attack[save.heroIndex] + 1);
            case 3: return GameConfig2.MODEL_NAMES[save.text[save.heroIndex] + 1];
            case 40: return GameConfig.rewardNames[GameView.language][0];
            case 70: return targetName;
            case 72: return GameView.loginState.text;
            default: return null;
        }
    }

    /** The gems that the open question's confirm pays, as its button showed them (-1: none). */
    private int price() {
        BattleSettings save = GameView.saveData;
        switch (popupId) {
            case 2: return GameConfig2.STAGE_REWARD_RANGES[save.attack[save.heroIndex]][0];
            case 3: return GameConfig2.STAGE_REWARD_RANGES[save.text[save.heroIndex]][1];
            case 40: return PriceTables.expandPrices[expandType];
            default: return -1;
        }
    }

    public void draw(MessageDialog ui) {
        String question = question();
        if (question == null) {
            return;
        }
        SpriteRenderer painter = ui.spriteRenderer;
        TextRenderer text = ui.textRenderer;
        painter.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        painter.fillRect(0.0F, 0.0F, ui.screenWidth, ui.screenHeight);
        painter.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        float x = left(ui), y = top();
        painter.drawImage(GameView.commonImage, 58, x, y);
        text.setFont(1, 24, 40, 61, 109, 255);
        text.drawText(question, ui.screenWidth / 2, y + 120.0F, -1, 20);
        // The gem icon (the popups' 보석) and the price that the question's button shows.
        int price = price();
        if (price >= 0) {
            painter.drawScaled(GameView.commonImage, 19, ui.screenWidth / 2 - 60.0F, y + 160.0F, 0.6F);
            text.drawText(MathUtil.formatNumber(price), ui.screenWidth / 2 + 20.0F, y + 185.0F, -1, 20);
        }
        text.setFont(1, 20, 255, 255, 255, 255);
        text.setOutline(0, 0, 0, 255);
        String[] labels = { GameConfig.cancelLabels[GameView.language], GameConfig.okLabels[GameView.language] };
        for (int i = 0; i < BUTTONS.length; i++) {
            float bx = x + BUTTON_X[i], by = y + BUTTON_Y;
            painter.drawImage(GameView.commonImage, 59, bx, by);
            text.drawText(labels[i], bx + GameView.commonImage.frames[59].width / 2, by + GameView.commonImage.frames[59].height / 2, -2, 20);
        }
    }

    /** While a question is open it takes the touches: its two buttons alone. */
    public boolean onTouch(MessageDialog ui, TouchEvent touch) {
        if (question() == null) {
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
