/*
 * Runs the mini-game entry menu. When MessageDialog.game.weekdayIndex is below 5, the game for
 * that index is fixed; otherwise the player picks one of five game tiles before the reward buttons
 * react. load calls reset to fetch the shared MiniGameManager, open calls onEnter to load the
 * sprite sheet and set the manager's current index, and close releases the sheet. reset must run
 * before onEnter because levelSelector is only assigned in reset. handleTouch writes
 * selectedLevel, which draw reads, and draw and updateAnimation share bobOffset for the bobbing
 * marker.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.minigame.MiniGameData;
import com.obreto.ms.kr.minigame.MiniGameManager;
import com.obreto.ms.kr.network.NetworkFacade;

public class StageClearMenu
{
    /**
     * Stays null until reset runs, so onEnter and handleTouch depend on load having been called
     * first.
     */
    MiniGameManager levelSelector;
    ImageSheet menuImage;
    SpriteRenderer renderer;
    MessageDialog game;
    /**
     * 0 means bobOffset is rising and 1 means it is falling; updateAnimation flips it at the ends
     * of the range.
     */
    int bobDirection;
    /**
     * A value of -1 means no game is chosen yet, which only reset sets, since the constructor
     * starts at 0. Values 0 to 4 index the MiniGameData tables and the tile row.
     */
    int selectedLevel;
    
    TextRenderer textPainter;
    
    float bobOffset;

    public StageClearMenu(final MessageDialog game)
    {
         this.bobOffset = 0.0f;
        this.bobDirection = 0;
        this.selectedLevel = 0;
        this.game = game;
        this.renderer = game.spriteRenderer;
        this.textPainter = game.textRenderer;
    }

    public void reset() {
         this.bobOffset = 0.0f;
        // Clearing the choice makes draw show the selection hint and makes handleTouch ignore the
        // reward buttons until a tile is touched.
        this.selectedLevel = -1;
        this.levelSelector = MessageDialog.game.miniGameManager;
    }
    
    public void onEnter() {
        this.menuImage = new ImageSheet();
        ResourceLoader.load(this.menuImage, "mini_menu.ida");
        // In free-choice mode this passes selectedLevel, which is -1 right after reset.
        if (MessageDialog.game.weekdayIndex < 5) {
            this.levelSelector.setCurrentIndex(MessageDialog.game.weekdayIndex);
        }
        else {
            this.levelSelector.setCurrentIndex(this.selectedLevel);
        }
    }
    
    public void onExit() {
        // The null check lets close run twice without releasing the sheet again.
        if (this.menuImage != null) {
            ResourceLoader.release(this.menuImage);
             this.menuImage = null;
        }
    }
    
    public void draw()
    {
        renderer.drawFrame(menuImage, 0, 0.0f, 56.0f);
        if (MessageDialog.game.weekdayIndex < 5) {
            // The attemptLimits entry for the game is used here as the frame index of the header
            // panel.
            renderer.drawFrame(menuImage, MiniGameData.attemptLimits[MessageDialog.game.weekdayIndex], 114.0f, 275.0f);
            textPainter.setStyle(1, 22, 255, 255, 255, 255);
            textPainter.drawText(MiniGameData.hintTexts[MessageDialog.game.weekdayIndex], 118.0f, 368.0f, -1, 0);
            textPainter.setStyle(1, 20, 255, 234, 0, 255);
            textPainter.drawText("성공시 다음 레벨이 진행되어 성공한 최종 레벨에 대한 보상을 받을 수 있습니다.", 118.0f, 400.0f, -1, 0);
            renderer.drawFrame(menuImage, 5, 112.0f, 436.0f);
            textPainter.setStyle(1, 20, 65, 65, 65, 255);
            // Five reward columns sit 140 apart from x 179, so column 2 is at 179 + 280 = 459.
            for (int i = 0; i < 5; ++i) {
                textPainter.drawText(MiniGameData.itemNames[MessageDialog.game.weekdayIndex], i * 140 + 179, 486.0f, -1, 20);
                textPainter.drawText(new StringBuilder(String.valueOf(MiniGameData.rewardAmounts[MessageDialog.game.weekdayIndex][i])).toString(), i * 140 + 179, 510.0f, -1, 20);
            }
            // The tile highlight and the bobbing marker share the tile pitch of 150. For index 3
            // the highlight is at x 524 and the marker at x 586.
            renderer.drawFrame(menuImage, 2, MessageDialog.game.weekdayIndex * 150 + 74, 130.0f);
            renderer.drawFrame(menuImage, 1, MessageDialog.game.weekdayIndex * 150 + 136, 106.0f + this.bobOffset);
        }
        else {
            // No game chosen yet: show the selection hint and dim the buttons
            if (this.selectedLevel < 0) {
                renderer.drawFrame(menuImage, 11, 114.0f, 275.0f);
                textPainter.setStyle(1, 22, 255, 255, 255, 255);
                textPainter.drawText("월요일부터 금요일 게임중 하고 싶은 게임을 선택해서$n도전 하실 수 있습니다.", 118.0f, 368.0f, -1, 0);
                textPainter.setStyle(1, 20, 255, 234, 0, 255);
                textPainter.drawText("선택한 게임에서 받을 수 있는 보상을 획득하게 됩니다.", 118.0f, 449.0f, -1, 0);
                for (int i = 0; i < 5; ++i) {
                    renderer.drawFrame(menuImage, 1, i * 150 + 136, 106.0f + this.bobOffset);
                }
                SpriteRenderer.setColor(0.5f, 0.5f, 0.5f,0.5f);
            }else {
                renderer.drawFrame(menuImage, MiniGameData.attemptLimits[this.selectedLevel], 114.0f, 275.0f);
                textPainter.setStyle(1, 22, 255, 255, 255, 255);
                textPainter.drawText(MiniGameData.hintTexts[this.selectedLevel], 118.0f, 368.0f, -1, 0);
                textPainter.setStyle(1, 20, 255, 234, 0, 255);
                textPainter.drawText("성공시 다음 레벨이 진행되어 성공한 최종 레벨에 대한 보상을 받을 수 있습니다.", 118.0f, 400.0f, -1, 0);
                renderer.drawFrame(menuImage, 5, 112.0f, 436.0f);
                textPainter.setStyle(1, 20, 65, 65, 65, 255);
                for (int i = 0; i < 5; ++i) {
                    textPainter.drawText(MiniGameData.itemNames[this.selectedLevel], i * 140 + 179, 486.0f, -1, 20);
                    textPainter.drawText(new StringBuilder(String.valueOf(MiniGameData.rewardAmounts[this.selectedLevel][i])).toString(), i * 140 + 179, 510.0f, -1, 20);
                }
                renderer.drawFrame(menuImage, 2, this.selectedLevel * 150 + 74, 130.0f);
                renderer.drawFrame(menuImage, 1, this.selectedLevel * 150 + 136, 106.0f + this.bobOffset);
            } 
        }if (this.game.profile.claimCount > 1) {
            renderer.drawFrame(this.menuImage, 12, 840.0f, 254.0f);
        } else {
            this.game.mainScreen.drawButton(this.menuImage, 3, 840.0f, 254.0f, 212000, 0);
            textPainter.setStyle(1, 24, 255, 255, 255, 255);
            textPainter.setOutlineColor(84, 84, 84, 255);
            // Shows the claims left out of two: a claimCount of 0 shows 2 and 1 shows 1. The
            // position is offset 196 by 26, scaled by MainScreen.drawScale from MainScreen.drawX
            // and drawY.
            textPainter.drawTextScaled(new StringBuilder(String.valueOf(2 - this.game.profile.claimCount)).toString(), MainScreen.drawX + 196.0f * MainScreen.drawScale, MainScreen.drawY + 26.0f * MainScreen.drawScale, 0, -2, MainScreen.drawScale, MainScreen.drawScale);
        }
        // Once any free claim exists, frame 13 replaces button 212001.
        if (this.game.profile.freeClaims > 0) {
            renderer.drawFrame(this.menuImage, 13, 840.0f, 374.0f);
        } else {
            this.game.mainScreen.drawButton(this.menuImage, 4, 840.0f, 374.0f, 212001, 0);
        }
        // Restores full colour so the dimming from the no-selection branch does not carry into
        // later drawing.
        SpriteRenderer.setColor(1.0f, 1.0f, 1.0f,1.0f);
    }

    /**
     * Steps 0.5 per call and flips only after passing a bound. Starting from 0 it reaches 10.5 on
     * the 21st call, then falls to -0.5 before rising again, so the marker moves over -0.5 to
     * 10.5.
     */
    public void updateAnimation() {
        if (this.bobDirection == 0) {
             this.bobOffset += 0.5f;
            if (this.bobOffset > 10.0f) {
                this.bobDirection = 1;
            }
        }
        else {
             this.bobOffset -= 0.5f;
            if (this.bobOffset < 0.0f) {
                this.bobDirection = 0;
            }
        }
    }
    
    /**
     * 212000 turns doubling on and sends choice 1, while 212001 turns it off and sends choice 2.
     * Any other id does nothing.
     */
    public void onRewardAction(final int n) {
        switch (n) {
            case 212000: {
                this.levelSelector.setDoubled(true);
                NetworkFacade.sendMenuChoice(1);
                break;
            }
            case 212001: {
                this.levelSelector.setDoubled(false);
                NetworkFacade.sendMenuChoice(2);
                break;
            }
        }
    }
    
    public void handleTouch(final TouchEvent touchEvent) {
        // Touches count only while mainScreen.selectedId is -1.
        if (this.game.mainScreen.selectedId == -1) {
            if (touchEvent.state == 0) {
                if (MessageDialog.game.weekdayIndex >= 5) {
                    for (int i = 0; i < 5; ++i) {
                        // The 144 by 89 hit box starts at the same point as the highlight frame
                        // drawn for that tile.
                        if (MathUtil.isInRect(i * 150 + 74, 130.0f, 144.0f, 89.0f, touchEvent.posX, touchEvent.posY)) {
                            this.selectedLevel = i;
                            this.levelSelector.setCurrentIndex(i);
                        }
                    }
                    // Reward buttons accept touches only after a tile is chosen. These tests
                    // mirror the ones in draw, so a button drawn as a plain frame cannot be
                    // pressed.
                    if (this.selectedLevel >= 0) {
                        if (game.profile.claimCount < 2) {
                            game.mainScreen.checkButtonTouch(menuImage, 3, 840.0f, 254.0f, 212000, touchEvent);
                        }
                        if (game.profile.freeClaims < 1) {
                            game.mainScreen.checkButtonTouch(menuImage, 4, 840.0f, 374.0f, 212001, touchEvent);
                        }
                    }
                }
                else {
                    if (this.game.profile.claimCount < 2) {
                        this.game.mainScreen.checkButtonTouch(this.menuImage, 3, 840.0f, 254.0f, 212000, touchEvent);
                    }
                    if (this.game.profile.freeClaims < 1) {
                        this.game.mainScreen.checkButtonTouch(this.menuImage, 4, 840.0f, 374.0f, 212001, touchEvent);
                    }
                }
            }
            else {
                final boolean b = touchEvent.finished;
            }
        }
    }

    // The menu frame opens scene 21 (lobby button 36) as MessageDialog.noticeScreen: load, then
    // open once the scene is set (MainScreen.applyPendingState), close, and its presses.
    public void load() {
        reset();
    }

    public void open() {
        onEnter();
    }

    public void close() {
        onExit();
    }

    public void handleButton(int id) {
        onRewardAction(id);
    }
}
