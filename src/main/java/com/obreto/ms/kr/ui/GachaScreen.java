/*
 * Runs a gacha draw screen: a side-scrolling row of five purchase slots, a roll animation, and a
 * grid of result cells drawn over it. The phase field orders the flow: -1 is browsing, startRoll
 * sets 0 for the roll clip, beginResult sets 1 for the reveal, and updateAnimation then moves to
 * 2, which loops an idle clip and shows the OK and guild-share buttons. onTouch hit-tests the
 * buttons and hands the one under the finger to the shared button helper with ids 240–250 and 262,
 * and onCommand acts on the same ids: it checks funds, cooldowns and inventory room, then sends a
 * draw request and sets purchasePending. The static result arrays hold 11 cells each, are created
 * in the constructor and are read by drawResults.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.FrameAnchors;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.naver.glink.android.sdk.Glink;

public class GachaScreen {
    MessageDialog game;
    SpriteRenderer graphics;
    TextRenderer font;
    /**
     * Numbers drawn beside the mileage icon under slots 0 to 3, one per slot.
     */
    int[] drawCosts = new int[] { 30, 10, 3, 1 };
    /**
     * Row of GameConfig2.ITEM_RANGES used by the running roll, and -1 while browsing; startRoll
     * and the later phases index that table with it, so it must be a valid row whenever phase is 0
     * or above.
     */
    public static int currentIndex;
    /**
     * -1 browsing, 0 roll clip, 1 reveal clip, 2 result idle loop; drawResults draws nothing while
     * this is below 0.
     */
    public int phase;
    ImageSheet gachaImage;
    SpriteList gambleImage;
    /**
     * Current clip in gambleImage: frame runs from startFrame up to endFrame - 1, one step per
     * updateAnimation call.
     */
    private int startFrame;
    private int endFrame;
    private int frame;
    /**
     * Horizontal offset subtracted from every slot's x; slots sit 260 apart, so 260 (maxScrollX)
     * shifts the row by exactly one slot.
     */
    private float scrollX;
    private float maxScrollX;
    /**
     * Button id found under the finger at touch-down, or -1; on release only this button is passed
     * on, and a drag longer than 5 units clears it.
     */
    private int hoverTarget;
    private boolean dragging;
    public static boolean reloadPending = false;
    /**
     * Set when a paid or free draw request is sent; while it is true, releases on the slot buttons
     * are ignored in onTouch.
     */
    public static boolean purchasePending = false;
    /**
     * Result cells, 11 entries each; cell 10 is the one drawn with the progress fade and the scale
     * pop.
     */
    public static int[] itemStates, itemIds, itemTypes, itemLevels;
    public static String[] itemLabels;
    ImageSheet mileageImage;

    /**
     * The highlighted cell's draw scale and fade level; startRoll sets them to 2.1 and 0 before
     * each roll.
     */
    float scale, progress;

    /**
     * Recreates the static result arrays on each construction, replacing whatever they held
     * before.
     */
    public GachaScreen(MessageDialog main) {
        this.game = main;
        this.graphics = this.game.graphics;
        this.font = this.game.textRenderer;

        itemStates = new int[11];
        itemIds = new int[11];
        itemTypes = new int[11];
        itemLabels = new String[11];
        itemLevels = new int[11];

        this.phase = -1;
    }

    /**
     * selectedTab is cleared first and set to 4 (the gacha's tab) last, after scroll and state are
     * reset. screenMode 23 opens the screen scrolled to the end of the row.
     */
    public void enter() {
        this.game.selectedTab = -1;
        // Remembers the scene that was showing so the caller can return to it.
        this.game.prevScene = MessageDialog.currentScene;
        GachaScreen.currentIndex = -1;
        this.phase = -1;
        // 스크린 바로접근 이벤트
        if ( this.game.party.screenMode == 23 ) this.scrollX = 260f; else this.scrollX = 0f;
        // One slot pitch, so the row can scroll until slot 4 takes slot 3's place.
        this.maxScrollX = 260f;
        GachaScreen.reloadPending = false;

        this.game.selectedTab = 4;
    }

    /**
     * Loads the three sheets and starts BGM track 0; it must run before any draw or touch, because
     * those read gachaImage.frames and mileageImage.
     */
    public void loadImages() {
        this.gachaImage = new ImageSheet();
        ResourceLoader.load(this.gachaImage, "gacha_img.ida");

        this.gambleImage = new SpriteList();
        ResourceLoader.load(this.gambleImage, "gamble.fda");

        this.mileageImage = new ImageSheet();
        ResourceLoader.load(this.mileageImage, "mileage.ida");
        
        MessageDialog.game.playBgm(0, false);
    }

    /**
     * Nulls each field after release, so draw or touch calls made before the next loadImages would
     * fail.
     */
    public void releaseImages() {
        ResourceLoader.release(this.gachaImage);
        this.gachaImage = null;

        ResourceLoader.release(this.gambleImage);
        this.gambleImage = null;

        ResourceLoader.release(this.mileageImage);
        this.mileageImage = null;
    }

    /**
     * Sets badge 4 when the first expired free-draw timer counts; timer 2 (slot 4) counts only
     * while daily draws remain. The loop stops at the first expired timer: with timers 0 and 1
     * still running and timer 2 expired but freeDrawsUsed equal to freeDrawLimit, the badge stays
     * false.
     */
    public void updateFreeDrawFlag() {
        MainScreen.badgeVisible[4] = false;
        for (int i = 0; i < 3; i++) {
            if (GameView.timeLimitsB[i] - GameView.nowMillis < 0L) {
                if ((i != 2) || (GameView.freeDrawsUsed < GameView.freeDrawLimit)) {
                    MainScreen.badgeVisible[4] = true;
                }
                break;
            }
        }
    }

    /**
     * Columns 0 and 1 of the chosen ITEM_RANGES row bound the roll clip; beginResult uses columns
     * 2 and 3, and updateAnimation uses columns 4 and 5 for the idle loop.
     */
    public void startRoll(int index) {
        currentIndex = index;
        startFrame = GameConfig2.ITEM_RANGES[index][0];
        endFrame = GameConfig2.ITEM_RANGES[index][1];
        frame = startFrame;
        phase = 0;
        scale = 2.1F;
        progress = 0.0F;
    }

    public void beginResult() {
        startFrame = GameConfig2.ITEM_RANGES[currentIndex][2];
        endFrame = GameConfig2.ITEM_RANGES[currentIndex][3];
        frame = startFrame;
        phase = 1;
    }

    public void drawSlot(int i) {
        // Card x for slot i at pitch 260: slot 2 with scrollX 0 gives 92 + 520 = 612. trackmapX
        // first holds a y coordinate and is later reused as the gauge width.
        float cardX = 92 + i * 260 - this.scrollX;
        float trackmapX = 139.0F;
        // Frame i + 1 of gachaImage is slot i's card art, so frames 1 to 5 cover the five slots.
        this.graphics.drawImage(this.gachaImage, i + 1, cardX, trackmapX);

        String label;

        // Only slot 4 shows the cookie line above its card; any language other than 0 or 1 draws
        // an empty label.
        switch (i) {
        case 4:
            this.font.setStyle(1, 18, 255, 255, 255, 255);
            this.font.setShadow(0, 0, 0, 255);

            switch (GameView.language) {
            case 0:
                label = "내 쿠키: $16" + this.game.party.cookies + "/" + (GameConfig2.selectedIndex);
                break;

            case 1:
                label = "Cookies: $16" + this.game.party.cookies + "/" + (GameConfig2.selectedIndex);
                break;
            default:
                label = "";
            }

            this.font.drawText(label, 121.0F + cardX, trackmapX - 18.0F, -1, 20);
        }

        cardX = i * 260 + 95 - this.scrollX;
        trackmapX = 482.0F;
        // Paid button at y 482 with id 240 + i, the same id that onTouch hit-tests and onCommand
        // handles.
        this.game.buttons.drawButton(this.gachaImage, 6, cardX, trackmapX, 240 + i, 1);

        this.font.setStyle(1, 22, 255, 255, 255, 255);
        this.font.setShadow(0, 0, 0, 255);

        // Price per slot. Slot 4 shows the cookie icon, and the others show the gem icon from
        // commonImage.
        int cost = PriceTables.thresholds[i];
        // Text is set here, before the language switches below; where a switch has no matching
        // case, the label keeps this cost text.
        label = MathUtil.formatCost(cost);

        if (i == 4) {
            // Slot 4 is priced in cookies, matching the cookie check in onCommand; positions are
            // offsets from MainScreen.drawX/drawY scaled by MainScreen.drawScale.
            this.graphics.drawScaled(MainScreen.menuTexture, 60, MainScreen.drawX + 70.0F * MainScreen.drawScale,
                    MainScreen.drawY + 1.0F * MainScreen.drawScale, 0.78F * MainScreen.drawScale);
            this.font.drawTextScaled(label, MainScreen.drawX + 121.0F * MainScreen.drawScale,
                    MainScreen.drawY + 9.0F * MainScreen.drawScale, 0, -1, MainScreen.drawScale,
                    MainScreen.drawScale);
        } else {
            this.graphics.drawScaled(GameView.commonImage, 19, MainScreen.drawX + 62.0F * MainScreen.drawScale,
                    MainScreen.drawY - 1.0F * MainScreen.drawScale, 0.4F * MainScreen.drawScale);
            this.font.drawTextScaled(label, MainScreen.drawX + 111.0F * MainScreen.drawScale,
                    MainScreen.drawY + 9.0F * MainScreen.drawScale, 0, -1, MainScreen.drawScale,
                    MainScreen.drawScale);
        }

        // free-draw buttons exist only for slots 2..4
        if (i >= 2) {
            // Slots 2, 3 and 4 use timers 0, 1 and 2; a value of zero or less means the free draw
            // is ready.
            long remaining = GameView.timeLimitsB[(i - 2)] - GameView.nowMillis;

            if (i == 4) {
                // Daily limit reached: the free button is drawn dimmed with tint 0.3, and the tint
                // is reset to 1 afterwards so later draws are not dimmed too.
                if (GameView.freeDrawsUsed >= GameView.freeDrawLimit) {
                    SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
                    // Free button at y 535 with id 246 + i - 2, giving 246 to 248 for slots 2 to
                    // 4.
                    this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F + 1.0F, 246 + i - 2, 1);

                    switch (GameView.language) {
                    case 0:
                        label = "오늘 모두 뽑음!";
                        break;

                    case 1:
                        label = "No more free draws!";
                        break;
                    }

                    this.font.setStyle(1, 20, 255, 255, 255, 255);
                    this.font.setShadow(0, 0, 0, 255);
                    this.font.drawTextScaled(label, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                            MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -1, MainScreen.drawScale,
                            MainScreen.drawScale);
                    SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                    
                } else if (remaining <= 0L) {
                    this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F + 1.0F, 246 + i - 2, 1);

                    switch (GameView.language) {
                    case 0:
                        // Shows draws left against the daily limit: with a limit of 5 and 2 used
                        // this reads (3/5).
                        label = "무료 뽑기 가능! " + "(" + (GameView.freeDrawLimit - GameView.freeDrawsUsed) + "/" + GameView.freeDrawLimit + ")";
                        break;

                    case 1:
                        label = "Free draw available! " + "(" + (GameView.freeDrawLimit - GameView.freeDrawsUsed) + "/" + GameView.freeDrawLimit + ")";
                        break;
                    }

                    this.font.setStyle(1, 20, 255, 255, 255, 255);
                    this.font.setShadow(0, 0, 0, 255);
                    this.font.drawTextScaled(label, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                            MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -1, MainScreen.drawScale,
                            MainScreen.drawScale);
                    this.game.buttons.drawCoinIcon(MainScreen.drawX + 215.0F * MainScreen.drawScale,
                            MainScreen.drawY - 8.0F * MainScreen.drawScale, MainScreen.drawScale);
                } else {
                    switch (GameView.language) {
                    case 0:
                        label = MathUtil.formatLong(remaining) + " 후에 무료뽑기"
                                + " (" +(GameView.freeDrawLimit - GameView.freeDrawsUsed) + "/" + GameView.freeDrawLimit+ ")";
                        break;

                    case 1:
                        label = "Free draw available after " + MathUtil.formatShort(remaining)
                                + "(" +(GameView.freeDrawLimit - GameView.freeDrawsUsed) + "/" + GameView.freeDrawLimit+ ")";
                        break;
                    }

                    this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F + 1.0F, 246 + i - 2, 1);

                    this.font.setStyle(1, 16, 255, 255, 255, 255);
                    this.font.setShadow(0, 0, 0, 255);
                    this.font.drawTextScaled(label, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                            MainScreen.drawY + 14.0F * MainScreen.drawScale, 20, -1, MainScreen.drawScale,
                            MainScreen.drawScale);
                    this.graphics.drawImage(this.gachaImage, 7, MainScreen.drawX + 14.0F * MainScreen.drawScale,
                            MainScreen.drawY + 28.0F * MainScreen.drawScale);

                    // gauge width grows as the waiting time runs out
                    trackmapX = this.gachaImage.frames[8].width
                            - this.gachaImage.frames[8].width * ((float) remaining / GameView.timeLimits[(i - 2)]);

                    // Keeps the width within 0 to the frame width; for example, remaining time
                    // longer than timeLimits would give a negative width, which becomes 0.
                    if (trackmapX > this.gachaImage.frames[8].width) {
                        trackmapX = this.gachaImage.frames[8].width;
                    } else if (trackmapX < 0.0F) {
                        trackmapX = 0.0F;
                    }
                    this.graphics.drawClipped(this.gachaImage, 8, MainScreen.drawX + 17.0F * MainScreen.drawScale,
                            MainScreen.drawY + 30.0F * MainScreen.drawScale, 0.0F, 0.0F,
                            trackmapX * MainScreen.drawScale, this.gachaImage.frames[8].height * MainScreen.drawScale);
                }
            } else if (remaining <= 0L) {
                this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F + 1.0F, 246 + i - 2, 1);

                switch (GameView.language) {
                case 0:
                    label = "무료 뽑기 가능!";
                    break;

                case 1:
                    label = "Free draw available!";
                    break;
                }

                this.font.setStyle(1, 20, 255, 255, 255, 255);
                this.font.setShadow(0, 0, 0, 255);
                this.font.drawTextScaled(label, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                        MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -1, MainScreen.drawScale,
                        MainScreen.drawScale);
                this.game.buttons.drawCoinIcon(MainScreen.drawX + 215.0F * MainScreen.drawScale,
                        MainScreen.drawY - 8.0F * MainScreen.drawScale, MainScreen.drawScale);
            } else {
                switch (GameView.language) {
                case 0:
                    label = MathUtil.formatLong(remaining) + " 후에 무료뽑기";
                    break;

                case 1:
                    label = "Free draw available after " + MathUtil.formatShort(remaining);
                    break;
                }

                this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F + 1.0F, 246 + i - 2, 1);

                this.font.setStyle(1, 16, 255, 255, 255, 255);
                this.font.setShadow(0, 0, 0, 255);
                this.font.drawTextScaled(label, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                        MainScreen.drawY + 14.0F * MainScreen.drawScale, 20, -1, MainScreen.drawScale,
                        MainScreen.drawScale);
                this.graphics.drawImage(this.gachaImage, 7, MainScreen.drawX + 14.0F * MainScreen.drawScale,
                        MainScreen.drawY + 28.0F * MainScreen.drawScale);

                // gauge width grows as the waiting time runs out
                trackmapX = this.gachaImage.frames[8].width
                        - this.gachaImage.frames[8].width * ((float) remaining / GameView.timeLimits[(i - 2)]);

                if (trackmapX > this.gachaImage.frames[8].width) {
                    trackmapX = this.gachaImage.frames[8].width;
                } else if (trackmapX < 0.0F) {
                    trackmapX = 0.0F;
                }
                this.graphics.drawClipped(this.gachaImage, 8, MainScreen.drawX + 17.0F * MainScreen.drawScale,
                        MainScreen.drawY + 30.0F * MainScreen.drawScale, 0.0F, 0.0F,
                        trackmapX * MainScreen.drawScale, this.gachaImage.frames[8].height * MainScreen.drawScale);
            }
        }

        if ((i == 0) || (i == 2)) {
            long remaining = 0L;
            if (remaining > 0L) {
                this.graphics.drawImage(this.game.renderer.iconSheet, 18, 63 + i * 260 - this.scrollX, 170.0F);
                this.graphics.drawImage(this.game.renderer.iconSheet, 11, 63 + i * 260 - this.scrollX, 99.0F);

                this.font.setStyle(1, 16, 0, 255, 216, 255);
                this.font.setShadow(0, 0, 0, 255);

                switch (GameView.language) {
                case 0:
                    this.font
                            .drawText(MathUtil.formatShort(remaining) + "남음", 110 + i * 260 - this.scrollX, 160.0F, -1, 0);
                    break;

                case 1:
                    this.font.drawText("remaining " + MathUtil.formatShort(remaining), 110 + i * 260 - this.scrollX,
                            160.0F, -1, 0);
                }
            } else {
                this.graphics.drawImage(this.game.renderer.iconSheet, 28, 63 + i * 260 - this.scrollX, 170.0F);
                this.graphics.drawImage(this.game.renderer.iconSheet, 27, 63 + i * 260 - this.scrollX, 99.0F);
            }
        }

        // Slots 0 to 3 show the mileage icon, with their drawCosts value drawn 37 units to its
        // right.
        if (i < 4) {
            this.graphics.drawImage(this.mileageImage, 0, i * 260 + 83 - this.scrollX, 163.0F);

            this.font.setStyle(1, 20, 255, 255, 255, 255);
            this.font.drawText(this.drawCosts[i] + "", i * 260 + 83 - this.scrollX + 37.0F, 187.0F, -1, 20);
        }
    }

    /**
     * Button 262 sits at the row's left edge and scrolls with it; the five slots are drawn after
     * it.
     */
    public void drawAllSlots() {
        this.game.buttons.drawButton(GameView.commonImage, 122, 10.0F - this.scrollX, 80.0F, 262, 0);

        for (int i = 0; i < 5; i++)
            drawSlot(i);
    }

    /**
     * Draws the current gamble frame, then one cell per anchor chosen by itemStates: 0 is an icon
     * with its label, 1 is a rune icon with a level badge or skill overlay, and 2 is a single
     * placeholder image. A phase 1 overlay frame or the phase 2 buttons go on top.
     */
    public void drawResults() {
        if (this.phase < 0) {
            return;
        }
        // anchorLayer is set before the frame draw, and FrameAnchors.anchorCount and
        // anchorPositions are read right after it.
        FrameAnchors.anchorLayer = 29;
        this.graphics.drawGambleFrame(this.gambleImage, 0.0F, 0.0F, this.frame);
        SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);

        float cardX, trackmapX;
        for (int i = 0; i < FrameAnchors.anchorCount; i++) {
            switch (itemStates[i]) {
            case 0:
                if (i == 10) {
                    // Cell 10 is drawn with color set to progress so it fades in as progress
                    // rises; color and tint go back to 1 after it, so the cells that follow draw
                    // normally.
                    SpriteRenderer.setColor(progress, progress, progress, progress);
                    SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                    this.graphics.drawScaled(GameView.iconImages[itemIds[i]], itemTypes[i], FrameAnchors.anchorPositions[i][0],
                                FrameAnchors.anchorPositions[i][1], scale);
                    this.font.setStyle(1, 20, 255, 255, 255, 255);
                    this.font.setShadow(0, 0, 0, 255);
                    this.font.drawText(itemLabels[i], FrameAnchors.anchorPositions[i][0] + 77.0F, FrameAnchors.anchorPositions[i][1] + 120.0F, -1, 20);
                    SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    this.graphics.drawImage(GameView.iconImages[itemIds[i]], itemTypes[i], FrameAnchors.anchorPositions[i][0],
                        FrameAnchors.anchorPositions[i][1]);
                    this.font.setStyle(1, 20, 255, 255, 255, 255);
                    this.font.setShadow(0, 0, 0, 255);
                    this.font.drawText(itemLabels[i], FrameAnchors.anchorPositions[i][0] + 77.0F, FrameAnchors.anchorPositions[i][1] + 120.0F, -1, 20);
                }
                break;

            case 1:
                if (i == 10) {
                    SpriteRenderer.setColor(progress, progress, progress, progress);
                    SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                    float multiplier;
                    // Type 3 icons draw at 0.66 and all others at 0.82, centred on the anchor plus
                    // (78, 74): a frame width of 100 at 0.82 places x at anchor + 78 - 41.
                    if (itemTypes[i] == 3) {
                        multiplier = 0.66F;
                    } else {
                        multiplier = 0.82F;
                    }
                    cardX = FrameAnchors.anchorPositions[i][0] + 78.0F - GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].width
                            * multiplier / 2.0F;
                    trackmapX = FrameAnchors.anchorPositions[i][1] + 74.0F - GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height
                            * multiplier / 2.0F;
                    this.graphics.drawScaled(GameView.runeIconImages[itemIds[i]], itemTypes[i], cardX,
                            trackmapX, scale * multiplier);

                    // Type 4 gets a buff icon and the skill name from
                    // SkillTables.skillNames[language][itemLevels]; other types get the level
                    // badge, commonImage frame itemLevels + 66, near the icon's lower edge.
                    if (itemTypes[i] != 4) {
                        this.graphics.drawScaled(GameView.commonImage, itemLevels[i] +66, cardX - 2.0F,
                                trackmapX + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height * multiplier
                                - 39.0F * multiplier, multiplier * scale);
                    } else {
                        this.graphics.drawScaled(GameView.buffIconImage, itemLevels[i], cardX + 16.0F
                                * multiplier, trackmapX + 16.0F * multiplier, multiplier * scale);

                        this.font.setStyle(1, 17, 255, 255, 255, 255);
                        this.font.setShadow(0, 0, 0, 255);
                        this.font.drawText(SkillTables.skillNames[GameView.language][itemLevels[i]],
                                cardX + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height * multiplier
                                        / 2.0F, trackmapX
                                        + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height - 50.0F, -1, 20);
                    }

                    // commonImage frame itemIds + 5 is drawn over the icon's top-left corner.
                    this.graphics.drawScaled(GameView.commonImage, itemIds[i] + 5, cardX + 2.0F,
                            trackmapX + 1.0F, scale * multiplier);

                    SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);

                    SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    // Other cells use the same layout without scale or color, so only cell 10
                    // animates.
                    float multiplier;
                    if (itemTypes[i] == 3) {
                        multiplier = 0.66F;
                    } else {
                        multiplier = 0.82F;
                    }
                    cardX = FrameAnchors.anchorPositions[i][0] + 78.0F - GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].width
                            * multiplier / 2.0F;
                    trackmapX = FrameAnchors.anchorPositions[i][1] + 74.0F - GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height
                            * multiplier / 2.0F;
                    this.graphics.drawScaled(GameView.runeIconImages[itemIds[i]], itemTypes[i], cardX,
                            trackmapX, multiplier);

                    if (itemTypes[i] != 4) {
                        this.graphics.drawScaled(GameView.commonImage, itemLevels[i] +66, cardX - 2.0F,
                                trackmapX + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height * multiplier
                                        - 39.0F * multiplier, multiplier);
                    } else {
                        this.graphics.drawScaled(GameView.buffIconImage, itemLevels[i], cardX + 16.0F
                                * multiplier, trackmapX + 16.0F * multiplier, multiplier);

                        this.font.setStyle(1, 17, 255, 255, 255, 255);
                        this.font.setShadow(0, 0, 0, 255);
                        this.font.drawText(SkillTables.skillNames[GameView.language][itemLevels[i]],
                                cardX + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height * multiplier
                                        / 2.0F, trackmapX
                                        + GameView.runeIconImages[itemIds[i]].frames[itemTypes[i]].height - 50.0F, -1, 20);
                    }

                    this.graphics.drawScaled(GameView.commonImage, itemIds[i] + 5, cardX + 2.0F,
                            trackmapX + 1.0F, multiplier);
                }
                break;


            case 2:
                this.graphics.drawImage(GameView.commonImage, 14, FrameAnchors.anchorPositions[i][0], FrameAnchors.anchorPositions[i][1]);
                this.font.setStyle(1, 20, 255, 255, 255, 255);
            }

            
        }

        // The overlay frame is shifted by slot: slot 0 uses frame - 668, slots 1 and 2 use frame +
        // 440, and the rest use frame + 368. For example, slot 0 at frame 900 draws frame 232.
        if (this.phase == 1) {
            if (currentIndex == 0) {
                this.graphics.drawGambleFrame(this.gambleImage, 0.0F, 0.0F, this.frame - 668);
            } else if (currentIndex < 3) {
                this.graphics.drawGambleFrame(this.gambleImage, 0.0F, 0.0F, this.frame + 440);
            } else {
                this.graphics.drawGambleFrame(this.gambleImage, 0.0F, 0.0F, this.frame + 368);
            }
        }

        if (this.phase == 2) {
            this.game.buttons.drawButton(GameView.commonImage, 59, 372.0F, 561.0F, 249, 0);
            this.font.setStyle(1, 20, 255, 255, 255, 255);
            this.font.setShadow(0, 0, 0, 255);

            switch (GameView.language) {
            case 0:
                this.font.drawTextScaled("확인", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                        MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
                        MainScreen.drawScale);
                break;

            case 1:
                this.font.drawTextScaled("OK", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
                        MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
                        MainScreen.drawScale);
            }

            // Without a guild (guildId of 0 or less) the share button is drawn dimmed but still
            // takes taps; onCommand then shows a message instead of sharing.
            if (GameView.loginState.guildId <= 0L) {
                SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
            }

            this.game.buttons.drawButton(MainScreen.menuTexture, 61, 573.0F, 561.0F, 250, 0);

            if (GameView.loginState.guildId <= 0L)
                SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Advances the clip by one frame per call and switches phase when a clip ends.
     */
    public void updateAnimation() {
        switch (this.phase) {
        case 0:
            // The roll sound fires once, 24 frames after the roll clip starts.
            if ( this.frame == startFrame + 24 ) Sound.PlayEffSnd( 4 );
            // The post-increment compares the old value: with endFrame 100, the step from frame 99
            // triggers beginResult, so endFrame itself is never shown in this clip.
            if (this.frame++ >= this.endFrame - 1) {
                beginResult();
            }
            break;

        case 1:
            if (this.frame++ >= this.endFrame - 1) {
                this.phase = 2;
                // Columns 4 and 5 hold the idle loop that phase 2 repeats.
                this.startFrame = GameConfig2.ITEM_RANGES[currentIndex][4];
                this.endFrame = GameConfig2.ITEM_RANGES[currentIndex][5];
                this.frame = this.startFrame;
            }
            
            if ( this.frame == 864 ) Sound.PlayEffSnd( 5 );
            
            // fade in the highlighted item, then let it pop
            if ( this.frame > 852  && this.frame < 864) { progress += 0.1f; if ( progress > 1.0f ) progress = 1.0f; scale -= 0.1f; }
            else if ( this.frame >= 864  && this.frame <= 868 ) { scale += 0.02f; }
            else if ( this.frame >= 869  && this.frame < 873) { scale -= 0.02f; }
            
            break;

        case 2:
            // Wraps back to startFrame, so phase 2 loops until a button changes the phase.
            if (this.frame++ >= this.endFrame - 1) {
                this.frame = this.startFrame;
            }
            break;
        }
    }

    public void update() {
        // A pending reload restarts the roll for currentIndex, so that index must still be a valid
        // row when the flag is set.
        if (GachaScreen.reloadPending) {
            GachaScreen.reloadPending = false;
            startRoll(currentIndex);
        }

        // The clamp runs only while browsing; touch dragging clamps as well.
        if (this.phase == -1) {
            if (this.scrollX < 0.0F) {
                this.scrollX = 0.0F;
            } else if (this.scrollX > this.maxScrollX) {
                this.scrollX = this.maxScrollX;
            }
        }
        updateAnimation();
    }

    public void onCommand(int command) {
        switch (command) {
        // OK returns to browsing and clears the slot.
        case 249:
            this.phase = -1;
            currentIndex = -1;
            break;

        // Sharing needs a guild; on success the screen also returns to browsing.
        case 250:
            if (GameView.loginState.guildId <= 0L) {
                switch (GameView.language) {
                case 0:
                    MessageDialog.showMessage("부대에 가입되어있지 않습니다.", 0);
                    break;

                case 1:
                    MessageDialog.showMessage("You haven't joined any guild.", 0);
                    break;
                }
            } else {
                GuildChat.sendDraw();
                this.phase = -1;
                currentIndex = -1;
            }
            break;

        case 240:
        case 241:
        case 242:
        case 243:
        case 244:
        case 245:
            // command - 240 is the slot; isInventoryFull checks room for that slot's draw before
            // any funds check.
            if (isInventoryFull(command - 240)) {
                switch (GameView.language) {
                case 0:
                    MessageDialog.showMessage("인벤토리가 꽉찼습니다.", 1);
                    break;

                case 1:
                    MessageDialog.showMessage("Your inventory is full.", 1);
                    break;
                }

            } else {
                // Slot 4 is paid in cookies; when there are too few, a message shows and nothing
                // is sent.
                if ((command == 244) && (GameView.saveData.cookies < PriceTables.thresholds[4])) {
                    switch (GameView.language) {
                    case 0:
                        MessageDialog.showMessage("보유하신 쿠키가 부족합니다.", 1);
                        break;

                    case 1:
                        MessageDialog.showMessage("Not enough Cookies.", 1);
                        break;
                    }
                    break;
                }
                // Every other slot is paid in gems, priced by PriceTables.thresholds for the
                // same slot.
                if ( command != 244 && GameView.saveData.gems < PriceTables.thresholds[( command - 240)]) {
                    Sound.PlayEffSnd(5);
                    
                    break;
                }

                // The second argument is 0 for paid draws; the free-draw path sends 1.
                NetworkFacade.sendGroupPair(command - 240, 0);
                GachaScreen.purchasePending = true;

                // Slots 0 and 2 reserve with (2, 11, 1, 0), and slots 1 and 3 with (2, 14, 1, 0);
                // slot 4 sends no reserve here.
                if ((command == 242) || (command == 240)) {
                    PacketSender.storeReserve(2, 11, 1, 0);
                } else if ((command == 243) || (command == 241)) {
                    PacketSender.storeReserve(2, 14, 1, 0);
                }
            }
            break;

        case 246:
        case 247:
        case 248:
            // Free buttons 246 to 248 map to timers 0 to 2 and slots 2 to 4. Checks run in order:
            // daily cap (timer 2 only), cooldown, then inventory for slot typeIndex + 2. For
            // example, 247 gives timer 1 and slot 3, which checks hero room.
            int typeIndex = command - 246;
            if ((typeIndex == 2) && (GameView.freeDrawsUsed >= GameView.freeDrawLimit)) {
                switch (GameView.language) {
                case 0:
                    MessageDialog.showMessage("오늘 가능한 무료 뽑기를 모두 뽑았습니다!", 0);
                    break;

                case 1:
                    MessageDialog.showMessage("You have no more free draws left.", 0);
                    break;
                }
            } else if (GameView.timeLimitsB[typeIndex] > GameView.nowMillis) {
                switch (GameView.language) {
                case 0:
                    MessageDialog.showMessage(MathUtil.formatLong(GameView.timeLimitsB[typeIndex]
                            - GameView.nowMillis) + " 더 기다려야 가능합니다.", 1);
                    break;

                case 1:
                    MessageDialog.showMessage("It's available again after "
                            + MathUtil.formatLong(GameView.timeLimitsB[typeIndex] - GameView.nowMillis), 1);
                }
            } else if (isInventoryFull(typeIndex + 2)) {
                switch (GameView.language) {
                case 0:
                    MessageDialog.showMessage("인벤토리가 꽉찼습니다.", 1);
                    break;

                case 1:
                    MessageDialog.showMessage("Your inventory is full.", 1);
                }
            } else {
                if (typeIndex == 2) {
                    PacketSender.storeReserve(1, 12, 1, 0);
                } else if (typeIndex == 0) {
                    PacketSender.storeReserve(2, 11, 1, 0);
                } else if (typeIndex == 1) {
                    PacketSender.storeReserve(2, 14, 1, 0);
                }
                // Converts the timer index back to the slot index before sending, so 248 sends
                // slot 4.
                typeIndex += 2;

                NetworkFacade.sendGroupPair(typeIndex, 1);
                GachaScreen.purchasePending = true;
            }
            break;

        case 219:
            switch (GameView.language) {
            case 0:
                MessageDialog.showMessage("미구현", 1);
                break;

            case 1:
                MessageDialog.showMessage("Unimplemented", 1);
            }
            break;

        case 262:
            // Opens community article 50222 through the Glink SDK.
            Glink.startArticle(GameView.activityRef, 50222);
        }
    }

    /**
     * Types 0 and 1 need room for 11 more inventory or hero entries, types 2 and 3 for one, and
     * type 4 for one of each; any other type returns false. With capacity 100 and 90 items, type 0
     * is full (90 + 11 = 101) but type 2 is not (91).
     */
    private boolean isInventoryFull(int type) {
        switch (type) {
        case 0:
            if (this.game.party.inventory.size() + 11 > this.game.party.capacity)
                return true;
            break;
        case 1:
            if (this.game.party.heroes.size() + 11 > this.game.party.capacity)
                return true;
            break;
        case 2:
            if (this.game.party.inventory.size() + 1 > this.game.party.capacity)
                return true;
            break;
        case 3:
            if (this.game.party.heroes.size() + 1 > this.game.party.capacity)
                return true;
            break;
        case 4:
            if ((this.game.party.inventory.size() + 1 > this.game.party.capacity)
                    || (this.game.party.heroes.size() + 1 > this.game.party.capacity))
                return true;
            break;
        }
        return false;
    }

    public void onTouch(TouchEvent touch) {
        // State 0 is touch-down: it picks hoverTarget and decides whether this touch may drag the
        // row; any other state handles moves and the release.
        if (touch.state == 0) {
            this.hoverTarget = -1;
            
            // Passes the touch-down to the helper for button 262 at its scrolled position.
            this.game.buttons.drawButton(GameView.commonImage, 122, 10.0F - this.scrollX, 80.0F, 262, touch);

            for (int i = 0; i < 5; i++) {
                float cardX = i * 260 + 95 - this.scrollX;
                if (this.phase == -1) {
                    // Hit areas use frame 6's size at the same positions drawSlot uses; the free
                    // button is tested after the paid one, so a match on it wins.
                    if (MathUtil.hitTest(cardX, 482.0F, this.gachaImage.frames[6].width,
                            this.gachaImage.frames[6].height, touch.posX, touch.posY))
                        this.hoverTarget = (240 + i);
                    if ((i >= 2) && (MathUtil.hitTest(cardX, 534.0F, this.gachaImage.frames[6].width,
                            this.gachaImage.frames[6].height, touch.posX, touch.posY))) {
                        this.hoverTarget = (246 + i - 2);
                    }
                }
            }

            if (this.phase == 2) {
                if (MathUtil.hitTest(372.0F, 561.0F, GameView.commonImage.frames[59].width,
                        GameView.commonImage.frames[59].height, touch.posX, touch.posY))
                    this.hoverTarget = 249;
                if (MathUtil.hitTest(573.0F, 561.0F, MainScreen.menuTexture.frames[61].width,
                        MainScreen.menuTexture.frames[61].height, touch.posX, touch.posY)) {
                    this.hoverTarget = 250;
                }
            }
            this.dragging = false;
            // Dragging starts only when the helper holds no selected button and the touch lies
            // between y 75 and 563.
            if ((this.game.buttons.selectedId == -1) && (touch.posY >= 75.0F) && (touch.posY <= 563.0F))
                this.dragging = true;
        } else {
            if (this.phase == -1) {
                if (this.dragging) {
                    // A difference under 5 units is ignored so taps still work. For example, velX
                    // - posX = 30 scrolls by 20 and clears hoverTarget, so the release does not
                    // press a button.
                    if (Math.abs(touch.velX - touch.posX) > 5.0F) {
                        this.scrollX += (touch.velX - touch.posX) / 1.5F;
                        this.hoverTarget = -1;
                    }
                    if (this.scrollX < 0.0F) {
                        this.scrollX = 0.0F;
                    } else if (this.scrollX > this.maxScrollX) {
                        this.scrollX = this.maxScrollX;
                    }
                }
                // On release the touch goes to the hovered slot button, which lets the helper act
                // on it; this is skipped while a purchase is pending.
                if (touch.finished) {
                    this.dragging = false;
                    for (int i = 0; i < 5; i++) {
                        float cardX = i * 260 + 95 - this.scrollX;
                        if ((this.phase != -1) || (GachaScreen.purchasePending)) {
                            continue;
                        }
                        if (this.hoverTarget == 240 + i) {
                            this.game.buttons
                                    .drawButton(this.gachaImage, 6, cardX, 482.0F, 240 + i, touch);
                        }
                        if ((i >= 2) && (this.hoverTarget == 246 + i - 2)) {
                            this.game.buttons.drawButton(this.gachaImage, 6, cardX, 534.0F, 246 + i
                                    - 2, touch);
                        }
                    }

                }

            } else if (touch.finished && this.phase == 2) {
                if (this.hoverTarget == 249) {
                    this.game.buttons.drawButton(GameView.commonImage, 59, 372.0F, 561.0F, 249,
                            touch);
                }
                if (this.hoverTarget == 250)
                    this.game.buttons.drawButton(MainScreen.menuTexture, 61, 573.0F, 561.0F, 250, touch);
            }
        }
    }

    // Entry points of menu scene 7 (MainScreen.applyPendingState, processSelectedAction).

    public void load() {
        loadImages();
    }

    public void reloadImages() {
        loadImages();
    }

    public void open() {
        enter();
    }

    public void close() {
        releaseImages();
    }

    /**
     * Slots are drawn first so the result cells and clips draw over them.
     */
    public void draw() {
        drawAllSlots();
        drawResults();
    }

    /**
     * Button ids reaching this method follow the same command table as onCommand.
     */
    public void handleButton(int id) {
        onCommand(id);
    }
}
