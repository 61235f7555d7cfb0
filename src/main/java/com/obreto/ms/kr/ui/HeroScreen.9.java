package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.UnitAnimState;
import com.obreto.ms.kr.network.NetworkFacade;
import com.naver.glink.android.sdk.Glink;

// Hero screen: command dispatch and touch hit-testing for the hero list.
public class HeroScreen {
    public static int[] arrangement;
    public static final int NO_SLOT = 0;
    int bonusBase;
    public int selectedCount;
    public int currentStep;
    public int bonus;
    public int requiredLevel;
    private int hoverIndex;
    private int cursorCell;
    public int selectedIndex;
    int animState;
    int autoTimer;
    int buffCharges;
    int row;
    int column;
    int minVisible;
    ImageSheet atlas = null;
    private int selectedOffset = 0;
    private int firstGeneralId = 0;
    private int detailPanelTimer = 0;
    private int optionPanelTimer = 0;
    boolean autoInsert = false;
    MessageDialog game;
    SpriteRenderer renderer;
    public RosterSorter[] slots;
    public float[] yOffsets;
    public int[] itemIndices;
    public int[] expInfo;
    public int[] cooldowns;

    private boolean hasEquippedHero() {
        boolean found = false;
        // Only the first six arrangement entries are checked, matching commands 81 to 92. Any
        // value of 0 or above counts as a hero.
        for (int i = 0; i < 6; i++) {
            if (arrangement[i] >= 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void handleCommand(int id) {
        int baseCell;
        int baseCell2;
        int baseCell3;

        switch (id) {
            case 60: case 61:
                this.selectOption(id - 60);
                break;

            case 63:
                if (this.game.user.heroes.get(this.slots[0].selected).training) {
                    MessageDialog.showToast("\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a0\uae08\uc124\uc815\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 0);
                } else {
                    NetworkFacade.sendPhase(this.slots[0].selected);
                }
                break;

            case 64: case 65:
                baseCell = id - 64;
                if (this.cooldowns[baseCell] > 0) {
                    this.cooldowns[baseCell] = 0;
                } else {
                    this.cooldowns[baseCell] = 180;
                    int[] timers = this.cooldowns;
                    // (baseCell + 1) % 2 picks the other timer, 0 to 1 and 1 to 0. Turning one on
                    // always turns the other off, so at most one is nonzero.
                    int other = baseCell + 1;
                    timers[other % 2] = 0;
                }
                break;

            case 66:
                // This guard recurs in the scene-changing commands. In scene 2 with an unsaved
                // layout, popup 28 opens and the command id is stored in pendingCommand instead of
                // running. pendingArg is set to -1, the value that keeps hit-testing active.
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

                MessageDialog.game.popup.open(9);
                break;

            case 67:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

                MessageDialog.currentScene = 6;
                // With 4 columns, row 2, column 1 scrolls to index 9.
                this.setScroll(this.row * 4 + this.column);
                break;

            case 68:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	this.game.controller.nextScreen = 3;
            	this.game.controller.transitionDone = false;
                break;

            case 69:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	this.game.controller.nextScreen = 4;
            	this.game.controller.transitionDone = false;
                break;

            case 70:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	this.game.controller.nextScreen = 5;
            	this.game.controller.transitionDone = false;
                break;

            case 71:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

                MessageDialog.currentScene = 6;
                this.setScroll(0);
                break;

            case 73:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	this.game.controller.nextScreen = 19;
            	this.game.controller.transitionDone = false;
                break;

            case 74:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	this.game.controller.nextScreen = 18;
            	this.game.controller.transitionDone = false;
                break;

            case 75: case 76: case 77:
                baseCell = id - 75;
                // A filled team slot just selects its hero. Equipping into an empty slot needs a
                // selected hero that is neither reserved nor training.
                if (this.game.user.teamSlots[baseCell] >= 0) {
                    this.selectHero(this.game.user.teamSlots[baseCell]);
                    this.updateSlotScroll(0, this.game.user.teamSlots[baseCell]);
                    // Only the last three digits of the hero code pick the sound, padded to two
                    // digits. Code 2015 gives "h_drop_15" and code 1105 gives "h_drop_105".
                    Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.game.user.teamSlots[baseCell]).code % 1000));
                } else if (this.slots[0].selected >= 0
                        && !this.game.user.heroes.get(this.slots[0].selected).reserved) {
                    if (this.game.user.heroes.get(this.slots[0].selected).training) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.",
                                1);
                    } else {
                        int sameType = this.countSameType(this.game.user.teamSlots,
                                this.slots[0].selected);
                        // A count of 1 blocks with a toast and 0 sends the request. Any other
                        // count does nothing.
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            // Team slots change through the network; arrangement below is edited
                            // locally.
                            NetworkFacade.sendPairOffset(baseCell,
                                    this.slots[0].selected);
                            Sound.PlayFlashEffect(String.format(
                                    "h_drop_%02d",
                                    this.game.user.heroes
                                            .get(this.slots[0].selected).code % 1000));
                        }
                    }
                }
                break;

