/*
 * Runs the hero upgrade page of the menus: it loads the images for the current hero, draws a
 * captain panel and a soldier panel, and turns button presses into price checks, dialogs or
 * network upgrade requests. Every stat it shows is read from gameContext.playerData arrays indexed
 * by heroIndex (armorTable, magic, attack, text, tier, state), and a stat's button is active only
 * while that stat is below the captain tier, or below tier/5 for the two five-step stats. load()
 * must run before draw() or update(), because both use the sprite lists it creates. update()
 * advances the animations and also handles the static pendingIndex and pendingRefresh flags, which
 * are set outside this class, by reloading the affected images.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.WeaponOverlay;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * Holds image handles, animation counters and the shared renderers; all game state it shows lives
 * in gameContext.playerData and in GameView's static tables.
 */
public class UpgradeScreen {
    /**
     * Soldier slot (0..2) waiting for post-upgrade handling, or -1 for none; update() consumes it
     * once, opens dialog pendingIndex + 4 and resets it to -1.
     */
    public static int pendingIndex = -1;
    /**
     * When true, the next update() clears it and reloads the body, soldier and rifle images from
     * the current playerData.
     */
    public static boolean pendingRefresh = false;
    /**
     * Sheet whose frames are drawn by index: 0 captain background, 1 button 50, 2 stat-row
     * background, 3 soldier card, 4..6 soldier labels, 7..8 and 10..11 hero-dependent skill
     * frames, 9 rifle background, 12 rifle label.
     */
    ImageSheet centerImg;
    SpriteList bodyImg;
    ImageSheet rifleImg;
    SpriteList[] soldierImgs;
    SpriteList levelUpImg;
    /**
     * Current animation frames of the hero body and the level-up effect; update() advances both
     * and wraps them.
     */
    int bodyFrame, levelUpFrame;
    /**
     * Stat row (0..2) where the level-up effect plays, drawn at y = 80 * levelUpIndex, or -1 when
     * none; update() sets it back to -1 when the effect's last frame has passed.
     */
    public int levelUpIndex;
    /**
     * Supplies the renderer, text renderer, player data, button manager and alert prompt used
     * throughout.
     */
    MessageDialog gameContext;
    SpriteRenderer painter;
    TextRenderer font;
    /**
     * Per-soldier current frame and frame count; the counts come from GameView.unitInfos in
     * reset() and update() wraps each frame against its own count.
     */
    int[] soldierFrames;
    int[] soldierFrameCounts;

    /**
     * Only caches the renderers and sizes the per-soldier arrays for the three soldier types; no
     * image is loaded until load() or reloadImages().
     */
    public UpgradeScreen(MessageDialog ms) {
        gameContext = ms;
        painter = gameContext.renderer;
        font = gameContext.textRenderer;
        soldierFrames = new int[3];
        soldierFrameCounts = new int[3];
        // Entering the menus reloads the soldiers (MainScreen.reloadAssets) before load() runs.
        soldierImgs = new SpriteList[3];
    }

    /**
     * Creates and loads every image the page draws; the hero body file depends on whether
     * heroIndex is 0, and the rifle and soldier files are numbered from the player's levels with
     * two digits.
     */
    public void load() {
        centerImg = new ImageSheet();
        ResourceLoader.load(centerImg, "center_img.ida");
        bodyImg = new SpriteList();
        if (gameContext.playerData.heroIndex == 0)
            ResourceLoader.load(bodyImg, "josuck.fda");
        else
            ResourceLoader.load(bodyImg, "aebong.fda");
        rifleImg = new ImageSheet();
        // The rifle file number is the rifle level text[heroIndex]; for example level 3 loads
        // "rifle03.ida".
        ResourceLoader.load(rifleImg, String.format("rifle%02d.ida", gameContext.playerData.text[gameContext.playerData.heroIndex]));
        soldierImgs = new SpriteList[3];
        soldierImgs[0] = new SpriteList();
        // The soldier file changes every fifth level because of the integer division: levels 0..4
        // give 00, and level 12 gives k = 2, so the second soldier loads "soldier_b02.fda".
        int k = gameContext.playerData.magic[gameContext.playerData.heroIndex][0] / 5;
        ResourceLoader.load(soldierImgs[0], String.format("soldier_a%02d.fda", k));
        soldierImgs[1] = new SpriteList();
        k = gameContext.playerData.magic[gameContext.playerData.heroIndex][1] / 5;
        ResourceLoader.load(soldierImgs[1], String.format("soldier_b%02d.fda", k));
        soldierImgs[2] = new SpriteList();
        k = gameContext.playerData.magic[gameContext.playerData.heroIndex][2] / 5;
        ResourceLoader.load(soldierImgs[2], String.format("soldier_c%02d.fda", k));
        levelUpImg = new SpriteList();
        ResourceLoader.load(levelUpImg, "levelup_stat.fda");
        MessageDialog.game.setMode(0, false);
    }

    /**
     * Frees each image and nulls its field, including the soldierImgs array itself, so soldier
     * slots must be recreated before reloadSoldier() can index into it again.
     */
    public void release() {
        ResourceLoader.release(centerImg);
        centerImg = null;
        ResourceLoader.release(bodyImg);
        bodyImg = null;
        ResourceLoader.release(rifleImg);
        rifleImg = null;
        for (int i = 0; i < 3; i++) {
            ResourceLoader.release(soldierImgs[i]);
            soldierImgs[i] = null;
        }
        soldierImgs = null;
        ResourceLoader.release(levelUpImg);
        levelUpImg = null;
    }