            case 78: case 79: case 80:
                baseCell = id - 78;
                Sound.PlayEffSnd(18);
                NetworkFacade.sendPairOffset(baseCell, -1);
                break;

            case 81: case 82: case 83: case 84: case 85: case 86:
                baseCell = id - 81;
                // A filled arrangement cell selects its hero unless it is already selected.
                // Tapping the selected hero's cell does nothing.
                if (arrangement[baseCell] >= 0) {
                    if (this.slots[0].selected != arrangement[baseCell]) {
                        this.selectHero(arrangement[baseCell]);
                        this.updateSlotScroll(0, arrangement[baseCell]);
                        Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(arrangement[baseCell]).code % 1000));
                    }
                } else if (this.slots[0].selected >= 0) {
                    if (this.game.user.heroes.get(this.slots[0].selected).training) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.", 1);
                    } else {
                        int sameType = this.countSameType(arrangement, this.slots[0].selected);
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            // This is stored only in the static arrangement array, which all
                            // HeroScreen instances share. Nothing is sent until command 93.
                            arrangement[baseCell] = this.slots[0].selected;
                            Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(arrangement[baseCell]).code % 1000));
                        }
                    }
                }
                break;

            case 87: case 88: case 89: case 90: case 91: case 92:
                baseCell = id - 87;
                Sound.PlayEffSnd(18);
                // -1 marks an empty cell, the same test used by hasEquippedHero.
                arrangement[baseCell] = -1;
                break;

            case 93:
                // Saving only happens when the layout differs from the saved one and at least one
                // of the six cells is filled.
                if (!this.isLayoutMatched()) {
                    if (this.hasEquippedHero()) {
                        NetworkFacade.syncState();
                    } else {
                        MessageDialog.showToast("\ud788\uc5b4\ub85c\uac00 \ud55c\uba85 \uc774\uc0c1 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc5b4\uc57c \uc800\uc7a5\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                                1);
                    }
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("\uc774\ubbf8 \ud788\uc5b4\ub85c \ubc30\uce58\uac00 \uc800\uc7a5\ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
                                    0);
                            break;
                        case 1:
                            MessageDialog.showToast("You already saved the formation.", 0);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 94:
                // This toggle pattern recurs for several timers: any positive value reads as on
                // and is cleared, while 0 or less restarts at 180.
                if (this.animState > 0) {
                    this.animState = 0;
                } else {
                    this.animState = 180;
                }
                break;

            case 96:
                MessageDialog.game.popup.open(10);
                break;

            case 97:
                this.addAllMaterials();
                break;

            case 98:
                if (this.selectedCount > 0) {
                    // autoInsert pays the bonus in gems, otherwise in gold. With nothing selected
                    // the command is ignored without feedback.
                    if (this.autoInsert && this.bonus > this.game.user.gems) {
                        this.game.alert.show(5);
                    } else if (!this.autoInsert && this.bonus > this.game.user.gold) {
                        this.game.alert.show(4);
                    } else {
                        NetworkFacade.sendTriple(this.slots[0].selected, LevelUtils.joinItemIds(this.itemIndices, this.selectedCount, this.game.user), this.autoInsert ? 1 : 0);
                    }
                }
                break;

            case 99:
                this.reset();
                // Scene 19 releases the general list and scene 6 releases nothing extra. Every
                // other scene releases effects, and then all of them return to scene 2.
                if (MessageDialog.currentScene == 19) {
                    this.releaseGeneralList();
                } else if (MessageDialog.currentScene != 6) {
                    this.releaseEffects();
                }
                MessageDialog.currentScene = 2;
                break;

            case 110: case 111: case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
                this.removeMaterial(id - 110);
                break;

            case 120: case 124:
                // Both ids remove the first material only.
                this.removeMaterial(0);
                break;

            case 121:
                if (this.bonus <= this.game.user.gold) {
                    // A negative selectedIndex sends nothing and shows no message, even when gold
                    // suffices.
                    if (this.selectedIndex >= 0)
                        NetworkFacade.sendPairLimit(this.slots[0].selected, this.selectedIndex);
                } else {
                    this.game.alert.show(4);
                }
                break;

            case 125:
                if (this.bonus <= this.game.user.gold) {
                    if (this.selectedIndex >= 0)
                        NetworkFacade.sendTriple(this.slots[0].selected, this.selectedIndex, 0);
                } else {
                    this.game.alert.show(4);
                }
                break;

            case 127:
                // The mode flips before the recalculation, so bonus and expInfo[1] reflect the new
                // mode. expInfo[1] is the hero's current exp plus the total from the selected
                // items.
                this.autoInsert = !this.autoInsert;
                this.bonus = LevelUtils.calcBonus(this.bonusBase, this.selectedCount, this.autoInsert);
                this.expInfo[1] = this.game.user.heroes.get(this.slots[0].selected).exp + LevelUtils.calcTotalCost(this.itemIndices, this.selectedCount, this.game.user, this.autoInsert);
                break;
            case 190:
            	MessageDialog.game.popup.open(263);
            	break;
            case 238:
		        if (this.autoTimer > 0) {
		        	this.autoTimer = 0;
	            } else {
	            	this.autoTimer = 180;
	            }
            	break;
            case 239:
		        if (this.buffCharges > 0) {
		        	this.buffCharges = 0;
	            } else {
	            	this.buffCharges = 180;
	            }
            	break;
            case 264:
            	Glink.startArticle(GameView.activityRef, 234410);
            	break;
            case 330:
            	this.game.alert.show(82);
            	break;
            case 352:
            	MessageDialog.game.popup.open(23);
            	break;
            case 353:
                if (this.requiredLevel > this.game.user.level) {
                    MessageDialog.game.popup.open(23);
                } else {
                    // selectedIndex stays -1 after the request, which makes later 121 and 125
                    // commands no-ops until it is set again.
                    this.selectedIndex = -1;
                    NetworkFacade.sendTriple(this.slots[0].selected, this.selectedIndex, 1);
                }
            	break;
            case 364:
            	MessageDialog.game.popup.open(261);
            	break;
            case 501:
            	if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

            	// Tabs come from id - 501, giving 0, 1 and 2 for ids 501 to 503. Only 501 and 503
            	// apply the unsaved-layout guard.
            	this.game.heroScreen.tabIndex = id - 501;
            	break;
            case 502:
                // The index passed here is one below the stage number named in the English
                // message, 16 for stage 17.
                if (this.game.isStageCleared(16)) {
                	this.game.heroScreen.tabIndex = id - 501;
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("17\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                                    1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 17.", 1);
                            break;
                        default:
                            break;
                    }
                }
            	break;
            case 503:
            	if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.controller.pendingCommand = id;
                    this.game.controller.pendingArg = -1;
                    break;
                }

                if (this.game.isStageCleared(19)) {
                	this.game.heroScreen.tabIndex = id - 501;
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("20\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                                    1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 20.", 1);
                            break;
                        default:
                            break;
                    }
                }
            	break;
            case 504: case 505: case 506: case 507:
            case 508: case 509: case 510: case 511:
                baseCell2 = id - 504;
                // Eight cells map onto formationGrid[column][row] with 4 columns: id 510 gives
                // cell 6, which is grid[2][1].
                if (this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4] >= 0) {
                    this.selectHero(this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]);
                    this.updateSlotScroll(0, this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]);
                    Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]).code % 1000));
                } else if (this.slots[0].selected >= 0) {
                    if (this.game.user.heroes.get(this.slots[0].selected).training) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.", 1);
                    } else {
                        int sameType = this.countSameTypeGrid(this.game.user.formationGrid, this.slots[0].selected);
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            NetworkFacade.sendPairCount(baseCell2, this.slots[0].selected);
                            Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.slots[0].selected).code % 1000));
                        }
                    }
                }
                break;

            case 512: case 513: case 514: case 515: case 516: case 517: case 518: case 519:
                baseCell2 = id - 512;
                Sound.PlayEffSnd(18);
                // Sending -1 clears the grid cell on the server side.
                NetworkFacade.sendPairCount(baseCell2, -1);
                break;

            case 200000:
            	// A fixed threshold of 1,000,000 gold applies here and in 200001. The target is
            	// firstGeneralId plus the offset set by ids of 210000 and above.
            	if (1000000 <= this.game.user.gold) {
            		NetworkFacade.sendPairMode(this.slots[0].selected, this.firstGeneralId + this.selectedOffset);
            	} else {
            		this.game.alert.show(4);
            	}
            	break;

            case 200001:
            	if (1000000 <= this.game.user.gold) {
            		// Exactly 5 selected items are required; any other count sends nothing. Short
            		// gold still shows the alert whatever the count.
            		if (this.selectedCount == 5)
            			NetworkFacade.sendKind(LevelUtils.joinItemIds(this.itemIndices, this.selectedCount, this.game.user));
            	} else
            		this.game.alert.show(4);
            	break;

            case 200002:
		        if (this.detailPanelTimer > 0) {
		        	this.detailPanelTimer = 0;
	            } else {
	            	this.detailPanelTimer = 180;
	            }
            	break;

            case 200003:
		        if (this.optionPanelTimer > 0) {
		        	this.optionPanelTimer = 0;
	            } else {
	            	this.optionPanelTimer = 180;
	            }
            	break;

            default:
                // Ids 100000 to 109999 move the cursor, and 110000 to 119999 claim a collection
                // reward only while claimState is 0. Ids from 210000 set the offset, and the rest
                // of 120000 to 209999 is ignored.
                if (id >= 100000 && id < 110000) {
                    this.cursorCell = id - 100000;
                    this.updateGeneral();
                } else if (id >= 110000 && id < 120000) {
                    baseCell3 = id - 110000;
                    if (GameView.heroCollections[baseCell3].claimState == 0) {
                        NetworkFacade.sendEquip(baseCell3);
                    } else {
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showToast("\uc774\ubbf8 \ud574\ub2f9 \ud788\uc5b4\ub85c \uc218\uc9d1 \ubcf4\uc0c1\uc744 \ubc1b\uc558\uc2b5\ub2c8\ub2e4.",
                                        0);
                                break;
                            case 1:
                                MessageDialog.showToast("You already received the collection reward for this hero.", 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (id >= 210000) {
                    this.selectedOffset = id - 210000;
                }
            	break;
        }
    }

    // Returns the hero id under the touch, 17000 + cell for cells past the owned entries, or -1.
    private int hitTestSlot(int idx, float touchX, float touchY) {
        // Returns -1 whenever pendingArg is anything other than -1, so hits are only reported
        // while no command is parked. handleTouch checks the same condition.
        if (this.game.controller.pendingArg == -1) {
            for (int cell = 0; cell < this.slots[idx].count; cell++) {
                // The grid has 4 columns, so cell 5 sits in column 1, row 1: x = 662 +
                // cellSize[0], y = 78 + cellSize[1] - scroll[0].
                float cellX = 662.0F + cell % 4 * this.slots[idx].cellSize[0];
                float cellY = 78.0F + cell / 4 * this.slots[idx].cellSize[1] - this.slots[idx].scroll[0];
                // A cell only counts if it is at least partly inside the visible band. It is
                // skipped once its bottom (cellY + 113) reaches 100 or above, or its top (cellY +
                // 30) reaches height + 78 or below. Touches on scrolled-off cells therefore never
                // match.
                if (!(113.0F + cellY <= 100.0F) && !(30.0F + cellY >= this.slots[idx].height + 78)
                        && MathUtil.inRect(cellX, cellY, 129.0F, 134.0F, touchX, touchY)) {
                    // Cells at or past ownedCount map to 17000 + cell, so a hero id of 17000 or
                    // more could not be told apart from an empty cell.
                    return cell >= this.slots[idx].ownedCount ? cell + 17000 : this.slots[idx].ids[cell];
                }
            }
            return -1;
        }
        return -1;
    }

    private void handleTouch(int idx, UnitAnimState ts) {
        if (this.game.controller.pendingArg == -1) {
            if (ts.state == 0) {
                this.slots[0].dragging = false;
                this.hoverIndex = -1;

                // A press only arms a tap or a drag when it lands at x 661 or more, which is the
                // list area's left edge.
                if (this.game.controller.pendingArg == -1 && ts.posX >= 661.0f) {
                    this.hoverIndex = hitTestSlot(
                            idx, ts.posX, ts.posY);
                    // Dragging is only enabled while scroll[1] is positive.
                    if (this.slots[idx].scroll[1] > 0.0f) {
                        this.slots[idx].dragging = true;
                    }
                }

            } else if (ts.finished) {
                if (this.hoverIndex >= 0) {
                    // The tap only fires if the same target is under the finger at release as at
                    // press. Dragging onto another cell drops the tap.
                    if (this.hoverIndex == hitTestSlot(idx, ts.posX,
                            ts.posY)) {
                        if (this.hoverIndex >= 17000) {
                            this.game.controller.dispatch(this.hoverIndex);
                        } else {
                            // A hero id is shifted by 10000 before dispatch, so id 42 is sent as
                            // 10042. Empty cells keep their 17000 + cell value, for example 17003.
                            this.game.controller.dispatch(this.hoverIndex + 10000);
                        }
                    }
                }
            } else if (this.slots[idx].dragging) {
                // Leaving the list area to the left ends the drag. The scroll update below still
                // runs for this event.
                if (ts.posX < 661.0f) {
                    this.slots[idx].dragging = false;
                }

                // a drag of 5 or more pixels cancels the pending tap
                if (Math.abs(ts.velY - ts.posY) >= 5.0f) {
                    this.hoverIndex = -1;
                }

                if (this.hoverIndex == -1) {
                    // Once the tap is cancelled, the move adds to scroll[2] at two thirds of its
                    // size: a 30 px move adds 20. scroll[3] is zeroed on every such move.
                    this.slots[idx].scroll[2] += (ts.velY - ts.posY) / 1.5f;
                    this.slots[idx].scroll[3] = 0.0f;
                }
            }
        }
    }

}