    /**
     * Turns the menu badge on when any upgrade on this page is currently allowed, using the same
     * tests onTouch() uses to register buttons 51..59: a stat row or soldier level below tier, or
     * the skill or rifle level below tier / 5.
     */
    public void updateBadge() {
        // Cleared first, so the badge goes off when no test passes; each branch below returns or
        // stops at the first test that passes.
        MainScreen.badgeVisible[0] = false;
        for (int i = 0; i < 3; i++) {
            if (gameContext.playerData.armorTable[gameContext.playerData.heroIndex][i] < gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
                MainScreen.badgeVisible[0] = true;
                return;
            }
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
                MainScreen.badgeVisible[0] = true;
                return;
            }
        }
        // Integer division: with tier 23, tier / 5 is 4, so an attack level of 3 turns the badge
        // on but 4 does not.
        if (gameContext.playerData.attack[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5)
            MainScreen.badgeVisible[0] = true;
        else if (gameContext.playerData.text[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5)
            MainScreen.badgeVisible[0] = true;
    }

    /**
     * Brings the page back to its starting view: scroll at the top, first tab, animations at frame
     * 0 and no level-up effect.
     */
    public void reset() {
        gameContext.buttons.scrollY = 0.0f;
        gameContext.selectedTab = 0;
        bodyFrame = 0;
        levelUpFrame = 0;
        levelUpIndex = -1;
        for (int i = 0; i < 3; i++) {
            // The frame count is read for the unitInfos row that matches each soldier's current
            // level, so update() cycles through exactly the frames of the sprite that level uses.
            int index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i]);
            StageRecord pt = GameView.unitInfos[index];
            soldierFrameCounts[i] = pt.frameCount;
            soldierFrames[i] = 0;
        }
        // Reads GameView.saveData rather than gameContext.playerData; once the tier of the
        // selected hero is 5 or more, showGuide(800, 49, 0) is requested.
        if (GameView.saveData.tier[GameView.saveData.heroIndex] >= 5)
            MessageDialog.game.showGuide(800, 49, 0);
    }

    /**
     * Releases and reloads the hero body, all three soldier sprites and the rifle from the current
     * playerData, so a change of hero or level shows up without going through load().
     */
    public void reloadImages() {
        ResourceLoader.release(bodyImg);
        bodyImg = new SpriteList();
        if (gameContext.playerData.heroIndex == 0)
            ResourceLoader.load(bodyImg, "josuck.fda");
        else
            ResourceLoader.load(bodyImg, "aebong.fda");
        for (int i = 0; i < 3; i++)
            reloadSoldier(i);
        reloadRifle();
    }

    /**
     * Reloads one soldier sprite; index 0, 1 and 2 pick the a, b and c file series, and any other
     * index releases the slot and leaves an empty SpriteList in it.
     */
    private void reloadSoldier(int index) {
        ResourceLoader.release(soldierImgs[index]);
        soldierImgs[index] = new SpriteList();
        // Same level / 5 numbering as load(), so this slot keeps matching the file load() would
        // choose for the same level.
        int k = gameContext.playerData.magic[gameContext.playerData.heroIndex][index] / 5;
        switch (index) {
            case 0:
                ResourceLoader.load(soldierImgs[index], String.format("soldier_a%02d.fda", k));
                break;
            case 1:
                ResourceLoader.load(soldierImgs[index], String.format("soldier_b%02d.fda", k));
                break;
            case 2:
                ResourceLoader.load(soldierImgs[index], String.format("soldier_c%02d.fda", k));
                break;
        }
    }

    /**
     * Swaps the rifle sheet for the file numbered by the current rifle level, releasing the old
     * sheet first.
     */
    public void reloadRifle() {
        ResourceLoader.release(rifleImg);
        rifleImg = new ImageSheet();
        ResourceLoader.load(rifleImg, String.format("rifle%02d.ida", gameContext.playerData.text[gameContext.playerData.heroIndex]));
    }

    /**
     * Draws one stat row (0..2) whose level is attr. The row starts at y = 80 * row + 93, so row 1
     * sits 80 pixels below row 0. After the current value comes, if attr is below 100, an arrow
     * and the next level's value. Then one of three button states follows: upgrade button 51 + row
     * when attr is below tier, a max-level panel at 100, and a locked panel when attr equals tier.
     * When attr is above tier and not 100, no button is drawn.
     */
    public void drawRow(int row, int attr) {
        painter.drawImage(centerImg, 2, 323, 80 * row + 93);
        String s;

        // Row 0 uses calcAttack, row 1 calcCost and any other row calcHealth, each for the
        // selected hero.
        if (row == 0) // attack
            s = new StringBuilder(String.valueOf(UpgradeCurve.calcAttack(gameContext.playerData.heroIndex, attr))).toString();
        else if (row == 1) // cost
            s = new StringBuilder(String.valueOf(UpgradeCurve.calcCost(gameContext.playerData.heroIndex, attr))).toString();
        else // health
            s = new StringBuilder(String.valueOf(UpgradeCurve.calcHealth(gameContext.playerData.heroIndex, attr))).toString();
        // Current value in white, right of the row label; the next-level value is drawn next to it
        // in a yellow tone.
        font.setFont(1, 17, 255, 255, 255, 255);
        font.drawString(s, 412, 80 * row + 129, -1, 10);
        if (attr < 100) {
            painter.drawImage(MainScreen.menuTexture, 34, 426, 80 * row + 130);
            if (row == 0)
                s = new StringBuilder(String.valueOf(UpgradeCurve.calcAttack(gameContext.playerData.heroIndex, attr + 1))).toString();
            else if (row == 1)
                s = new StringBuilder(String.valueOf(UpgradeCurve.calcCost(gameContext.playerData.heroIndex, attr + 1))).toString();
            else
                s = new StringBuilder(String.valueOf(UpgradeCurve.calcHealth(gameContext.playerData.heroIndex, attr + 1))).toString();
            font.setFont(1, 17, 250, 201, 9, 255);
            font.drawString(s, 444, 80 * row + 129, -1, 0);
        }
        // The rifle bonus is shown only on row 0 and only when the rifle level is above 0; it is
        // the rifle level times 10, for example level 3 shows "+30", the same figure the rifle
        // block prints.
        if (row == 0 && gameContext.playerData.text[gameContext.playerData.heroIndex] > 0) {
            s = "+" + gameContext.playerData.text[gameContext.playerData.heroIndex] * 10;
            font.setFont(1, 17, 245, 255, 0, 255);
            font.drawString(s, 429, 153 + row, -1, 20);
        }
        if (attr < gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
            // The button is placed at y = 111 + row * 80, giving 111, 191 and 271, the same
            // rectangles onTouch() registers for ids 51..53.
            gameContext.buttons.drawButton(MainScreen.menuTexture, 30, 527, 111 + row * 80, 51 + row, 0);
            font.setFont(1, 20, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            // The price is UNIT_POWER_TABLE[attr - 1][row], the same entry onButton() compares
            // with the player's gold.
            s = MathUtil.formatNumber(GameConfig2.UNIT_POWER_TABLE[attr - 1][row]);
            // Centers icon plus price on the button: w starts at half the text width plus 4, the
            // icon is drawn at x - w scaled, then w shrinks by half the scaled icon width plus 2
            // so the text starts just right of the icon. For text 40 wide and icon 30 wide, w goes
            // 24 then 16.
            float w = TextRenderer.getWidth(s, -1) / 2.0f + 4.0f;
            // x and y are the center of menu frame 30, the button image.
            float x = 527 + MainScreen.menuTexture.frames[30].width / 2, y = (111 + row * 80) + MainScreen.menuTexture.frames[30].height / 2;
            painter.drawImageScaled(GameView.commonImage, 14, x - (w * MainScreen.drawScale), y - 3.0f, 0.4f * MainScreen.drawScale);
            w -= (GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f);
            font.drawStringScaled(s, x - w, y - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            // The badge is placed from MainScreen.drawX, drawY and drawScale rather than from this
            // row's coordinates.
            gameContext.buttons.drawButtonBadge(MainScreen.drawX + 149.0f * MainScreen.drawScale, MainScreen.drawY - 14.0f * MainScreen.drawScale, MainScreen.drawScale);
        } else if (attr == 100) {
            painter.drawImage(MainScreen.menuTexture, 32, 527, 111 + row * 80);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    s = "\uCD5C\uB300 \uB808\uBCA8";
                    break;
                case 1:
                    s = "MAX LEVEL";
                    break;
            }
            font.drawString(s, 527 + MainScreen.menuTexture.frames[30].width / 2, (111 + row * 80) + 27, -2, 20);
        } else if (attr == gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
            painter.drawImage(MainScreen.menuTexture, 32, 527, 111 + row * 80);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            String s2 = null;
            switch (GameView.language) {
                case 0:
                    s2 = "\uB300\uC7A5 $08\uB808\uBCA8 " + (attr + 1);
                    font.drawString(s2, 527 + MainScreen.menuTexture.frames[30].width / 2, (111 + row * 80) + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "\uB2EC\uC131\uC2DC \uAC15\uD654\uAC00\uB2A5";
                    break;
                case 1:
                    s2 = "Upgrade available at";
                    font.drawString(s2, 527 + MainScreen.menuTexture.frames[30].width / 2, (111 + row * 80) + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "Captain $08Level " + (attr + 1);
                    break;
            }
            font.drawString(s, 527 + MainScreen.menuTexture.frames[30].width / 2, (111 + row * 80) + 37, -2, 20);
        }

        // The row label is the localized boost name followed by " Lv." and the level. Language 1
        // picks a font size per row (17, 14, 16) and returns right after drawing; language 0 uses
        // size 17 and draws at the end of the method.
        s = GameConfig2.BOOST_NAMES[GameView.language][row] + "$07 Lv." + attr;
        switch (GameView.language) {
            case 0:
                font.setFont(1, 17, 0, 0, 0, 255);
                break;
            case 1:
                switch (row) {
                    case 0:
                        font.setFont(1, 17, 0, 0, 0, 255);
                        font.drawString(s, 338, 80 * row + 100, -1, 0);
                        return;
                    case 1:
                        font.setFont(1, 14, 0, 0, 0, 255);
                        font.drawString(s, 338, 80 * row + 100, -1, 0);
                        return;
                    case 2:
                        font.setFont(1, 16, 0, 0, 0, 255);
                        font.drawString(s, 338, 80 * row + 100, -1, 0);
                        return;
                }
                font.drawString(s, 338, 80 * row + 100, -1, 0);
                return;
        }
        font.drawString(s, 338, 80 * row + 100, -1, 0);

    }

    /**
     * Draws the left half of the page: the hero body with its rifle, the tier and experience bar,
     * the three stat rows, then a skill block driven by attack[heroIndex] and a rifle block driven
     * by text[heroIndex]. Each block has a centered title, two current-to-next stat lines and a
     * three-state upgrade button.
     */
    public void drawCaptainPanel() {
        painter.drawImage(centerImg, 0, 84.0f, 103.0f);
        // The clip keeps the body sprite inside the top-left panel area and is reset right after
        // it is drawn, so later drawing is not cut.
        painter.setClip(0, 0, 400, 271);
        // The overlay image and slot are set before the body sprite is drawn; the slot is
        // heroIndex * 2 + 6, so hero 0 uses slot 6 and hero 1 uses slot 8.
        WeaponOverlay.setImage(rifleImg);
        WeaponOverlay.setSlot(gameContext.playerData.heroIndex * 2 + 6, 0);
        painter.drawSprite(bodyImg, 77, 63.0f, bodyFrame);
        painter.resetClip();
        gameContext.buttons.drawButton(centerImg, 1, 260.0f, 103.0f, 50, 0);
        font.setFont(1, 20, 255, 198, 0, 255);
        font.setOutline(0, 0, 0, 255);
        // Tier shown against a fixed maximum of 100, the same cap drawRow() uses for levels.
        font.drawString("Lv." + gameContext.playerData.tier[gameContext.playerData.heroIndex] + "/100", 99, 248, 0, 0);
        font.setFont(1, 15, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        String s = new StringBuilder(String.valueOf(gameContext.playerData.state[gameContext.playerData.heroIndex][0])).append("/").append(gameContext.playerData.state[gameContext.playerData.heroIndex][1])
                .toString();
        font.drawString(s, 98, 279, 0, 0);
        // Bar width is the full width of menu frame 10 scaled by state[0] / state[1]; with a
        // 200-pixel frame and state 30/120 the bar is drawn 50 pixels wide.
        float c = (float) MainScreen.menuTexture.frames[10].width * (float) gameContext.playerData.state[gameContext.playerData.heroIndex][0] / (float) gameContext.playerData.state[gameContext.playerData.heroIndex][1];
        painter.drawImageRegion(MainScreen.menuTexture, 10, 113.0f, 303.0f, 0.0f, 0.0f, c,
                MainScreen.menuTexture.frames[10].height);
        for (int i = 0; i < 3; i++)
            drawRow(i, gameContext.playerData.armorTable[gameContext.playerData.heroIndex][i]);
        // Drawn after the rows so the level-up effect appears over the row it marks.
        if (levelUpIndex >= 0)
            painter.drawSprite(levelUpImg, 0.0f, 80 * levelUpIndex, levelUpFrame);
        font.setFont(1, 20, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        painter.drawImage(centerImg, gameContext.playerData.heroIndex + 7, 159.0f, 361.0f);
        // Centers a label frame plus "Lv.n" under the skill frame. k starts as half their combined
        // width, the label is drawn at center - k, then k drops by the label width plus 2 so the
        // text begins just after it. With a 40-pixel label and 50-pixel text, k goes 46 then 4.
        float k = centerImg.frames[gameContext.playerData.heroIndex + 10].width + 2 + TextRenderer.getWidth("Lv." + gameContext.playerData.attack[gameContext.playerData.heroIndex], 0.0f);
        k /= 2.0f;
        painter.drawImage(centerImg, gameContext.playerData.heroIndex + 10, 159 + centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 - k, 351.0f);
        k -= (centerImg.frames[gameContext.playerData.heroIndex + 10].width + 2);
        font.drawString("Lv." + gameContext.playerData.attack[gameContext.playerData.heroIndex], 159 + centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 - k, 368.0f, 0, 0);
        font.setFont(1, 17, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);

        // Current skill bonus and the bonus at the next attack level, laid out like the title:
        // both strings plus the arrow width and 16 pixels are halved around the block center, and
        // k is then stepped past each part.
        s = GameConfig2.STAT_NAMES_SHORT[GameView.language] + ": " + UpgradeCurve.calcBonus(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex], false);
        String s2 = new StringBuilder(String.valueOf(UpgradeCurve.calcBonus(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex] + 1, false))).toString();
        k = TextRenderer.getWidth(s, -1) + MainScreen.menuTexture.frames[34].width + 16.0f + TextRenderer.getWidth(s2, -1);
        k /= 2.0f;
        font.drawString(s, 159 + centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 - k, 469, -1, 0);
        k -= (TextRenderer.getWidth(s, -1) + 6);
        painter.drawImage(MainScreen.menuTexture, 34, 159 + centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 - k, 471);
        k -= (MainScreen.menuTexture.frames[34].width + 1);
        font.setFont(1, 18, 255, 201, 9, 255);
        font.setOutline(0, 0, 0, 255);
        font.drawString(s2, 159 + centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 - k, 469, -1, 0);

        font.setFont(1, 17, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                // The cooldown from calcTimeLimit is divided by 60 with integer division before
                // printing, so 1530 shows as 25 and any remainder is dropped.
                s = "스킬쿨: " + (UpgradeCurve.calcTimeLimit(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex]) / 60) + "초";
                s2 = new StringBuilder(String.valueOf(UpgradeCurve.calcTimeLimit(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex] + 1) / 60)).append(
                        " 초").toString();
                k = TextRenderer.getWidth(s, -1) + MainScreen.menuTexture.frames[34].width + 16 + TextRenderer.getWidth(s2, -1);
                k /= 2;
                font.drawString(s, centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 + 159 - k, 490, -1, 0);
                k -= (TextRenderer.getWidth(s, -1) + 6);
                break;
            case 1:
                s = "Skill Cooldown: " + (UpgradeCurve.calcTimeLimit(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex]) / 60) + "s";
                s2 = new StringBuilder(String.valueOf(UpgradeCurve.calcTimeLimit(gameContext.playerData.heroIndex, gameContext.playerData.attack[gameContext.playerData.heroIndex] + 1) / 60)).append(
                        "s").toString();
                k = TextRenderer.getWidth(s, -1) + MainScreen.menuTexture.frames[34].width + 16 + TextRenderer.getWidth(s2, -1);
                k /= 2;
                font.drawString(s, centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 + 159 - k, 490, -1, 0);
                // The English line moves the arrow 13 pixels past the current value where the
                // other language uses 6.
                k -= (TextRenderer.getWidth(s, -1) + 13);
                break;
        }
        painter.drawImage(MainScreen.menuTexture, 34, centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 + 159 - k, 492);
        k -= (MainScreen.menuTexture.frames[34].width + 1);

        font.setFont(1, 18, 255, 201, 9, 255);
        font.setOutline(0, 0, 0, 255);
        font.drawString(s2, centerImg.frames[gameContext.playerData.heroIndex + 7].width / 2 + 159 - k, 490, -1, 0);

        // The skill can be upgraded while attack is below tier / 5; the gem price is column 0 of
        // STAGE_REWARD_RANGES at the current attack level, the value onButton() checks for id 54.
        // With tier 17 and attack 3, tier / 5 is 3, so the button stays locked until tier 20.
        if (gameContext.playerData.attack[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5) {
            gameContext.buttons.drawButton(GameView.commonImage, 59, 172, 513,
                    54, 0);
            font.setFont(1, 20, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            s = MathUtil.formatNumber(GameConfig2.STAGE_REWARD_RANGES[gameContext.playerData.attack[gameContext.playerData.heroIndex]][0]);
            float w = TextRenderer.getWidth(s, -1) / 2.0f + 4.0f;
            float x = 172 + GameView.commonImage.frames[59].width / 2, y = 513 + GameView.commonImage.frames[59].height / 2;
            painter.drawImageScaled(GameView.commonImage, 19, x - (w * MainScreen.drawScale), y - 3.0f, 0.4f * MainScreen.drawScale);
            w -= (GameView.commonImage.frames[19].width * 0.4f / 2.0f + 2.0f);
            font.drawStringScaled(s, x - w, y - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            gameContext.buttons.drawButtonBadge(MainScreen.drawX + 149.0f * MainScreen.drawScale, MainScreen.drawY - 14.0f * MainScreen.drawScale, MainScreen.drawScale);
        } else if (gameContext.playerData.attack[gameContext.playerData.heroIndex] == 20) {
            painter.drawImage(MainScreen.menuTexture, 32, 172, 513);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    s = "\uCD5C\uB300 \uB808\uBCA8";
                    break;
                case 1:
                    s = "MAX LEVEL";
                    break;
            }
            font.drawString(s, 172 + MainScreen.menuTexture.frames[30].width / 2, 513 + 27, -2, 20);
        } else {
            painter.drawImage(MainScreen.menuTexture, 32, 172, 513);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            String s3 = null;
            switch (GameView.language) {
                case 0:
                    // The locked panel names the captain level that unlocks the next skill level,
                    // (attack + 1) * 5; attack 3 gives 20, the tier at which tier / 5 first
                    // exceeds 3.
                    s3 = "\uB300\uC7A5 $08\uB808\uBCA8 " + (gameContext.playerData.attack[gameContext.playerData.heroIndex] + 1) * 5;
                    font.drawString(s3, 172 + MainScreen.menuTexture.frames[30].width / 2, 513 + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "\uB2EC\uC131\uC2DC \uAC15\uD654\uAC00\uB2A5";
                    break;
                case 1:
                    s3 = "Upgrade available at";
                    font.drawString(s3, 172 + MainScreen.menuTexture.frames[30].width / 2, 513 + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "Captain Level $08" + (gameContext.playerData.attack[gameContext.playerData.heroIndex] + 1) * 5;
                    break;
            }
            font.drawString(s, 172 + MainScreen.menuTexture.frames[30].width / 2, 513 + 37, -2, 20);
        }

        font.setFont(1, 20, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        // Rifle block: the rifle picture is zoomed to 0.9 and centered on (544, 425) by
        // subtracting 0.9 of half its width and height.
        painter.drawImage(centerImg, 9, 441.0f, 360.0f);
        painter.drawImageZoomed(rifleImg, 0, 544 - ((rifleImg.frames[0].width / 2) * 0.9f), 425 - ((rifleImg.frames[0].height / 2) * 0.9f), 0.9f);
        k = centerImg.frames[12].width + 2 + TextRenderer.getWidth("Lv." + gameContext.playerData.text[gameContext.playerData.heroIndex], 0.0f);
        k /= 2.0f;
        painter.drawImage(centerImg, 12, centerImg.frames[9].width / 2 + 441 - k, 351.0f);
        k -= (centerImg.frames[12].width + 2);
        font.drawString("Lv." + gameContext.playerData.text[gameContext.playerData.heroIndex], centerImg.frames[9].width / 2 + 441 - k, 368.0f, 0, 0);
        font.setFont(1, 20, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        // Model names for the current and next rifle level, shown with an arrow between them.
        s = GameConfig2.MODEL_NAMES[gameContext.playerData.text[gameContext.playerData.heroIndex]];
        s2 = GameConfig2.MODEL_NAMES[gameContext.playerData.text[gameContext.playerData.heroIndex] + 1];
        k = TextRenderer.getWidth(s, -1) + MainScreen.menuTexture.frames[34].width + 16.0f + TextRenderer.getWidth(s2, -1);
        k /= 2.0f;
        font.drawString(s, 541 - k, 463, -1, 0);
        k -= (TextRenderer.getWidth(s, -1) + 6);
        painter.drawImage(MainScreen.menuTexture, 34, 541.0f - k, 465);
        k -= (MainScreen.menuTexture.frames[34].width + 1);
        font.setFont(1, 20, 255, 201, 9, 255);
        font.setOutline(0, 0, 0, 255);
        font.drawString(s2, 541 - k, 463, -1, 0);
        font.setFont(1, 17, 255, 255, 255, 255);
        font.setOutline(0, 0, 0, 255);
        // The rifle stat is the level times 10, so level 4 shows 40 with 50 as the next value.
        s = GameConfig2.STAT_NAMES_SHORT[GameView.language] + ": " + gameContext.playerData.text[gameContext.playerData.heroIndex] * 10;
        s2 = "" + (gameContext.playerData.text[gameContext.playerData.heroIndex] + 1) * 10;
        k = TextRenderer.getWidth(s, -1) + MainScreen.menuTexture.frames[34].width + 16.0f + TextRenderer.getWidth(s2, -1);
        k /= 2.0f;
        font.drawString(s, 541 - k, 492, -1, 0);
        k -= (TextRenderer.getWidth(s, -1) + 6);
        painter.drawImage(MainScreen.menuTexture, 34, 541.0f - k, 494);
        k -= (MainScreen.menuTexture.frames[34].width + 1);
        font.setFont(1, 17, 255, 201, 9, 255);
        font.setOutline(0, 0, 0, 255);
        font.drawString(s2, 541 - k, 492, -1, 0);
        // Same three-state button as the skill block but driven by the rifle level; the price is
        // column 1 of STAGE_REWARD_RANGES and the button id is 55.
        if (gameContext.playerData.text[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5) {
            gameContext.buttons.drawButton(GameView.commonImage, 59, 456, 513,
                    55, 0);
            font.setFont(1, 20, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            s = MathUtil.formatNumber(GameConfig2.STAGE_REWARD_RANGES[gameContext.playerData.text[gameContext.playerData.heroIndex]][1]);
            float w = TextRenderer.getWidth(s, -1) / 2.0f + 4.0f;
            float x = 456 + GameView.commonImage.frames[59].width / 2, y = 513 + GameView.commonImage.frames[59].height / 2;
            painter.drawImageScaled(GameView.commonImage, 19, x - (w * MainScreen.drawScale), y - 3.0f, 0.4f * MainScreen.drawScale);
            w -= (GameView.commonImage.frames[19].width * 0.4f / 2.0f + 2.0f);
            font.drawStringScaled(s, x - w, y - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            gameContext.buttons.drawButtonBadge(MainScreen.drawX + 149.0f * MainScreen.drawScale, MainScreen.drawY - 14.0f * MainScreen.drawScale, MainScreen.drawScale);
        } else if (gameContext.playerData.text[gameContext.playerData.heroIndex] == 20) {
            painter.drawImage(MainScreen.menuTexture, 32, 456, 513);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    s = "\uCD5C\uB300 \uB808\uBCA8";
                    break;
                case 1:
                    s = "MAX LEVEL";
                    break;
            }
            font.drawString(s, 456 + MainScreen.menuTexture.frames[30].width / 2, 513 + 27, -2, 20);
        } else {
            painter.drawImage(MainScreen.menuTexture, 32, 456, 513);
            font.setFont(1, 18, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            String s3 = null;
            switch (GameView.language) {
                case 0:
                    s3 = "\uB300\uC7A5 $08\uB808\uBCA8 " + (gameContext.playerData.text[gameContext.playerData.heroIndex] + 1) * 5;
                    font.drawString(s3, 456 + MainScreen.menuTexture.frames[30].width / 2, 513 + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "\uB2EC\uC131\uC2DC \uAC15\uD654\uAC00\uB2A5";
                    break;
                case 1:
                    s3 = "Upgrade available at";
                    font.drawString(s3, 456 + MainScreen.menuTexture.frames[30].width / 2, 513 + 17, -2, 20);
                    font.setFont(1, 18, 255, 255, 255, 255);
                    font.setOutline(0, 0, 0, 255);
                    s = "Captain Level $08" + (gameContext.playerData.text[gameContext.playerData.heroIndex] + 1) * 5;
                    break;
            }
            font.drawString(s, 456 + MainScreen.menuTexture.frames[30].width / 2, 513 + 37, -2, 20);
        }
    }

    /**
     * Draws the right half: three soldier cards stacked 164 pixels apart, starting at y = 105.
     * Each card shows the soldier sprite, its level, two stat lines and a cost line with red
     * next-level values, then an upgrade, max or locked button like drawRow() but keyed on
     * magic[heroIndex][i].
     */
    public void drawSoldierPanel() {
        String s;
        for (int i = 0; i < 3; i++) {
            painter.drawImage(centerImg, 3, 734, 164 * i + 105);
            painter.drawImage(GameView.commonImage, i, 739, 164 * i + 108);
            // Soldier 0 is drawn at 0.83 scale and one pixel lower; the other two are drawn
            // unscaled.
            if (i == 0)
                painter.drawSpriteScaled(soldierImgs[i], 838, 164 * i + 192, soldierFrames[i], 0.83f);
            else
                painter.drawSpriteRaw(soldierImgs[i], 838, 164 * i + 191, soldierFrames[i]);
            painter.drawImage(centerImg, i + 4, 754, 164 * i + 201);
            float k = centerImg.frames[i + 4].width + 4;
            font.setFont(1, 20, 255, 255, 255, 255);
            font.setOutline(0, 0, 0, 255);
            String s2 = "Lv. " + gameContext.playerData.magic[gameContext.playerData.heroIndex][i];
            font.drawString(s2, 754 + k, 164 * i + 215, 0, 0);

            font.setFont(1, 17, 40, 61, 109, 255);
            // rowIndex maps soldier type and level to a unitInfos row; it is computed again for
            // level + 1 because the next level's figures may come from a different row.
            int index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i]);
            s = GameConfig2.STAT_NAMES_SHORT[GameView.language] + ": "
                    + (int) DamageCalc.levelValue(index, gameContext.playerData.magic[gameContext.playerData.heroIndex][i], false, false, i, 0, false);
            float offset = TextRenderer.getWidth(s, -1);
            font.drawString(s, 923, 164 * i + 120, -1, 0);
            // Next-level figures are only drawn below level 100, the soldier level cap used for
            // the max-level button.
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < 100) {
                offset += 6;
                painter.drawImage(MainScreen.menuTexture, 34, 923 + offset, 164 * i + 122);
                offset += (MainScreen.menuTexture.frames[34].width + 4);
                index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i] + 1);
                s2 = new StringBuilder(String.valueOf((int) DamageCalc.levelValue(index, gameContext.playerData.magic[gameContext.playerData.heroIndex][i] + 1, false, false, i, 0, false))).toString();
                font.setFont(1, 17, 207, 0, 0, 255);
                font.drawString(s2, 923 + offset, 164 * i + 120, -1, 0);
            }
            font.setFont(1, 17, 40, 61, 109, 255);
            index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i]);
            s = GameConfig2.STAT_NAMES[GameView.language] + ": "
                    + (int) DamageCalc.growthValue(index, gameContext.playerData.magic[gameContext.playerData.heroIndex][i], false, false, i, 0, false);
            offset = TextRenderer.getWidth(s, -1);
            font.drawString(s, 923, 164 * i + 143, -1, 0);
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < 100) {
                offset += 6;
                painter.drawImage(MainScreen.menuTexture, 34, 923 + offset, 164 * i + 145);
                offset += (MainScreen.menuTexture.frames[34].width + 4);
                index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i] + 1);
                s = new StringBuilder(String.valueOf((int) DamageCalc.growthValue(index, gameContext.playerData.magic[gameContext.playerData.heroIndex][i] + 1, false, false, i, 0, false))).toString();
                font.setFont(1, 17, 207, 0, 0, 255);
                font.drawString(s, 923 + offset, 164 * i + 143, -1, 0);
            }
            font.setFont(1, 17, 40, 61, 109, 255);
            index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i]);
            // Cost at the current level, read from the unitInfos row for that level.
            int cost = GameView.unitInfos[index].cost;

            switch (GameView.language) {
                case 0:
                    s = "소비개껌: " + cost;
                    break;
                case 1:
                    s = "Dog Chew Cost: " + cost;
                    break;
            }

            offset = TextRenderer.getWidth(s, -1);
            font.drawString(s, 923, 164 * i + 166, -1, 0);
            index = DamageCalc.rowIndex(i, gameContext.playerData.magic[gameContext.playerData.heroIndex][i] + 1);
            int cost1 = GameView.unitInfos[index].cost;
            // The cost arrow and next cost appear only when the next level changes the cost, so an
            // unchanged cost prints a single number.
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < 100 && cost != cost1) {
                switch (GameView.language) {
                    case 0:
                        offset += 6;
                        break;
                    case 1:
                        offset += 10;
                        break;
                }

                painter.drawImage(MainScreen.menuTexture, 34, 923 + offset, 164 * i + 168);
                offset += (MainScreen.menuTexture.frames[34].width + 4);
                s = "" + cost1;
                font.setFont(1, 17, 207, 0, 0, 255);
                font.drawString(s, 923 + offset, 164 * i + 166, -1, 0);
            }
            // Soldier levels can rise up to the captain tier; the gold price is
            // UNIT_GROWTH_TABLE[level - 1][i], and button 57 + i is placed at y = 195 + i * 164,
            // matching onTouch().
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
                gameContext.buttons.drawButton(MainScreen.menuTexture, 30, 964, 195 + i * 164, 57 + i, 0);
                font.setFont(1, 20, 255, 255, 255, 255);
                font.setOutline(0, 0, 0, 255);
                s = MathUtil.formatNumber(GameConfig2.UNIT_GROWTH_TABLE[gameContext.playerData.magic[gameContext.playerData.heroIndex][i] - 1][i]);
                float w = TextRenderer.getWidth(s, -1) / 2.0f + 4.0f;
                float x = 964 + MainScreen.menuTexture.frames[30].width / 2, y = (195 + i * 164) + MainScreen.menuTexture.frames[30].height / 2;
                painter.drawImageScaled(GameView.commonImage, 14, x - (w * MainScreen.drawScale), y - 3.0f, 0.4f * MainScreen.drawScale);
                w -= (GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f);
                font.drawStringScaled(s, x - w, y - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                gameContext.buttons.drawButtonBadge(MainScreen.drawX + 149.0f * MainScreen.drawScale, MainScreen.drawY - 14.0f * MainScreen.drawScale, MainScreen.drawScale);
            } else if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] == 100) {
                painter.drawImage(MainScreen.menuTexture, 32, 964, 195 + i * 164);
                font.setFont(1, 18, 255, 255, 255, 255);
                font.setOutline(0, 0, 0, 255);
                switch (GameView.language) {
                    case 0:
                        s = "\uCD5C\uB300 \uB808\uBCA8";
                        break;
                    case 1:
                        s = "Max Level";
                        break;
                }
                font.drawString(s, 964 + MainScreen.menuTexture.frames[30].width / 2, 195 + i * 164 + 27, -2, 20);
            } else if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] == gameContext.playerData.tier[gameContext.playerData.heroIndex]) {
                painter.drawImage(MainScreen.menuTexture, 32, 964, 195 + i * 164);
                font.setFont(1, 18, 255, 255, 255, 255);
                font.setOutline(0, 0, 0, 255);
                String s3 = null;
                switch (GameView.language) {
                    case 0:
                        // The locked panel names tier + 1, which equals the soldier level plus one
                        // here because this branch runs only when the two are equal.
                        s3 = "\uB300\uC7A5 $08\uB808\uBCA8 " + (gameContext.playerData.tier[gameContext.playerData.heroIndex] + 1);
                        font.drawString(s3, 964 + MainScreen.menuTexture.frames[30].width / 2, 195 + i * 164 + 17, -2, 20);
                        font.setFont(1, 18, 255, 255, 255, 255);
                        font.setOutline(0, 0, 0, 255);
                        s = "\uB2EC\uC131\uC2DC \uAC15\uD654\uAC00\uB2A5";
                        break;
                    case 1:
                        s3 = "Upgrade available at ";
                        font.drawString(s3, 964 + MainScreen.menuTexture.frames[30].width / 2, 195 + i * 164 + 17, -2, 20);
                        font.setFont(1, 18, 255, 255, 255, 255);
                        font.setOutline(0, 0, 0, 255);
                        s = "Captain Level $08" + (gameContext.playerData.tier[gameContext.playerData.heroIndex] + 1);
                        break;
                }
                font.drawString(s, 964 + MainScreen.menuTexture.frames[30].width / 2, 195 + i * 164 + 37, -2, 20);
            }
        }
        font.setFont(1, 17, 236, 255, 164, 255);
        font.setOutline(0, 0, 0, 255);

        // Footnote under the soldier cards, one string per language.
        switch (GameView.language) {
            case 0:
                font.drawString("* \uac15\uc544\uc9c0\ub4e4\uc740 5\ub808\ubca8\ub9c8\ub2e4 \ubaa8\uc2b5\uc774 \ubc14\ub01d\ub2c8\ub2e4", 939, 593, -1, 20);
                break;
            case 1:
                font.drawString("*Their appearance will change after 5 levels each.", 939, 593, -1, 20);
                break;
        }

    }

    /**
     * The captain panel is drawn before the soldier panel; each sets its own fonts, so the order
     * does not change how either looks.
     */
    public void draw() {
        drawCaptainPanel();
        drawSoldierPanel();
    }

    /**
     * Advances every animation by one frame per call. A frame is incremented after the comparison,
     * so a sprite with 4 frames runs 0, 1, 2, 3 and then returns to 0.
     */
    public void update() {
        if (bodyFrame++ >= bodyImg.frameCount - 1)
            bodyFrame = 0;
        for (int i = 0; i < 3; i++)
            if (soldierFrames[i]++ >= soldierFrameCounts[i] - 1)
                soldierFrames[i] = 0;
        if (levelUpIndex >= 0) {
            // The sound plays once per effect, on the call that starts with levelUpFrame at 5.
            if (levelUpFrame == 5)
                Sound.PlayEffSnd(6);
            // When the last frame has passed, the effect is turned off and its counter rewound for
            // the next level-up.
            if (levelUpFrame++ >= levelUpImg.frameCount - 1) {
                levelUpIndex = -1;
                levelUpFrame = 0;
            }
        }
        // a soldier's sprite changes every 5 levels
        if (pendingIndex >= 0) {
            // Soldier slots 0..2 open dialogs 4..6.
            MessageDialog.game.dialogs.open(pendingIndex + 4);
            // Only a level that is a multiple of 5 gives a new file number, for example level 10
            // gives level / 5 = 2, so other levels keep the loaded sprite.
            if (gameContext.playerData.magic[gameContext.playerData.heroIndex][pendingIndex] % 5 == 0)
                reloadSoldier(pendingIndex);
            pendingIndex = -1;
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadImages();
        }
    }

    /**
     * Maps button ids to actions. 50 opens dialog 27. Ids 51..53 and 57..59 spend gold and send
     * the upgrade straight to the network. Ids 54 and 55 spend gems and open confirmation dialog 2
     * or 3 first. A failed gold check shows alert 4 and a failed gem check alert 5; other ids do
     * nothing.
     */
    public void onButton(int i) {
        switch (i) {
            case 50:
                MessageDialog.game.dialogs.open(27);
                break;
            case 51:
            case 52:
            case 53: {
                // Turns ids 51, 52 and 53 into stat rows 0, 1 and 2.
                int k = i - 51;
                // The check compares playerData.gold with the same price the row button
                // displays. On success the upgrade is sent with the row index 0..2, otherwise
                // alert 4 is shown.
                if (gameContext.playerData.gold >= GameConfig2.UNIT_POWER_TABLE[gameContext.playerData.armorTable[gameContext.playerData.heroIndex][k] - 1][k])
                    NetworkFacade.sendLevel(k);
                else
                    gameContext.prompt.show(4);
            }
            break;
            case 54: {
                int k = gameContext.playerData.gems;
                // The check compares playerData.gems with the price drawn on button 54. Dialog 2
                // opens only when it is affordable, otherwise alert 5.
                if (k >= GameConfig2.STAGE_REWARD_RANGES[gameContext.playerData.attack[gameContext.playerData.heroIndex]][0]) {
                    MessageDialog.game.dialogs.open(2);
                } else
                    gameContext.prompt.show(5);
            }
            break;
            // Same check as id 54 but for the rifle: the price is column 1 at the rifle level, and
            // dialog 3 opens when it is affordable.
            case 55: {
                int k = gameContext.playerData.gems;
                if (k >= GameConfig2.STAGE_REWARD_RANGES[gameContext.playerData.text[gameContext.playerData.heroIndex]][1]) {
                    MessageDialog.game.dialogs.open(3);
                } else
                    gameContext.prompt.show(5);
            }
            break;
            // i - 57 gives soldier slot 0..2; the price is the same UNIT_GROWTH_TABLE entry the
            // soldier card shows on its button.
            case 57:
            case 58:
            case 59:
                if (gameContext.playerData.gold >= GameConfig2.UNIT_GROWTH_TABLE[gameContext.playerData.magic[gameContext.playerData.heroIndex][i - 57] - 1][i - 57]) {
                    NetworkFacade.sendKind(i - 57);
                } else
                    gameContext.prompt.show(4);
                break;
        }
    }

    /**
     * Only touch state 0 is handled. Each upgrade button is registered with the same image,
     * coordinates and id used to draw it, and only while its test passes, so max-level and locked
     * panels take no touches. Button 50 is registered on every touch.
     */
    public void onTouch(TouchEvent touch) {
        switch (touch.state) {
            case 0:
                gameContext.buttons.touchButton(centerImg, 1, 260.0f, 103.0f, 50, touch);
                if (gameContext.playerData.armorTable[gameContext.playerData.heroIndex][0] < gameContext.playerData.tier[gameContext.playerData.heroIndex])
                    gameContext.buttons.touchButton(MainScreen.menuTexture, 30, 527, 111, 51, touch);
                if (gameContext.playerData.armorTable[gameContext.playerData.heroIndex][1] < gameContext.playerData.tier[gameContext.playerData.heroIndex])
                    gameContext.buttons.touchButton(MainScreen.menuTexture, 30, 527, 191, 52, touch);
                if (gameContext.playerData.armorTable[gameContext.playerData.heroIndex][2] < gameContext.playerData.tier[gameContext.playerData.heroIndex])
                    gameContext.buttons.touchButton(MainScreen.menuTexture, 30, 527, 271, 53, touch);
                if (gameContext.playerData.attack[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5)
                    gameContext.buttons.touchButton(GameView.commonImage, 59, 172, 513, 54, touch);
                if (gameContext.playerData.text[gameContext.playerData.heroIndex] < gameContext.playerData.tier[gameContext.playerData.heroIndex] / 5)
                    gameContext.buttons.touchButton(GameView.commonImage, 59, 456, 513, 55, touch);
                for (int i = 0; i < 3; i++)
                    if (gameContext.playerData.magic[gameContext.playerData.heroIndex][i] < gameContext.playerData.tier[gameContext.playerData.heroIndex])
                        gameContext.buttons.touchButton(MainScreen.menuTexture, 30, 964, 195 + i * 164, 57 + i, touch);
                break;
        }
    }

    // Entry points of menu scene 1 (MainScreen).

    public void open() {
        reset();
    }

    /**
     * Leaves the page: its images are freed, and three empty soldier slots are left for
     * reloadImages, which each entry to the menus runs (MainScreen.reloadAssets).
     */
    public void close() {
        release();
        soldierImgs = new SpriteList[3];
    }

    /**
     * Passes the id straight to onButton(), so both entry points act the same.
     */
    public void handleButton(int id) {
        onButton(id);
    }

    /** The most hero slots that can be bought, and the extension level bought and its most. */
    public static int capacityLimit, extensionCurrent, extensionMax;
}
