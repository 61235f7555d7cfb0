/*
 * Draws and runs the menu frame that stays on screen around the game's scenes: a top strip with
 * counters and shortcut buttons, a bottom strip with five tabs and a per-scene plate with a back
 * button, and a scrolling tiled background. Every button follows one press protocol: a touch test
 * selects a single id into selectedId, executeSelected runs its immediate effects at once, and ten
 * ticks later processSelectedAction (or the lighter updatePressed) clears the press and acts on
 * it. While the press runs, the draw helpers animate that button and leave its drawn box in the
 * static draw fields, so callers can place badges and text on it. Scene changes are queued in
 * nextState and carried out one call late by applyPendingState, which closes the old scene through
 * exitCurrentState before opening the new one. The HUD counters in displayValues ease toward the
 * saved totals one step per animateDisplayValues call, and many one-line methods at the end
 * forward to these helpers under other names.
 */
package com.obreto.ms.kr.ui;

import android.content.Intent;
import android.net.Uri;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.R;
import com.obreto.ms.battle.ResultScene;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.data.GameTableData;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.naver.glink.android.sdk.Glink;

import java.util.Calendar;

/**
 * One instance is built per MessageDialog and reads its sprite renderer, player data and text
 * renderer from it. Many fields are static, so their values are shared by every instance and
 * survive a new construction unless the constructor resets them.
 */
public class MainScreen {
    /**
     * Holds -1 when no change is queued. processSelectedAction writes scene numbers here, and
     * applyPendingState consumes the value and resets it.
     */
    public int nextState = -1; // 전환 대기 state index

    private int transitionDelay = 0; // 전환 전 대기 frame

    public int scrollOffset = 0;
    /**
     * Banner animation state for drawMainPanel. resetAnimation raises animating, and it drops once
     * animTimer passes 600 calls. bounceOffset swings between 0 and just over 10 pixels in steps
     * of 0.5, and bounceDown holds the direction of the swing.
     */
    private boolean animating = false;
    private int animTimer;
    /**
     * Cycles through 0 to 360 while the banner animates. Only drawMainPanel advances it.
     */
    private int frameCounter;
    private float bounceOffset;
    private boolean bounceDown;
    public ImageSheet eventBannerTexture;
    /**
     * -1 when no button is pressed, otherwise the id of the single pressed button. The draw
     * helpers animate the button whose id matches, and the touch tests treat any other value as a
     * lock, so only one press runs at a time.
     */
    public int selectedId;
    /**
     * Calls since the press began. selectButton restarts it at 0 and the deferred action fires at
     * 10, so the draw helpers use it as their animation time too.
     */
    int pressTicks;
    public ImageSheet yearEventTexture;
    /**
     * These sheets are static but are assigned through this in loadTextures, so every instance
     * shares one copy. menuTexture holds the strip, tab, badge and button images under the frame
     * numbers used throughout.
     */
    public static ImageSheet menuTexture;
    public static ImageSheet guildIconTexture;
    public static ImageSheet emoticonTexture;
    /**
     * One flag per bottom tab. When a flag is set, drawMainPanel draws the badge icon on that tab.
     * The constructor clears all five.
     */
    public static boolean[] badgeVisible = new boolean[5];
    public static boolean flagA = false;
    public static boolean flagB = false;
    MessageDialog game;
    SpriteRenderer renderer;
    /**
     * executeSelected raises it when a tab or back press passes its checks. processSelectedAction
     * lowers it when it carries out the move.
     */
    public boolean pendingOpen;
    BattleSettings playerData;
    TextRenderer fontRenderer;
    /**
     * The box of the most recently drawn button: its position, size and scale as actually drawn,
     * including the press animation. Every draw helper overwrites these static fields, so read
     * them right after the call whose box you need.
     */
    public static float drawX, drawY, drawWidth, drawHeight, drawScale;
    public float scrollX;
    /**
     * When a leave-confirmation popup (11 or 28) interrupts a press, the id of that held-back
     * press is kept here.
     */
    public int savedAction;

    /**
     * Caches the renderer, player and text renderer from the dialog at construction, so later
     * replacement of those objects on the dialog is not seen here. It also allocates a new static
     * displayValues array, which every instance then shares.
     */
    public MainScreen(MessageDialog newGame) {
        game = newGame;
        renderer = game.spriteRenderer;
        playerData = game.player;
        fontRenderer = game.textRenderer;
        selectedId = -1;
        pendingOpen = false;
        // A new array starts at zeros. Until a load method fills it, animateDisplayValues would
        // count the HUD up from 0.
        displayValues = new int[4];
        MathUtil.fill(badgeVisible, false);
    }

    /**
     * Restarts the 600-call banner sequence of drawMainPanel at the bottom of its bounce. The
     * bounce runs only in scenes 0 and 100.
     */
    public void resetAnimation() {
        animating = true;
        animTimer = 0;
        bounceOffset = 0.0F;
        bounceDown = false;
    }

    /**
     * Asks the upgrade, inventory, gacha and guild screens to reload their own images. Both load
     * paths call it last, so those screens come back together with the menu sheets.
     */
    public void reloadAssets() {
        this.game.upgradeScreen.reloadImages();
        this.game.inventoryScreen.reloadImages();
        this.game.gachaScreen.reloadImages();
        this.game.guildScreen.reloadImages();
    }

    /**
     * Creates and fills every sheet and animation this frame draws, using GameView's loaders.
     * Three of them are stored on the dialog object instead of here. It then sets the HUD counters
     * to the player's current totals and reloads the other screens' images.
     */
    public void loadTextures() {
        this.menuTexture = new ImageSheet();
        // The menu sheet comes from a raw resource, and the others come from named asset files.
        GameView.loadRawImage(this.menuTexture, R.raw.menu_default);
        this.game.guildRankIcons = new ImageSheet();
        GameView.loadImage(this.game.guildRankIcons, "guild_rank_icon.ida");
        this.eventBannerTexture = new ImageSheet();
        GameView.loadImage(this.eventBannerTexture, "eventbanner.ida");
        this.guildIconTexture = new ImageSheet();
        GameView.loadImage(this.guildIconTexture, "guild_icon.ida");
        this.emoticonTexture = new ImageSheet();
        GameView.loadImage(this.emoticonTexture, "emoticon_img.ida");
        this.game.raidNoticeAnim = new SpriteList();
        GameView.loadAnimation(this.game.raidNoticeAnim, "raid_notice.fda");
        this.game.warAlarmAnim = new SpriteList();
        GameView.loadAnimation(this.game.warAlarmAnim, "war_alarm.fda");
        this.yearEventTexture = new ImageSheet();
        GameView.loadImage(this.yearEventTexture, "1yearevent.ida");
        // Starts the shown counters at the player's totals. From there, animateDisplayValues steps
        // them toward GameView.saveData's values.
        setDisplayTargets(playerData.gems, playerData.encodeKey, playerData.tickets, playerData.chapterCount);
        reloadAssets();
    }

    /**
     * Loads the same resources as loadTextures, with the same trailing side effects, but through
     * ResourceLoader and the sprite renderer instead of GameView.
     */
    public void reloadTextures() {
        menuTexture = new ImageSheet();
        // The renderer's returned sheet replaces the ImageSheet created on the line above.
        this.menuTexture = renderer.loadImage(R.raw.menu_default);
        this.game.guildRankIcons = new ImageSheet();
        ResourceLoader.loadImage(this.game.guildRankIcons, "guild_rank_icon.ida");
        this.eventBannerTexture = new ImageSheet();
        ResourceLoader.loadImage(this.eventBannerTexture, "eventbanner.ida");
        this.guildIconTexture = new ImageSheet();
        ResourceLoader.loadImage(this.guildIconTexture, "guild_icon.ida");
        this.emoticonTexture = new ImageSheet();
        ResourceLoader.loadImage(this.emoticonTexture, "emoticon_img.ida");
        this.game.raidNoticeAnim = new SpriteList();
        ResourceLoader.loadAnimation(this.game.raidNoticeAnim, "raid_notice.fda");
        this.game.warAlarmAnim = new SpriteList();
        ResourceLoader.loadAnimation(this.game.warAlarmAnim, "war_alarm.fda");
        this.yearEventTexture = new ImageSheet();
        ResourceLoader.loadImage(this.yearEventTexture, "1yearevent.ida");
        setDisplayTargets(playerData.gems, playerData.encodeKey, playerData.tickets, playerData.chapterCount);
        reloadAssets();
    }

    /**
     * Releases each resource the load methods create and nulls its reference, including the three
     * held on the dialog. The draw methods dereference these sheets without null checks, so
     * nothing may be drawn until a load method runs again.
     */
    public void releaseTextures() {
        ResourceLoader.release(this.menuTexture);
        this.menuTexture = null;
        ResourceLoader.release(this.eventBannerTexture);
        this.eventBannerTexture = null;
        ResourceLoader.release(this.guildIconTexture);
        this.guildIconTexture = null;
        ResourceLoader.release(this.emoticonTexture);
        this.emoticonTexture = null;
        ResourceLoader.releaseAnimation(this.game.raidNoticeAnim);
        this.game.raidNoticeAnim = null;
        ResourceLoader.releaseAnimation(this.game.warAlarmAnim);
        this.game.warAlarmAnim = null;
        ResourceLoader.release(this.game.guildRankIcons);
        this.game.guildRankIcons = null;
        ResourceLoader.release(this.yearEventTexture);
        this.yearEventTexture = null;
    }

    /**
     * Order is gems, tower points, tickets, chapterCount, matching animateDisplayValues.
     */
    private void setDisplayTargets(int value1, int value2, int value3, int value4) {
        displayValues[0] = value1;
        displayValues[1] = value2;
        displayValues[2] = value3;
        displayValues[3] = value4;
    }
    /**
     * Shown values for gems, tower points, tickets and chapterCount, in that index order. They are static
     * and are replaced on each construction.
     */
    static int[] displayValues;

    /**
     * Returns the signed step for one frame of counter easing. When the gap is 20 or more the step
     * is one twentieth of it, truncated toward zero. Under 20 it is exactly ±1, so the counter
     * always lands on the target. For example, 0 to 100 gives 5, 100 to 55 gives -2 (-45/20
     * truncated), and 7 to 3 gives -1. Equal arguments return -1, so callers must test for
     * equality first.
     */
    public static int stepToward(int from, int to) {
        int diff = to - from;
        return Math.abs(diff) < 20 ? (from < to ? 1 : -1) : diff / 20;
    }

    /**
     * Moves each shown HUD value one stepToward step toward its saved total, and should be called
     * once per frame. Going from 100 to 0, the steps are 5, then 4 four times, then 3, shrinking
     * until the gap is under 20 and single steps finish it.
     */
    public static void animateDisplayValues() {
        // The inequality test is needed because stepToward never returns 0 and would otherwise
        // push an already-equal value away.
        if (GameView.saveData.gems != displayValues[0]) {
            displayValues[0] += stepToward(displayValues[0], GameView.saveData.gems);
        }

        if (GameView.saveData.encodeKey != displayValues[1]) {
            displayValues[1] += stepToward(displayValues[1], GameView.saveData.encodeKey);
        }

        if (GameView.saveData.tickets != displayValues[2]) {
            displayValues[2] += stepToward(displayValues[2], GameView.saveData.tickets);
        }

        if (GameView.saveData.chapterCount != displayValues[3]) {
            displayValues[3] += stepToward(displayValues[3], GameView.saveData.chapterCount);
        }

    }

    /**
     * Shows the daily popup's message set and opens the prompt with -1. If the player has chosen
     * to hide the popup for today, it stores the current day of month under that popup's id and
     * saves the options.
     */
    public void updateDailyState() {
        ResourceSet.show(GameView.messageSets[MessageDialog.dailyPopupIndex]);
        this.game.prompt.show(-1);
        if (this.game.prompt.hideToday) {
            // 5 = Calendar.DAY_OF_MONTH
            GameView.popupOptionBytes[this.game.prompt.popupId] = (byte) Calendar.getInstance().get(5);
            GameView.saveOptions();
        }
    }

    /**
     * Acts on item index of the current popup's list. The list is the prompt's own menu list in
     * mode 20, and otherwise the message set of the prompt's popup. Type 0 items hold a link key
     * passed to GameView.executeLink with the account id, type 1 items hold an address to open,
     * and any other type does nothing.
     */
    public void handleMenuAction(int index) {
        ResourceSet set = this.game.prompt.mode == 20 ? this.game.prompt.menuList : GameView.messageSets[this.game.prompt.popupId];

        switch (set.itemTypes[index]) {
            case 0:
                String text = set.itemNames[index];
                // In language 1 the key is translated through the link table. Each entry whose
                // column 0 equals the current text replaces it with column 1. The scan does not
                // stop at a match, so a replacement that equals a later column-0 entry is replaced
                // again.
                if (GameView.language == 1) {
                    for (int j = 0; j < PriceTables.linkCount(); ++j) {
                        if (text.compareTo(PriceTables.link(0, j)) == 0) {
                            text = PriceTables.link(1, j);
                        }
                    }
                }

                GameView.executeLink(text, this.playerData.accountId);
                break;
            case 1:
                // One fixed address opens article 50222 through the community SDK instead of a
                // browser.
                if (set.itemNames[index].compareTo("http://m.cafe.example/game/50222") == 0) {
                    Glink.startArticle(GameView.activityRef, 50222);
                } else {
                    // Any other address is sent as the standard ACTION_VIEW intent, and Android
                    // picks an app that can show the URI.
                    Uri uri = Uri.parse(set.itemNames[index]);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    GameView.activityRef.startActivity(intent);
                }
        }

    }

    /**
     * Draws a button frame at its top-left corner and, when id is the pressed one, animates it by
     * animType while pressTicks runs. Types 0 and 1 zoom about the centre at two pulse rates, 2
     * and 3 slide sideways by 50 × (pulse − 1) in opposite directions, and 4 draws plainly. Type 5
     * grows upward from the bottom edge, 6 grows linearly at 2.2% per tick, and 8 only computes
     * the box. Type 7 and unknown types draw nothing while pressed.
     */
    public void drawAnimatedButton(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        // These defaults describe the frame at x, y unscaled. They stay in place when the button
        // is not pressed or when the chosen type does not resize it.
        drawX = x;
        drawY = y;
        drawWidth = texture.frames[frame].width;
        drawHeight = texture.frames[frame].height;
        drawScale = 1.0F;
        if (this.selectedId == id) {
            float phase;
            switch (animType) {
                case 0:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    // Keeps the centre fixed. For example, a 100-pixel-wide frame at pulse 1.1
                    // becomes 110 wide and starts 5 pixels left of x.
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    // drawZoomed receives the original corner and the factor. Callers use the box
                    // computed above for badges.
                    this.renderer.drawZoomed(texture, frame, x, y, phase);
                    break;
                case 1:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.01F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawZoomed(texture, frame, x, y, phase);
                    break;
                case 2:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.draw(texture, frame, x - phase, y);
                    break;
                case 3:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.draw(texture, frame, x + phase, y);
                    break;
                case 4:
                    this.renderer.draw(texture, frame, x, y);
                    break;
                case 5:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    // The height growth is not halved here, so all of it goes upward and the
                    // bottom edge stays at y plus the frame height.
                    drawY = y - (drawHeight - (float) texture.frames[frame].height);
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                    break;
                case 6:
                    // Grows linearly instead of pulsing, reaching a factor of 1.22 at tick 10.
                    // There is no break, but the next case only breaks, so nothing more is drawn.
                    drawScale = phase = 1.0F + 0.022F * (float) this.pressTicks;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                case 7:
                default:
                    break;
                case 8:
                    // Only the box is computed. Nothing is drawn here while the button is pressed.
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
            }
        } else {
            // An unpressed button always draws plainly, whatever animType is.
            this.renderer.draw(texture, frame, x, y);
        }

    }

    /**
     * Mirror of drawAnimatedButton that uses the renderer's flipped calls, with the same types,
     * box arithmetic and static outputs. A change to one method's box arithmetic needs the same
     * change in the other to keep the pressed boxes alike.
     */
    public void drawRightAnimatedButton(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        drawX = x;
        drawY = y;
        drawWidth = texture.frames[frame].width;
        drawHeight = texture.frames[frame].height;
        drawScale = 1.0F;
        if (this.selectedId == id) {
            float phase;
            switch (animType) {
                case 0:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawFlippedZoomed(texture, frame, x, y, phase);
                    break;
                case 1:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.01F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawFlippedZoomed(texture, frame, x, y, phase);
                    break;
                case 2:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.drawFlipped(texture, frame, x - phase, y);
                    break;
                case 3:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.drawFlipped(texture, frame, x + phase, y);
                    break;
                case 4:
                    this.renderer.drawFlipped(texture, frame, x, y);
                    break;
                case 5:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    // As in drawAnimatedButton, type 5 grows upward from the bottom edge.
                    drawY = y - (drawHeight - (float) texture.frames[frame].height);
                    this.renderer.drawFlippedStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                    break;
                case 6:
                    drawScale = phase = 1.0F + 0.022F * (float) this.pressTicks;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawFlippedStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                case 7:
                default:
                    break;
                case 8:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
            }
        } else {
            this.renderer.drawFlipped(texture, frame, x, y);
        }

    }

    /**
     * Like drawAnimatedButton, but the frame is drawn at scale and the box fields include that
     * scale. drawScale reports only the press factor, except in type 7, where it carries the whole
     * factor.
     */
    public void drawScaledButton(ImageSheet texture, int frame, float x, float y, int id, int animType, float scale) {
        drawX = x;
        drawY = y;
        drawWidth = (float) texture.frames[frame].width * scale;
        drawHeight = (float) texture.frames[frame].height * scale;
        drawScale = 1.0F;
        if (this.selectedId == id) {
            float phase;
            switch (animType) {
                case 0:
                    // Grows linearly at 1% per tick on top of scale, centred on the scaled box.
                    // For example, scale 2 at tick 10 gives a factor of 2.2.
                    drawScale = phase = 1.0F + 0.01F * (float) this.pressTicks;
                    phase *= scale;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width * scale) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height * scale) / 2.0F;
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                    break;
                case 1:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.01F);
                    phase *= scale;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - (drawWidth - (float) texture.frames[frame].width * scale) / 2.0F;
                    drawY = y - (drawHeight - (float) texture.frames[frame].height * scale) / 2.0F;
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                    break;
                case 2:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    // Types 2 and 3 slide at the unpressed scale and leave the box fields at the
                    // scaled, unshifted box.
                    this.renderer.drawZoomed(texture, frame, x - phase, y, scale);
                    break;
                case 3:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.drawZoomed(texture, frame, x + phase, y, scale);
                    break;
                case 4:
                    // Type 4 has no break, but the cases after it only break. Types 5 and 6 draw
                    // nothing while pressed.
                    this.renderer.drawScaled(texture, frame, x, y, scale);
                case 5:
                case 6:
                default:
                    break;
                case 7:
                    // Type 7 treats x, y as the centre and zooms from natural size up to scale
                    // over the ten press ticks. With scale 1.5, tick 4 gives 1 + 0.5 × 4 / 10 =
                    // 1.2, so a press first drops to natural size and grows back to scale by tick
                    // 10.
                    phase = (scale - 1.0F) * (float) this.pressTicks / 10.0F + 1.0F;
                    drawScale = phase;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = x - drawWidth / 2.0F;
                    drawY = y - drawHeight / 2.0F;
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
            }
        } else if (animType == 7) {
            drawScale = scale;
            drawWidth = (float) texture.frames[frame].width * scale;
            drawHeight = (float) texture.frames[frame].height * scale;
            drawX = x - drawWidth / 2.0F;
            drawY = y - drawHeight / 2.0F;
            this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
        } else {
            this.renderer.drawScaled(texture, frame, x, y, scale);
        }

    }

    /**
     * Takes a top-left corner, converts it to the frame's centre and draws through drawRotated
     * with the half size as the pivot. The box fields start at that centre point, not at the
     * corner. Only type 0 and the unpressed path pass scale on.
     */
    public void drawCenteredScaledButton(ImageSheet texture, int frame, float baseX,
                                         float baseY, int id, int animType, float scale) {
        // The half sizes use integer division, so an odd width of 101 puts the centre at baseX +
        // 50.
        float centerX = baseX + (float) (texture.frames[frame].width / 2);
        float centerY = baseY + (float) (texture.frames[frame].height / 2);
        drawX = centerX;
        drawY = centerY;
        drawWidth = texture.frames[frame].width;
        drawHeight = texture.frames[frame].height;
        drawScale = 1.0F;
        if (this.selectedId == id) {
            float phase;
            switch (animType) {
                case 0:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = centerX - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = centerY - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    // Type 0 passes both scale and the pulse factor to drawRotated, while the box
                    // fields carry only the pulse.
                    this.renderer.drawRotated(texture, frame,
                            centerX, centerY, texture.frames[frame].width / 2, texture.frames[frame].height / 2, scale, phase);
                    break;
                case 1:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.01F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = centerX - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = centerY - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    // Types 1 to 6 use the centre coordinates where drawAnimatedButton would use
                    // the corner, with the same arithmetic otherwise.
                    this.renderer.drawZoomed(texture, frame, centerX, centerY, phase);
                    break;
                case 2:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.draw(texture, frame, centerX - phase, centerY);
                    break;
                case 3:
                    phase = Easing.pulse(this.pressTicks, 0.03F) * 50.0F - 50.0F;
                    this.renderer.draw(texture, frame, centerX + phase, centerY);
                    break;
                case 4:
                    this.renderer.draw(texture, frame, centerX, centerY);
                    break;
                case 5:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = centerX - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = centerY - (drawHeight - (float) texture.frames[frame].height);
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                    break;
                case 6:
                    drawScale = phase = 1.0F + 0.022F * (float) this.pressTicks;
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = centerX - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = centerY - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
                    this.renderer.drawStretched(texture, frame, drawX, drawY, drawWidth, drawHeight);
                case 7:
                default:
                    break;
                case 8:
                    drawScale = phase = Easing.pulse(this.pressTicks, 0.03F);
                    drawWidth = (float) texture.frames[frame].width * phase;
                    drawHeight = (float) texture.frames[frame].height * phase;
                    drawX = centerX - (drawWidth - (float) texture.frames[frame].width) / 2.0F;
                    drawY = centerY - (drawHeight - (float) texture.frames[frame].height) / 2.0F;
            }
        } else {
            // When the button is not pressed, drawRotated receives scale and a factor of 1.
            this.renderer.drawRotated(texture, frame,
                    centerX, centerY, texture.frames[frame].width / 2, texture.frames[frame].height / 2, scale, 1.0F);
        }

    }

    /**
     * Draws the top strip: background, hero portrait, name and level, experience bar, the gem and
     * tower-point counters, the third counter and five buttons. The third counter shows tickets,
     * or arena fights in scene 10. The button ids and coordinates here are the same ones tested by
     * the first five checks of handleTouch.
     */
    private void drawHud() {
        // The strip frame is stretched 70 times its width and starts 70 pixels left of the screen,
        // so one narrow frame covers the whole top edge.
        this.renderer.drawStretched(this.menuTexture, 1, -70.0F, 0.0F, this.menuTexture.frames[1].width * 70, this.menuTexture.frames[1].height);

        game.drawPortrait(game.player.portraitId, 45.0F, 3.0F, 0.87F, game.player.portraitFrame);
        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
        this.fontRenderer.setShadowColor(0, 0, 0, 255);
        // The level shown belongs to the active hero, levels[heroIndex].
        this.fontRenderer.drawText(this.playerData.playerName + " $02Lv." + this.playerData.levels[this.playerData.heroIndex], 111.0F, 15.0F, -2, 0);
        this.renderer.draw(this.menuTexture, 9, 109.0F, 40.0F);
        // Bar fill is frame width × current / required for the active hero, so a 200-pixel bar at
        // 30 of 120 fills 50 pixels. The arithmetic is in float after the first multiply, so a
        // required value of 0 gives an infinite width instead of an exception.
        float expFill = (float) this.menuTexture.frames[10].width * this.playerData.bonusTable[this.playerData.heroIndex][0] / this.playerData.bonusTable[this.playerData.heroIndex][1];
        this.renderer.drawRegion(this.menuTexture, 10, 110.0F, 41.0F, 0.0F, 0.0F, expFill, (float) this.menuTexture.frames[10].height);
        this.renderer.draw(this.menuTexture, 11, 299.0F, 8.0F);
        this.fontRenderer.setFont(1, 20, 0, 0, 0, 255);
        // Shows the eased value rather than the saved one, so a change in gems counts up or down
        // over several frames.
        this.fontRenderer.drawText(MathUtil.formatNumber(displayValues[0]), 403.0F, 34.0F, -2, 20);
        float plusX = 467.0F;
        float plusY = 14.0F;
        // After the press delay, button 21 opens popup 20, 22 opens popup 21 and 23 opens popup 22
        // (see processSelectedAction).
        this.drawAnimatedButton(this.menuTexture, 14, plusX, plusY, 21, 0);
        this.renderer.draw(this.menuTexture, 12, 517.0F, 9.0F);
        this.fontRenderer.setFont(1, 20, 0, 0, 0, 255);
        this.fontRenderer.drawText(MathUtil.formatNumber(displayValues[1]), 628.0F, 34.0F, -2, 20);
        plusX = 689.0F;
        plusY = 16.0F;
        this.drawAnimatedButton(this.menuTexture, 14, plusX, plusY, 22, 0);
        // Scene 10 replaces the ticket icon with the arena's and shows fights instead of tickets,
        // while button 23 stays at the same spot.
        if (MessageDialog.currentScene == 10) {
            this.renderer.draw(this.game.arenaScreen.imageSet, 0, 737.0F, 6.0F);
            plusX = 909.0F;
            plusY = 16.0F;
            this.drawAnimatedButton(this.menuTexture, 14, plusX, plusY, 23, 0);
            // In scene 10 the third slot shows the arena's fights left (maxRounds) out of 5. The
            // refill countdown appears only below 5.
            if (GameView.saveData.maxRounds < 5) {
                fontRenderer.setFont(1, 20, 0, 0, 0, 255);
                fontRenderer.drawText(GameView.saveData.maxRounds + "/5", 825.0F, 35.0F, -2, 20);
                // The countdown is the refill time minus GameView.startTime, formatted by
                // MathUtil.formatTime. The count moves from x 845 to 825 to leave room for it.
                String time = MathUtil.formatTime(GameView.saveData.chapterRefillTime - GameView.startTime);
                fontRenderer.setFont(1, 16, 134, 37, 83, 255);
                fontRenderer.drawText(time, 880.0F, 35.0F, -2, 20);
            } else {
                fontRenderer.setFont(1, 20, 0, 0, 0, 255);
                fontRenderer.drawText(GameView.saveData.maxRounds + "/5", 845.0F, 35.0F, -2, 20);
            }
        } else {
            this.renderer.draw(this.menuTexture, 13, 737.0F, 6.0F);
            plusX = 909.0F;
            plusY = 16.0F;
            this.drawAnimatedButton(this.menuTexture, 14, plusX, plusY, 23, 0);
            // Below the limit, the count shifts left and a smaller tinted refill countdown follows
            // it. At or above the limit only the count is drawn. The text uses the eased
            // displayValues[2], but the limit test uses the saved total.
            if (GameView.saveData.tickets < GameView.saveData.ticketLimit) {
                this.fontRenderer.setFont(1, 20, 0, 0, 0, 255);
                this.fontRenderer.drawText(displayValues[2] + "/" + GameView.saveData.ticketLimit, 825.0F, 35.0F, -2, 20);
                String time = MathUtil.formatTime(GameView.saveData.ticketRefillTime - GameView.startTime);
                this.fontRenderer.setFont(1, 16, 134, 37, 83, 255);
                this.fontRenderer.drawText(time, 880.0F, 35.0F, -2, 20);
            } else {
                this.fontRenderer.setFont(1, 20, 0, 0, 0, 255);
                this.fontRenderer.drawText(displayValues[2] + "/" + GameView.saveData.ticketLimit, 845.0F, 35.0F, -2, 20);
            }
        }
        plusX = 952.0F;
        plusY = 12.0F;
        // After the press delay, button 20 opens popup 20 like button 21, and button 24 opens
        // popup 26.
        this.drawAnimatedButton(this.menuTexture, 15, plusX, plusY, 20, 0);
        plusX = 1092.0F;
        plusY = 9.0F;
        this.drawAnimatedButton(this.menuTexture, 16, plusX, plusY, 24, 0);
    }

    /**
     * Draws the bottom strip with its five tabs and badges, the timed banners in scenes 0 and 100,
     * and then the current scene's plate and back button. It also advances the banner timers, so
     * it must run once per frame for the banner to keep its pace.
     */
    private void drawMainPanel() {
        this.renderer.drawStretched(this.menuTexture, 2, -70.0F, 640.0F, this.menuTexture.frames[2].width * 70, this.menuTexture.frames[2].height);
        boolean isGuildUnlocked = false;
        // Tabs sit 139 pixels apart starting at x 43 and use ids 25 to 29. Frame 19 + 2j is the
        // normal image and the next frame the highlighted one, so tab 2 uses frames 23 and 24 at x
        // 321.
        for (int j = 0; j < 5; ++j) {
            // Tab 3 stays greyed until stage index 19 is cleared. The grey is global renderer
            // colour and is only reset in the lock block below, after the tab is drawn.
            if (j == 3) {
                isGuildUnlocked = this.game.isStageCleared(19);
                if (!isGuildUnlocked) {
                    SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
                }
            }

            // The selected tab uses its highlighted frame in every scene.
            if (game.selectedTab == j && (MessageDialog.currentScene == 3 || MessageDialog.currentScene == 5 || MessageDialog.currentScene == 4)) {
                this.drawAnimatedButton(this.menuTexture, j * 2 + 19 + 1, (float) (j * 139 + 43), 584.0F, j + 25, 0);
            } else if (game.selectedTab == j) {
                this.drawAnimatedButton(this.menuTexture, j * 2 + 19 + 1, (float) (j * 139 + 43), 584.0F, j + 25, 0);
            } else {
                this.drawAnimatedButton(this.menuTexture, j * 2 + 19, (float) (j * 139 + 43), 584.0F, j + 25, 0);
            }

            if (j == 3 && !isGuildUnlocked) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                // The lock plate and its two-line label are drawn at full colour over the greyed
                // tab. Only languages 0 and 1 get a label.
                this.renderer.draw(this.menuTexture, 35, 508.0F, 609.0F);
                this.fontRenderer.setFont(1, 19, 255, 255, 255, 255);
                this.fontRenderer.setShadowColor(0, 0, 0, 255);
                switch (GameView.language) {
                    case 0:
                        this.fontRenderer.drawText("20스테이지", 525.0F, 652.0F, -1, 20);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("클리어", 525.0F, 674.0F, -1, 20);
                        break;
                    case 1:
                        this.fontRenderer.drawText("20 Stage", 525.0F, 652.0F, -1, 20);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("Clear", 525.0F, 674.0F, -1, 20);
                }
            }

            // A badge appears for a tab's own flag, on tab 1 while flagB is set, and on tab 2
            // while any of the item screen's first five slots is locked. It is placed from the
            // draw fields this tab's button has just written, so it moves and scales with the
            // press pulse.
            if (MainScreen.badgeVisible[j] || j == 1 && MainScreen.flagB || j == 2 && (this.game.itemScreen.slotLocked[0] || this.game.itemScreen.slotLocked[1] || this.game.itemScreen.slotLocked[2] || this.game.itemScreen.slotLocked[3] || this.game.itemScreen.slotLocked[4])) {
                this.drawIcon(MainScreen.drawX + 99.0F * MainScreen.drawScale, MainScreen.drawY + 8.0F * MainScreen.drawScale, MainScreen.drawScale);
            }
        }

        long currentTime = GameView.nowMillis - GameView.startTime;
        // The bounce and timers run in scenes 100 and 0 whether or not the banners themselves are
        // drawn.
        if (this.animating && (MessageDialog.currentScene == 100 || MessageDialog.currentScene == 0)) {
            float alpha;
            if (!this.bounceDown) {
                alpha = 0.5F;
                this.bounceOffset += alpha;
                if (this.bounceOffset > 10.0F) {
                    this.bounceDown = true;
                }
            } else {
                alpha = 0.5F;
                this.bounceOffset -= alpha;
                if (this.bounceOffset < 0.0F) {
                    this.bounceDown = false;
                }
            }

            // 마지막 20 frame 동안 배너를 서서히 사라지게 함
            if (this.animTimer > 580) {
                // Alpha falls by 0.05 per call after 580: it is 1 at 580, 0.5 at 590 and 0 at 600.
                alpha = 1.0F - (float) (this.animTimer - 580) * 0.05F;
                SpriteRenderer.setBlendColor(alpha, alpha, alpha, alpha);
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            // The banners show only while GameView.nowMillis is before GameView.startTime.
            if (currentTime < 0L) {
                // Frames 28 and 27 are stacked 152 pixels apart and bob together by bounceOffset.
                this.renderer.draw(this.eventBannerTexture, 28, 611.0F, 337.0F - this.bounceOffset);
                this.renderer.draw(this.eventBannerTexture, 27, 611.0F, 489.0F - this.bounceOffset);
            }

            // Restores both colours so later sprites are not faded.
            if (this.animTimer > 580) {
                SpriteRenderer.setBlendColor(1.0F, 1.0F, 1.0F, 1.0F);
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            ++this.animTimer;
            // After 600 calls the sequence ends until resetAnimation starts it again.
            if (this.animTimer > 600) {
                this.animating = false;
            }

            if (this.frameCounter++ >= 360) {
                this.frameCounter = 0;
            }
        }

        // Scene 100 is the world map. It shows an info plate on difficulty 0, submission text when
        // the hero's cell on the current page has a non-zero row, and back button 56.
        if (MessageDialog.currentScene == 100) {
            if (WorldMapScreen.difficulty == 0) {
                this.renderer.draw(this.menuTexture, 6, 812.0F, 652.0F);
            }

            // cellGrid is indexed by the active hero and by the world map's current page.
            if (this.playerData.cellGrid[this.playerData.heroIndex][this.game.worldMap.pageIndex].row != 0) {
                this.fontRenderer.setFont(1, 19, 222, 255, 0, 255);
                this.fontRenderer.setShadowColor(0, 0, 0, 255);
                this.fontRenderer.drawText(StageText.submissionStatus, 979.0F, 669.0F, -1, 20);
                this.fontRenderer.setFont(1, 21, 255, 255, 255, 255);
                this.fontRenderer.setShadowColor(0, 0, 0, 255);
                this.fontRenderer.drawText(StageText.submissionResult, 981.0F, 694.0F, -1, 20);
            }

            this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
        } else {
            int tabIndex = game.selectedTab;
            if (this.nextState >= 0) {
                GameConfig2.toTierIndex(this.nextState);
            }
            // Each scene draws its own bottom-right plate and a back button at 3, 511 using frame
            // 158 or frame 3. handleTouch tests the same spot, scene by scene.
            switch (MessageDialog.currentScene) {
                case 0:
                    this.game.lobbyScreen.drawButtons();
                    break;
                case 1:
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    this.renderer.draw(this.menuTexture, 6, 800.0F, 652.0F);
                    switch (GameView.language) {
                        case 0:
                            this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                            this.fontRenderer.drawText("\uc870\uc11d\uacfc \uc560\ubd09\uc774\uc758 \ub2a5\ub825\uce58/\uc2a4\ud0ac/\ubb34\uae30/$n\uac15\uc544\uc9c0\ub294 \uac01\uac01 \uc5c5\uadf8\ub808\uc774\ub4dc \ud574\uc57c \ud569\ub2c8\ub2e4.", 845.0F, 663.0F, -1, 0);
                            break;
                        case 1:
                            this.fontRenderer.setFont(1, 16, 255, 255, 255, 255);
                            this.fontRenderer.drawText("You must upgrade captain Choseok and $nAebong's Stats/Skill/Weapon/Puppies individually.", 812.0F, 663.0F, -1, 0);
                            break;
                    }
                    break;
                case 2:
                    // The extra button above the back button depends on the inventory view. View 1
                    // shows id 95, which opens the arena, and view 2 shows id 520, which queues
                    // the guild scene.
                    if (this.game.inventoryScreen.viewMode == 1) {
                        this.drawAnimatedButton(this.game.inventoryScreen.atlas, 21, 3.0F, 440.0F, 95, 0);
                    } else if (this.game.inventoryScreen.viewMode == 2) {
                        this.drawAnimatedButton(this.game.inventoryScreen.atlas, 63, 3.0F, 440.0F, 520, 0);
                    }

                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 216, 255, 0, 255);
                    switch (GameView.language) {
                        case 0:
                            this.fontRenderer.drawText("\uc778\ubca4\ud1a0\ub9ac +20\uce78", 905.0F, 671.0F, -1, 20);
                            break;
                        case 1:
                            this.fontRenderer.drawText("Inventory +20", 905.0F, 671.0F, -1, 20);
                            break;
                    }

                    this.fontRenderer.setFont(1, 21, 255, 255, 255, 255);
                    // The hero count is shown against the capacity.
                    this.fontRenderer.drawText(this.game.player.heroes.size() + "/" + this.game.player.capacity, 905.0F, 692.0F, -1, 20);
                    // The expand button, id 126, shows while capacity is under
                    // GameConfig2.CANVAS_HEIGHT. At or above it, a plain MAX plate takes its place
                    // and handleTouch stops testing the button.
                    if (this.game.player.capacity < GameConfig2.CANVAS_HEIGHT) {
                        this.drawAnimatedButton(this.menuTexture, 46, 1011.0F, 657.0F, 126, 0);
                        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        String priceText = MathUtil.formatNumber(PriceTables.expandPrices[0]);
                        // Centres the icon and price as a pair on the button. The icon starts half
                        // the text width plus 4 left of centre, then the offset is cut by half the
                        // 0.4-scaled icon width plus 2 so the text starts after the icon. Both use
                        // drawScale from the button drawn just above, so they pulse with it.
                        float offset = (TextRenderer.measureWidth(priceText, -1.0F) / 2.0F + 4.0F) * MainScreen.drawScale;
                        this.renderer.drawIconScaled(GameView.commonImage, 19, this.menuTexture.frames[46].width / 2 + 1006 - offset, this.menuTexture.frames[46].height / 2 + 655, MainScreen.drawScale * 0.4F);
                        offset -= (GameView.commonImage.frames[19].width * 0.4F / 2.0F + 2.0F) * MainScreen.drawScale;
                        this.fontRenderer.drawTextScaled(priceText, this.menuTexture.frames[46].width / 2 + 1008 - offset, 673.0F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                    } else {
                        this.renderer.draw(this.menuTexture, 46, 1011.0F, 657.0F);
                        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("MAX", this.menuTexture.frames[46].width / 2 + 1011, this.menuTexture.frames[46].height / 2 + 657, -2, 20);
                    }

                    // The selection summary is drawn only while at least one inventory item is
                    // chosen.
                    if (this.game.inventoryScreen.selectedCount > 0) {
                        this.game.drawSelectionInfo(33.0F, 207.0F, 298.0F, 351.0F, this.game.inventoryScreen.selectedItems(), 22, this.game.inventoryScreen.selectedCount, -2);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 18:
                case 19:
                    // Scenes 3 to 5, 18 and 19 share the plate and the frame-3 back button with id
                    // 99. No case in this class acts on 99, so it reaches the screens only through
                    // the broadcast in processSelectedAction.
                    this.renderer.draw(this.menuTexture, 6, 812.0F, 652.0F);
                    this.renderer.draw(this.game.inventoryScreen.atlas, 6, 824.0F, 659.0F);
                    // Scenes 3, 4 and 5 mark their sub page with atlas frames 59, 60 and 61.
                    // Scenes 18 and 19 fall outside the inner switch and draw no marker.
                    switch (MessageDialog.currentScene - 3) {
                        case 0:
                            this.renderer.draw(this.game.inventoryScreen.atlas, 59, 844.0F, 674.0F);
                            break;
                        case 1:
                            this.renderer.draw(this.game.inventoryScreen.atlas, 60, 965.0F, 674.0F);
                            break;
                        case 2:
                            this.renderer.draw(this.game.inventoryScreen.atlas, 61, 1063.0F, 674.0F);
                    }

                    this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 99, 0);
                    break;
                case 6:
                    this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 99, 0);
                    break;
                case 7:
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 251, 0);
                    // Button 211000 opens popup 210. The ticket count is placed from its draw box,
                    // so the number follows the press.
                    this.drawAnimatedButton(this.game.gachaScreen.gachaImage, 3, 903.0F, 622.0F, 211000, 0);
                    this.fontRenderer.setFont(1, 20, 255, 235, 0, 255);
                    this.fontRenderer.drawTextScaled(this.game.player.drawTickets + "", MainScreen.drawX + 75.0F * MainScreen.drawScale, MainScreen.drawY + 37.0F * MainScreen.drawScale, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                    this.fontRenderer.setFont(1, 14, 255, 235, 0, 255);
                    this.fontRenderer.drawText("*\ud788\uc5b4\ub85c \ubf51\uae30 \ud655\ub960\uc740 \uce74\ud398 \uac00\uc774\ub4dc \uac8c\uc2dc\ud310\uc744 \ud1b5\ud574 \ud655\uc778 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 820.0F, 700.0F, -1, 0);
                    break;
                case 8:
                    if (this.game.itemScreen.viewMode == 0) {
                        // In list view 0 the back button uses frame 158 and leaves for the lobby.
                        // In detail view it uses frame 3 and returns to the list. Both are id 161.
                        this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 161, 0);
                    } else {
                        this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 161, 0);
                    }

                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 216, 255, 0, 255);
                    switch (GameView.language) {
                        case 0:
                            this.fontRenderer.drawText("\ubcf4\uc720\uc218\ub7c9 +20\uac1c", 905.0F, 671.0F, -1, 20);
                            break;
                        case 1:
                            this.fontRenderer.drawText("Inventory +20", 905.0F, 671.0F, -1, 20);
                            break;
                    }

                    this.fontRenderer.setFont(1, 21, 255, 255, 255, 255);
                    this.fontRenderer.drawText(this.game.player.effectList.size() + "/" + this.game.player.capacity, 905.0F, 692.0F, -1, 20);
                    // The item list compares against GameConfig2.CANVAS_WIDTH and is priced by
                    // expandPrices[1] on button 144. Otherwise the layout matches scene 2.
                    if (this.game.player.capacity < GameConfig2.CANVAS_WIDTH) {
                        this.drawAnimatedButton(this.menuTexture, 46, 1011.0F, 657.0F, 144, 0);
                        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        String priceText = MathUtil.formatNumber(PriceTables.expandPrices[1]);
                        float offset = (TextRenderer.measureWidth(priceText, -1.0F) / 2.0F + 4.0F) * MainScreen.drawScale;
                        this.renderer.drawIconScaled(GameView.commonImage, 19, this.menuTexture.frames[46].width / 2 + 1006 - offset, this.menuTexture.frames[46].height / 2 + 655, MainScreen.drawScale * 0.4F);
                        offset -= (GameView.commonImage.frames[19].width * 0.4F / 2.0F + 2.0F) * MainScreen.drawScale;
                        this.fontRenderer.drawTextScaled(priceText, this.menuTexture.frames[46].width / 2 + 1008 - offset, 673.0F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                    } else {
                        this.renderer.draw(this.menuTexture, 46, 1011.0F, 657.0F);
                        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("MAX", this.menuTexture.frames[46].width / 2 + 1011, this.menuTexture.frames[46].height / 2 + 657, -2, 20);
                    }
                    break;
                case 9:
                    // The back button uses frame 3 on guild pages other than 4 and 0, and frame
                    // 158 on those two. The press is id 203 either way, and processSelectedAction
                    // chooses between a page step and leaving for the lobby.
                    if (GuildScreen.nextScreen != 4 && GuildScreen.nextScreen != 0) {
                        this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 203, 0);
                    } else {
                        this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 203, 0);
                    }

                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    // Page 7 shows two notice lines. Every other page shows the player's name,
                    // guild level progress and rank.
                    if (GuildScreen.nextScreen != 7) {
                        this.renderer.drawStretched(GameView.commonImage, 76, 822.0F, 654.0F, 48.0F, 55.0F);
                        this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText(GameView.saveData.playerName, 889.0F, 657.0F, -1, 0);
                        this.renderer.draw(this.game.guildScreen.guildImage, 4, 886.0F, 676.0F);
                        // 진행도 이미지
                        float progressWidth = this.game.guildScreen.guildImage.frames[5].width * ((float) GameView.loginState.exp / GuildTables.scoreGrid[GameView.loginState.level][0]);
                        // The bar is cropped, not scaled, so with exp 50 of 200 only the left
                        // quarter of frame 5 shows.
                        this.renderer.drawRegion(this.game.guildScreen.guildImage, 5, 887.0F, 677.0F, 0.0F, 0.0F, progressWidth, (float) this.game.guildScreen.guildImage.frames[5].height);
                        this.fontRenderer.setFont(1, 16, 196, 231, 92, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText(GameView.loginState.exp + "/" + GuildTables.scoreGrid[GameView.loginState.level][0], 1062.0F, 693.0F, -1, 10);
                        this.renderer.draw(this.game.guildRankIcons, GuildTables.rankTable[GameView.loginState.level][0], 1069.0F, 653.0F);
                        this.fontRenderer.setFont(1, 20, 255, 255, 255, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText(GuildTables.rankTable[GameView.loginState.level][1] + "", 1127.0F, 698.0F, -1, 20);
                    } else {
                        this.fontRenderer.setFont(1, 17, 0, 255, 228, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("\uc131\uacfc \ub808\ubca8\uc774 \ucd5c\ub300\uce58$01 \uac00 \ub418\uba74 \ub2e8\ub828\uc744 \ud560\uc218 \uc788\uc73c\uba70", 828.0F, 663.0F, -1, 0);
                        this.fontRenderer.setFont(1, 17, 255, 57, 57, 255);
                        this.fontRenderer.setShadowColor(0, 0, 0, 255);
                        this.fontRenderer.drawText("\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc0ac\uc6a9 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 828.0F, 683.0F, -1, 0);
                    }
                    break;
                case 10:
                    // On tab 0 the start button, id 212, is dimmed while the arena cooldown is
                    // positive. handleTouch tests it only at cooldown 0, so the dimmed button
                    // cannot be pressed.
                    if (this.game.arenaScreen.currentTab == 0) {
                        if (this.game.arenaScreen.cooldown() > 0) {
                            SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
                        }

                        this.drawAnimatedButton(this.game.arenaScreen.imageSet, 9, 849.0F, 525.0F, 212, 0);
                        if (this.game.arenaScreen.cooldown() > 0) {
                            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                        }

                        this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 213, 0);
                        this.renderer.draw(GameView.commonImage, 77, 868.0F, 652.0F);
                        this.fontRenderer.setFont(1, 18, 0, 0, 0, 255);
                        switch (GameView.language) {
                            case 0:
                                this.fontRenderer.drawText("승리시 " + "20" + "점", 903.0F, 659.0F, -1, 0);
                                this.renderer.draw(GameView.commonImage, 77, 868.0F, 681.0F);
                                // The win-streak bonus value depends on the player's mode.
                                this.fontRenderer.drawText("연승 보너스 $07+" + this.game.arenaScreen.winStreakBonus(this.game.player.mode), 903.0F, 688.0F, -1, 0);
                                break;
                            case 1:
                                this.fontRenderer.drawText("20 in case of victory.", 903.0F, 659.0F, -1, 0);
                                this.renderer.draw(GameView.commonImage, 77, 868.0F, 681.0F);
                                this.fontRenderer.drawText("Win streak Bonus" + "$07+" + this.game.arenaScreen.winStreakBonus(this.game.player.mode), 903.0F, 688.0F, -1, 0);
                        }
                    } else {
                        // Other arena tabs show button 214, which opens popup 18, and a frame-3
                        // back button that returns to tab 0.
                        this.drawAnimatedButton(this.game.arenaScreen.imageSet, 11, 985.0F, 661.0F, 214, 0);
                        this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 213, 0);
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 16:
                    // These scenes draw only back button 56.
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    break;
                case 14:
                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                    this.fontRenderer.setShadowColor(0, 0, 0, 255);
                    String msg;
                    switch (GameView.language) {
                        case 0:
                            // The message depends on ResultScene.tutorialDone. In language 1 the
                            // font size and top line change with it too.
                            msg = ResultScene.tutorialDone ? "* \uc6d0\ubc84\ud2bc \ubaa8\ub4dc\ub294 $181\uac1c\uc758 \uc785\uc7a5\uad8c$01\uc744 \uc0ac\uc6a9\ud558\uba70$n\uc548\uc815\uc801\uc73c\ub85c \uace8\ub4dc\ub97c \ud68d\ub4dd \ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4." : "* \uc0bc\ubc84\ud2bc \ubaa8\ub4dc\ub294 $182\uac1c\uc758 \uc785\uc7a5\uad8c$01\uc744 \uc0ac\uc6a9\ud558\uace0,$n\ub09c\uc774\ub3c4\uac00 \uc99d\uac00\ud558\uc9c0\ub9cc \ub7ad\ud0b9\ub3c4\uc804\uc5d0 \uc720\ub9ac\ud569\ub2c8\ub2e4.";
                            this.fontRenderer.drawText(msg, 976.0F, 672.0F, -1, 20);
                            this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                            break;
                        case 1:
                            if (ResultScene.tutorialDone) {
                                msg = "* 1 button mode requires $181 ticket$n$01 and you can obtain more Gold.";
                                this.fontRenderer.drawText(msg, 976.0F, 672.0F, -1, 20);
                                this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                            } else {
                                this.fontRenderer.setFont(1, 15, 255, 255, 255, 255);
                                this.fontRenderer.setShadowColor(0, 0, 0, 255);
                                msg = "* 3 button mode requires $182 tickets$01.$n With increased difficulty, you'll have better $nchances of getting a higher ranking.";
                                this.fontRenderer.drawText(msg, 976.0F, 663.0F, -1, 20);
                                this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                            }
                            break;
                        default:
                            this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    }
                    break;
                case 15:
                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                    this.fontRenderer.setShadowColor(0, 0, 0, 255);
                    this.fontRenderer.drawText("* 20\uc77c\ub3d9\uc548 \ud0d1\uc744 \uc810\ub839\ud558\uc138\uc694. \uae30\uac04\uc774 \uc885\ub8cc\ub418\uba74$n\uc900P\uc640 \ud0d1\uad00\ub828 \uac15\ud654\ub294 \ucd08\uae30\ud654\ub429\ub2c8\ub2e4!", 820.0F, 661.0F, -1, 0);
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    break;
                case 17:
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                    this.fontRenderer.setShadowColor(0, 0, 0, 255);
                    this.fontRenderer.drawText("\ud3ab \ud3ec\ud68d\uacfc \uac15\ud654\ub4f1\uc744 \ud1b5\ud574 \ud68d\ub4dd\ud55c \ubcc4\uc744 \uc0ac\uc6a9\ud574\uc11c$n \uac01 \ubaa8\ub4dc\ubcc4 \ud3ab \uc2ac\ub86f\uc744 \uac15\ud654\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", 825.0F, 663.0F, -1, 0);
                    break;
                case 20:
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    this.renderer.draw(this.menuTexture, 6, 799.0F, 651.0F);
                    this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
                    this.fontRenderer.setShadowColor(0, 0, 0, 255);
                    this.fontRenderer.drawText("\uac01 \ucc55\ud130\ub9c8\ub2e4 \ud55c\ubc88\ub9cc \ubcf4\uc0c1\uc744 \ubc1b\uc744 \uc218 \uc788\uc73c\uba70,$n$46\uc7ac\ub3c4\uc804\uc2dc \ubd89\uc740 \ubcf4\uc11d\uc744 \ud68d\ub4dd\ud558\uac8c \ub429\ub2c8\ub2e4.", 825.0F, 663.0F, -1, 0);
                    break;
                case 21:
                    this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    break;
                case 23:
                    // In the mail scene, the back button leaves with id 56 while the mail state is
                    // 0. Otherwise it returns to state 0 with id 263.
                    if (this.game.mailScreen.state == 0) {
                        this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    } else {
                        this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 263, 0);
                    }
                    break;
                case 24:
                    // In the event shop, id 266 is used on tab 3, and it sets the tab back to 1.
                    if (this.game.eventShopScreen.tab != 3) {
                        this.drawAnimatedButton(this.menuTexture, 158, 3.0F, 511.0F, 56, 0);
                    } else {
                        this.drawAnimatedButton(this.menuTexture, 3, 3.0F, 511.0F, 266, 0);
                    }

                    this.drawAnimatedButton(this.game.eventShopScreen.sprites, 46, 1026.0F, 637.0F, 776, 0);
            }
        }
    }

    /**
     * Tiles frame 33 in 3 rows of 5 columns, or 4 columns in scenes 2 and 3. The grid starts one
     * tile step up and left of the origin and is shifted by scrollX. Tiles step one pixel less
     * than their size, so neighbours overlap by a pixel. Scenes 3 to 5 darken the tiles to 40% and
     * restore full colour afterwards.
     */
    public void drawScrollingBackground() {
        int columns = 5;
        if (MessageDialog.currentScene == 2 || MessageDialog.currentScene == 3) {
            columns = 4;
        }

        if (MessageDialog.currentScene == 3 || MessageDialog.currentScene == 4 || MessageDialog.currentScene == 5) {
            SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
        }

        for (int col = 0; col < columns; ++col) {
            for (int row = 0; row < 3; ++row) {
                // Both x and y add scrollX, so the grid drifts diagonally. Because it starts one
                // step back, a shift of up to one step still covers the left and top edges.
                float x = (float) (col * (this.menuTexture.frames[33].width - 1)) - (float) (this.menuTexture.frames[33].width - 1) + this.scrollX;
                float y = (float) (67 + row * (this.menuTexture.frames[33].height - 1)) - (float) (this.menuTexture.frames[33].height - 1) + this.scrollX;
                this.renderer.draw(this.menuTexture, 33, x, y);
            }
        }

        if (MessageDialog.currentScene == 3 || MessageDialog.currentScene == 4 || MessageDialog.currentScene == 5) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

    }

    /**
     * Advances the background by half a pixel per call and wraps once the offset reaches one tile
     * step (width − 1), so the jump back is exactly one tile. With a 129-pixel tile it wraps every
     * 256 calls.
     */
    public void updateScroll() {
        this.scrollX += 0.5F;
        if (this.scrollX >= (float) (this.menuTexture.frames[33].width - 1)) {
            this.scrollX = 0.0F;
        }

    }

    /**
     * The HUD is drawn first, then the panel. The panel's badges read the draw fields set by the
     * panel's own buttons, so they are not affected by the HUD's buttons.
     */
    public void drawScreen() {
        this.drawHud();
        this.drawMainPanel();
    }

    /**
     * Draws four owned-item icons, common frames 51 to 54, with their counts. Any icon whose count
     * is 0 or less is dimmed and shows no count. When selected, the icons form one row 87 pixels
     * apart; otherwise they form a 2×2 grid.
     */
    public void drawStatBar(float x, float y, boolean selected) {

        // The dim colour set before each icon is reset after it in the matching else branch, so
        // each icon leaves the renderer at full colour.
        if (GameView.saveData.potions <= 0) {
            SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
        }

        this.renderer.draw(GameView.commonImage, 51, x, y);
        String label = "";
        if (GameView.saveData.potions > 0) {
            switch (GameView.language) {
                case 0:
                    label = GameView.saveData.potions + "개";
                    break;
                case 1:
                    label = GameView.saveData.potions + "";
            }

            this.fontRenderer.setFont(1, 18, 255, 251, 149, 255);
            this.fontRenderer.setShadowColor(0, 0, 0, 255);
            this.fontRenderer.drawText(label, GameView.commonImage.frames[51].width / 2 + x - 1.0F, GameView.commonImage.frames[51].height + y - 17.0F, -1, 20);
        } else {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        x += 87.0F;
        if (GameView.saveData.scrolls <= 0) {
            SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
        }

        this.renderer.draw(GameView.commonImage, 52, x, y);
        if (GameView.saveData.scrolls > 0) {
            switch (GameView.language) {
                case 0:
                    label = GameView.saveData.scrolls + "개";
                    break;
                case 1:
                    label = GameView.saveData.scrolls + "";
            }

            this.fontRenderer.setFont(1, 18, 255, 251, 149, 255);
            this.fontRenderer.setShadowColor(0, 0, 0, 255);
            this.fontRenderer.drawText(label, GameView.commonImage.frames[51].width / 2 + x - 1.0F, GameView.commonImage.frames[51].height + y - 17.0F, -1, 20);
        } else {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // When not selected, the third icon goes under the first (x back by 87, y down by 85) and
        // the fourth under the second.
        if (selected) {
            x += 87.0F;
        } else {
            y += 85.0F;
            x -= 87.0F;
        }

        if (GameView.saveData.keys <= 0) {
            SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
        }

        this.renderer.draw(GameView.commonImage, 53, x, y);
        if (GameView.saveData.keys > 0) {
            switch (GameView.language) {
                case 0:
                    label = GameView.saveData.keys + "개";
                    break;
                case 1:
                    label = GameView.saveData.keys + "";
            }

            this.fontRenderer.setFont(1, 18, 255, 251, 149, 255);
            this.fontRenderer.setShadowColor(0, 0, 0, 255);
            this.fontRenderer.drawText(label, GameView.commonImage.frames[53].width / 2 + x - 1.0F, GameView.commonImage.frames[53].height + y - 17.0F, -1, 20);
        } else {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        x += 87.0F;
        if (GameView.saveData.crystals <= 0) {
            SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
        }

        this.renderer.draw(GameView.commonImage, 54, x, y);
        if (GameView.saveData.crystals > 0) {
            switch (GameView.language) {
                case 0:
                    label = GameView.saveData.crystals + "개";
                    break;
                case 1:
                    label = GameView.saveData.crystals + "";
            }

            this.fontRenderer.setFont(1, 18, 255, 251, 149, 255);
            this.fontRenderer.setShadowColor(0, 0, 0, 255);
            this.fontRenderer.drawText(label, GameView.commonImage.frames[54].width / 2 + x - 1.0F, GameView.commonImage.frames[54].height + y - 17.0F, -1, 20);
        } else {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

    }

    /**
     * With no active bonus (type 0), draws the plain banner, as button 47 when selected. Otherwise
     * draws the bonus banner with the time left until bonusEnd and a label chosen by bonusType.
     * Types 3001, 3002 and 3003 have their own text, and any other non-zero type shows GOLD 130%.
     */
    public void drawBonusBanner(float x, float y, boolean selected) {

        if (GameView.bonusType == 0) {
            if (selected) {
                this.drawAnimatedButton(GameView.commonImage, 34, x, y, 47, 0);
            } else {
                this.renderer.draw(GameView.commonImage, 34, x, y);
            }
        } else {
            this.fontRenderer.setFont(1, 16, 255, 255, 255, 255);
            String time = MathUtil.formatDuration(GameView.bonusEnd - GameView.startTime);
            String name = "GOLD 130%";
            if (GameView.bonusType == 3001) {
                name = "EXP 130%";
            } else if (GameView.bonusType == 3002) {
                name = "GOLD 200%";
            } else if (GameView.bonusType == 3003) {
                name = "EXP 200%";
            }

            if (selected) {
                this.drawAnimatedButton(GameView.commonImage, 35, x, y, 47, 0);
                // The timer follows the press pulse through the draw fields, while the label below
                // is drawn at a fixed size.
                this.fontRenderer.drawTextScaled(time, MainScreen.drawX + 75.0F * MainScreen.drawScale, MainScreen.drawY + 167.0F * MainScreen.drawScale, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
            } else {
                this.renderer.draw(GameView.commonImage, 35, x, y);
                this.fontRenderer.drawText(time, x + 75.0F, y + 167.0F, -1, 20);
            }

            this.fontRenderer.setFont(1, 15, 255, 255, 255, 255);
            this.fontRenderer.setShadowColor(0, 0, 0, 255);
            this.fontRenderer.drawText(name, 95.0F + x, 114.0F + y, -1, 20);
        }
    }

    /**
     * Draws the badge icon, menu frame 17, scaled by progress. drawMainPanel passes drawScale so
     * the badge pulses with its tab.
     */
    public void drawIcon(float x, float y, float progress) {
        this.renderer.drawScaled(this.menuTexture, 17, x, y, progress);
    }

    /**
     * Draws the badge with a number: frame 18, plus the value drawn 18 pixels right and down at
     * the same scale.
     */
    public void drawNumberIcon(float x, float y, float progress, int value) {
        this.renderer.drawScaled(this.menuTexture, 18, x, y, progress);
        String text = value + "";
        this.fontRenderer.setFont(1, 17, 255, 255, 255, 255);
        this.fontRenderer.drawTextScaled(text, x + 18.0F, y + 18.0F, 20, -1, progress, progress);
    }

    /**
     * Selects id when no button is pressed and the touch falls inside the frame's unscaled box at
     * x, y. A successful select sets selectedId, so the first matching check in a touch pass wins
     * and the checks after it are skipped.
     */
    public void checkButtonTouch(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        if (this.selectedId == -1 && MathUtil.contains(x, y, (float) texture.frames[frame].width, (float) texture.frames[frame].height, touch.posX, touch.posY)) {
            this.selectButton(id);
        }

    }

    /**
     * Runs the same test on a box grown by scaleX on the left and right and by scaleY on the top
     * and bottom. For example, a 100×40 frame at 10, 20 with 5 and 5 tests the box 5, 15, 110×50.
     */
    public void checkScaledButtonTouch(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scaleX, float scaleY) {
        if (this.selectedId == -1 && MathUtil.contains(x - scaleX, y - scaleY, (float) texture.frames[frame].width + scaleX * 2.0F, (float) texture.frames[frame].height + 2.0F * scaleY, touch.posX, touch.posY)) {
            this.selectButton(id);
        }

    }

    /**
     * Tests the frame scaled by zoom from its top-left corner, plus a 10-pixel margin on every
     * side. For example, a 100×40 frame at zoom 1.5 tests 170×80 starting at x − 10, y − 10.
     */
    public void checkZoomedButtonTouch(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float zoom) {
        if (this.selectedId == -1 && MathUtil.contains(x - 10.0F, y - 10.0F, (float) texture.frames[frame].width * zoom + 20.0F, (float) texture.frames[frame].height * zoom + 20.0F, touch.posX, touch.posY)) {
            this.selectButton(id);
        }

    }

    /**
     * Records the press unless the dialog's bottom bar exists and handles or blocks that id. It
     * then restarts the tick count and runs executeSelected at once. The deferred action runs ten
     * ticks later, unless executeSelected clears selectedId first.
     */
    public void selectButton(int buttonId) {
        if (MessageDialog.game.bottomBar == null || !MessageDialog.game.bottomBar.handlesButton(buttonId) && !MessageDialog.game.bottomBar.blocksButton(buttonId)) {
            this.selectedId = buttonId;
            this.pressTicks = 0;
            this.executeSelected();
        }

    }

    /**
     * Decodes data as chat index × 10 + action digit. Action 1 sends the message's linked index,
     * action 2 deletes the message and its line and saves the chat, and action 3 sends its user
     * index and item code. For example, id 34052 gives data 52, which is index 5 with action 2.
     * Other digits do nothing.
     */
    private void handleNetworkItem(int data) {
        int index = data / 10;
        switch (data % 10) {
            case 1:
                NetworkFacade.sendWithGuard(GuildChat.chatMessages.get(index).linkedIdx);
                break;
            case 2:
                // The message and its line are removed at the same index under the queue lock,
                // keeping both lists and chatCount in step.
                synchronized (GuildChat.queueLock) {
                    GuildChat.chatMessages.remove(index);
                    GuildChat.chatLines.remove(index);
                    GuildChat.chatCount--;
                    GuildChat.saveChat(GameView.appContext);
                    break;
                }
            case 3:
                NetworkFacade.sendLongInt(GuildChat.chatMessages.get(index).userIdx, GuildChat.chatMessages.get(index).itemCode);
        }

    }

    /**
     * Runs the immediate effects of a press, called by selectButton at press time. Leaving
     * selectedId set lets the deferred action run ten ticks later, and setting it to -1 cancels
     * that action. Every path ends by notifying the HUD, including cancelled presses.
     */
    private void executeSelected() {
        int id = this.selectedId;
        switch (id) {
            case 1:
            case 2:
            case 181:
                // Ids 1, 2 and 181 play click sound 0 at press time.
                Sound.PlayEffSnd(0);
                break;
            case 16:
                // Toggles world map fast mode. The footer moves to the screen width minus either
                // the UI frame's width or 75 pixels, and the phase range switches between 5 and 6.
                if (!this.game.worldMap.fastMode) {
                    this.game.worldMap.footerX = this.game.screenWidth - this.game.worldMap.uiImage.frames[26].width;
                    this.game.worldMap.setPhaseRange(5);
                    Sound.PlayEffSnd(22);
                } else {
                    this.game.worldMap.footerX = this.game.screenWidth - 75;
                    this.game.worldMap.setPhaseRange(6);
                    Sound.PlayEffSnd(22);
                }

                this.game.worldMap.fastMode = !this.game.worldMap.fastMode;
                this.game.worldMap.moving = true;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // Leaving the item screen (scene 8) or the inventory (scene 2) while it cannot be
                // left opens a confirm popup instead, keeps the id in savedAction and cancels the
                // press.
                if (MessageDialog.currentScene == 8 && !this.game.itemScreen.canLeave()) {
                    MessageDialog.game.hud.openPopup(11);
                    this.savedAction = id;
                    this.selectedId = -1;
                    break;
                }
                if (MessageDialog.currentScene == 2 && !this.game.inventoryScreen.canLeave()) {
                    MessageDialog.game.hud.openPopup(28);
                    this.savedAction = id;
                    this.selectedId = -1;
                }
                break;
            case 31:
                // Id 31 recalculates the player's items and shows stage 0, then falls through to
                // the shared checks below.
                ItemUtil.recalculate(this.playerData);
                this.game.worldMap.showStage(0, false);
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 32:
            case 40:
            case 56:
            case 62:
            case 68:
            case 69:
            case 70:
            case 72:
            case 95:
            case 143:
            case 203:
            case 209:
            case 213:
            case 223:
            case 251:
            case 370:
            case 371:
            case 372:
            case 420:
            case 1602:
                // The same leave guard as above comes first. After it, ids 32 and 28 need a
                // cleared stage, and every other id here raises pendingOpen.
                if (MessageDialog.currentScene == 8 && !this.game.itemScreen.canLeave()) {
                    MessageDialog.game.hud.openPopup(11);
                    this.savedAction = id;
                    this.selectedId = -1;
                } else if (MessageDialog.currentScene == 2 && !this.game.inventoryScreen.canLeave()) {
                    MessageDialog.game.hud.openPopup(28);
                    this.savedAction = id;
                    this.selectedId = -1;
                } else if (id == 32) {
                    // isStageCleared takes a zero-based index, so index 16 is the stage 17 named
                    // in the toast and 19 is stage 20.
                    if (this.game.isStageCleared(16)) {
                        this.pendingOpen = true;
                    } else {
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showToast("17\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 1);
                                break;
                            case 1:
                                MessageDialog.showToast("Available after completing stage 17.", 1);
                                break;
                        }

                        this.selectedId = -1;
                    }
                } else if (id == 28) {
                    if (this.game.isStageCleared(19)) {
                        this.pendingOpen = true;
                    } else {
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showToast("20\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 1);
                                break;
                            case 1:
                                MessageDialog.showToast("Available after completing stage 20.", 1);
                                break;
                        }

                        this.selectedId = -1;
                    }
                } else {
                    this.pendingOpen = true;
                }

                // Runs after the checks above whatever their outcome, so pressing 28 while in a
                // guild always sends this request.
                if (id == 28 && GameView.loginState.guildId > 0L) {
                    PacketSender.sendTimed(GameView.loginState.guildId, 0, 0, 60020);
                }
                break;
            case 33:
                // Ids 33 to 36 have no press-time effect once unlocked. While locked, they cancel
                // the press and show a toast.
                if (!this.game.isStageCleared(12)) {
                    this.selectedId = -1;
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("13\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4", 1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 13.", 1);
                            break;
                    }
                }
                break;
            case 34:
                if (!this.game.isStageCleared(24)) {
                    this.selectedId = -1;
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("25\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4", 1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 25.", 1);
                            break;
                    }
                }
                break;
            case 35:
            case 36:
                if (!this.game.isStageCleared(0)) {
                    this.selectedId = -1;
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("1\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4", 1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 1.", 1);
                            break;
                    }
                }
                break;
            case 161:
                // Id 161 applies the leave guard only in list view 0, where the press leaves the
                // scene.
                if (this.game.itemScreen.viewMode == 0) {
                    if (MessageDialog.currentScene == 8 && !this.game.itemScreen.canLeave()) {
                        MessageDialog.game.hud.openPopup(11);
                        this.savedAction = id;
                        this.selectedId = -1;
                        break;
                    }
                    this.pendingOpen = true;
                }
                break;
            case 217:
                // Passing -1 clears the arena's rank choice, and id 218 clears the opponent choice
                // the same way.
                this.game.arenaScreen.selectRank(-1);
                break;
            case 218:
                this.game.arenaScreen.selectOpponent(-1);
                break;
            case 266:
                this.game.eventShopScreen.tab = 1;
                break;
            case 365:
                // The difficulty buttons start the map's 20-frame fade only when switching to a
                // different difficulty. Difficulties 1 and 2 also need at least one clear of the
                // previous difficulty by the active hero.
                if (WorldMapScreen.difficulty != 0) {
                    this.game.worldMap.fadeTimer = 20;
                }
                break;
            case 366:
                if (WorldMapScreen.difficulty != 1 && this.playerData.clearCounts[0][this.playerData.heroIndex] >= 1) {
                    this.game.worldMap.fadeTimer = 20;
                }
                break;
            case 367:
                if (WorldMapScreen.difficulty != 2 && this.playerData.clearCounts[1][this.playerData.heroIndex] >= 1) {
                    this.game.worldMap.fadeTimer = 20;
                }
                break;
            default:
                // 범위형 버튼 id
                if (id >= 10000 && id < this.game.inventoryScreen.slots[0].size + 10000) {
                    this.game.inventoryScreen.selectItem(id - 10000);
                    break;
                }
                if (id >= 11000 && id < 12000) {
                    if (!this.game.itemScreen.canLeave()) {
                        MessageDialog.game.hud.openPopup(11);
                        this.savedAction = id;
                        this.selectedId = -1;
                        break;
                    }
                    this.game.itemScreen.selectItem(id - 11000);
                    break;
                }
                if (id >= 12000 && id < 17000) {
                    // Skill ids come in blocks of 1000 per tab, so on tab 2 id 14005 selects skill
                    // 5.
                    int skillId = id - 12000 - this.game.itemScreen.currentTab * 1000;
                    this.game.itemScreen.selectSkill(skillId);
                    break;
                }
                if (id >= 18000 && id < 18010) {
                    this.game.itemScreen.sortItems();
                    break;
                }
                if (id >= 19000 && id < 19020) {
                    this.game.itemScreen.toggleFilter();
                    break;
                }
                if (id >= 24000 && id < 25000) {
                    this.game.arenaScreen.selectRank(id - 24000);
                    break;
                }
                if (id >= 25000 && id < 26000) {
                    this.game.arenaScreen.selectOpponent(id - 25000);
                    break;
                }
                if (id >= 26000 && id < 27000) {
                    this.game.arenaScreen.selectHallRecord(id - 26000);
                    break;
                }
                if (id >= 34000 && id < 35000) {
                    this.handleNetworkItem(id - 34000);
                    break;
                }
                // Tower list ids are bounded by sortLimit. Floor ids are bounded by floorCount
                // inclusively, so 36000 + floorCount is still a floor.
                if (id >= 35000 && id < 35000 + this.game.towerScreen.listView.sortLimit) {
                    this.game.towerScreen.listView.cursor = id - 35000;
                    break;
                }
                if (id >= 37000 && id < 38000) {
                    this.game.petSlotScreen.selectSlot(id - 37000);
                    break;
                }
                if (id >= 36000 && id <= 36000 + TowerScreen.floorCount) {
                    int floor = id - 36000;
                    // Pressing the current floor does nothing. Any other floor starts a 10-frame
                    // move to it.
                    if (floor != this.game.towerScreen.currentFloor) {
                        this.game.towerScreen.targetFloor = floor;
                        this.game.towerScreen.moveFrames = 10;
                        this.game.towerScreen.isMoving = true;
                    }
                    break;
                }
                if (id >= 39000 && id < 40000) {
                    this.game.listScreen.select(id - 39000);
                    break;
                }
                if (id >= 8000 && id < 9000) {
                    this.game.mailScreen.slotModel.cursor = id - 8000;
                }
                break;
        }

        // Runs for every id, including presses cancelled above.
        if (MessageDialog.game.hud != null) {
            MessageDialog.game.hud.onButtonPressed(id);
        }

    }

    /**
     * Passes pressTicks to the screen that owns the pressed button, so that screen's own animation
     * follows the press. Only the listed ids do this, and 161 and 203 only when they act as the
     * lobby-bound back button.
     */
    public void animateSelected() {
        switch (this.selectedId) {
            case 32:
            case 95:
                this.game.arenaScreen.setPressTicks(this.pressTicks);
                break;
            case 56:
            case 213:
                this.game.lobbyScreen.setPressTicks(this.pressTicks);
                break;
            case 161:
                if (this.game.itemScreen.viewMode == 0) {
                    this.game.lobbyScreen.setPressTicks(this.pressTicks);
                }
                break;
            case 203:
                if (GuildScreen.nextScreen != 4 && GuildScreen.nextScreen != 0) {
                    break;
                }
                this.game.lobbyScreen.setPressTicks(this.pressTicks);
                break;
            case 251:
                this.game.lobbyScreen.setPressTicks(this.pressTicks);
                break;
            case 370:
                this.game.bossScreen.setPressTicks(this.pressTicks);
                break;
            case 371:
            case 420:
            case 1602:
                this.game.nodeScreen.setPressTicks(this.pressTicks);
                break;
            case 372:
                this.game.eventScreen.setPressTicks(this.pressTicks);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the touch pass for the frame's buttons, but only when the gacha is idle (phase < 0), no
     * item is being dragged and the touch has state 0. The HUD buttons are tested first, then the
     * tabs, then the current scene's buttons, and because of checkButtonTouch's lock the first hit
     * wins.
     */
    public void handleTouch(TouchEvent touch) {
        if (this.game.gachaScreen.phase < 0 && !this.game.itemScreen.dragging && touch.state == 0) {
            this.checkButtonTouch(this.menuTexture, 14, 467.0F, 14.0F, 21, touch);
            this.checkButtonTouch(this.menuTexture, 14, 689.0F, 16.0F, 22, touch);
            this.checkButtonTouch(this.menuTexture, 14, 909.0F, 16.0F, 23, touch);
            this.checkButtonTouch(this.menuTexture, 15, 952.0F, 12.0F, 20, touch);
            this.checkButtonTouch(this.menuTexture, 16, 1092.0F, 9.0F, 24, touch);

            if (MessageDialog.currentScene != 100) {
                for (int tab = 0; tab < 5; ++tab) {
                    // The selected tab cannot be pressed again, except in scenes 3 to 5, where it
                    // stays pressable.
                    if (this.game.selectedTab != tab || MessageDialog.currentScene == 3 || MessageDialog.currentScene == 5 || MessageDialog.currentScene == 4) {
                        this.checkButtonTouch(this.menuTexture, tab * 2 + 19, (float) (tab * 139 + 43), 584.0F, tab + 25, touch);
                    }
                }

                // Scenes 1 and 2 break out to the shared back check after the switch. Every other
                // case returns before reaching it.
                switch (MessageDialog.currentScene) {
                    case 1:
                        break;
                    case 2:
                        if (this.game.inventoryScreen.viewMode == 1) {
                            this.checkButtonTouch(this.game.inventoryScreen.atlas, 21, 3.0F, 440.0F, 95, touch);
                        } else if (this.game.inventoryScreen.viewMode == 2) {
                            this.checkButtonTouch(this.game.inventoryScreen.atlas, 63, 3.0F, 440.0F, 520, touch);
                        }

                        if (this.game.player.capacity < GameConfig2.CANVAS_HEIGHT) {
                            this.checkButtonTouch(this.menuTexture, 46, 1011.0F, 657.0F, 126, touch);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 18:
                    case 19:
                        // Inventory sub pages and scene 6 test only back button 99. The tabs above
                        // are still tested, but the shared back check is not.
                        this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 99, touch);
                        return;
                    case 7:
                        // The gacha back button, id 251, gets a larger box: 40 pixels wider and
                        // taller than frame 158, starting 41 pixels above its drawn spot. It calls
                        // selectButton directly, so it skips the selectedId test.
                        if (MathUtil.contains(3.0F, 470.0F, this.menuTexture.frames[158].width + 40, this.menuTexture.frames[158].height + 40, touch.posX, touch.posY)) {
                            this.selectButton(251);
                        }

                        this.checkButtonTouch(this.game.gachaScreen.gachaImage, 3, 903.0F, 622.0F, 211000, touch);
                        return;
                    case 8:
                        // Back id 161 is tested with frame 3's box in both views.
                        this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 161, touch);
                        if (this.game.player.capacity < GameConfig2.CANVAS_WIDTH) {
                            this.checkButtonTouch(this.menuTexture, 46, 1011.0F, 657.0F, 144, touch);
                        }
                        return;
                    case 9:
                        this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 203, touch);
                        return;
                    case 10:
                        if (this.game.arenaScreen.currentTab == 0) {
                            // The start button is tested only at cooldown 0, which matches the
                            // dimmed drawing.
                            if (this.game.arenaScreen.cooldown() == 0) {
                                this.checkButtonTouch(this.game.arenaScreen.imageSet, 9, 849.0F, 525.0F, 212, touch);
                            }
                        } else {
                            this.checkButtonTouch(this.game.arenaScreen.imageSet, 11, 985.0F, 661.0F, 214, touch);
                        }

                        this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 213, touch);
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 20:
                    case 21:
                        // These scenes test back button 56 with the box of frame 158, the frame
                        // they draw.
                        this.checkButtonTouch(this.menuTexture, 158, 3.0F, 511.0F, 56, touch);
                        return;
                    case 23:
                        if (this.game.mailScreen.state == 0) {
                            this.checkButtonTouch(this.menuTexture, 158, 3.0F, 511.0F, 56, touch);
                        } else {
                            this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 263, touch);
                        }
                        return;
                    case 24:
                        if (this.game.eventShopScreen.tab == 3) {
                            this.checkButtonTouch(this.menuTexture, 158, 3.0F, 511.0F, 266, touch);
                        } else {
                            this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 56, touch);
                        }
                        return;
                    default:
                        return;
                }
                // The back check shared by scenes 1 and 2, tested as id 56 with frame 3's box.
                this.checkButtonTouch(this.menuTexture, 3, 3.0F, 511.0F, 56, touch);
            } else {
                // On the world map, back button 56 is tested, then the same tab checks.
                this.checkButtonTouch(this.menuTexture, 158, 3.0F, 511.0F, 56, touch);

                for (int tab = 0; tab < 5; ++tab) {
                    if (this.game.selectedTab != tab || MessageDialog.currentScene == 3 || MessageDialog.currentScene == 5 || MessageDialog.currentScene == 4) {
                        this.checkButtonTouch(this.menuTexture, tab * 2 + 19, (float) (tab * 139 + 43), 584.0F, tab + 25, touch);
                    }
                }
            }

        }
    }

    /**
     * A lighter form of processSelectedAction. After ten ticks it clears the press and passes the
     * id either to the reward popup (id 291 while it is active) or to the button listener, with no
     * scene handling, broadcast or sound. Each call adds a tick, so a press advanced by this
     * method and by processSelectedAction in the same frame completes in five frames.
     */
    public void updatePressed() {
        if (this.selectedId != -1) {
            ++this.pressTicks;
            if (this.pressTicks >= 10) {
                int id = this.selectedId;
                this.selectedId = -1;
                // The story panel, shown over any game state, takes its confirm button's press.
                if (MessageDialog.game.rewardPopup.active && id == 291) {
                    MessageDialog.game.rewardPopup.onEvent(id);
                    return;
                }
                // On this path only the button listener receives the id.
                MessageDialog.game.buttonListener.handleButton(id);
            }
        }

    }

    /**
     * Closes the screen that owns the current value of MessageDialog.currentScene, without
     * changing that value. Scenes with no case, such as 18, 19 and 22, close nothing.
     */
    public void exitCurrentState() {
        switch (MessageDialog.currentScene) {
            case 0:
                this.game.lobbyScreen.close();
                break;
            case 1:
                this.game.upgradeScreen.close();
                break;
            // Scene 6 closes the detail view, then falls through to close the inventory as for
            // scene 2.
            case 6:
                this.game.inventoryScreen.closeDetail();
            case 2:
                this.game.inventoryScreen.close();
                break;
            case 3:
            case 4:
            case 5:
                if (MessageDialog.currentScene != 3 && MessageDialog.currentScene != 5 && MessageDialog.currentScene != 4) {
                    this.game.inventoryScreen.close();
                }
                this.game.inventoryScreen.closeSubScene();
                break;
            case 7:
                this.game.gachaScreen.close();
                break;
            case 8:
                this.game.itemScreen.close();
                break;
            case 9:
                this.game.guildScreen.close();
                break;
            case 10:
                this.game.arenaScreen.close();
                break;
            case 11:
                this.game.bossScreen.close();
                break;
            case 12:
                this.game.nodeScreen.close();
                break;
            case 13:
                this.game.eventScreen.close();
                break;
            case 14:
                this.game.rankingScreen.close();
                break;
            case 15:
                this.game.towerScreen.close();
                break;
            case 16:
                this.game.missionScreen.close();
                break;
            case 17:
                this.game.petSlotScreen.close();
                break;
            case 20:
                this.game.chapterRewardScreen.close();
                break;
            case 21:
                this.game.noticeScreen.close();
                break;
            case 23:
                this.game.mailScreen.close();
                break;
            case 24:
                this.game.eventShopScreen.close();
                break;
            case 100:
                this.game.worldMap.close();
                break;
            default:
                break;
        }
    }

    /**
     * Runs a queued scene change one call late. The first call with a pending state only raises
     * transitionDelay from 0 to 1, and the second call does the switch. Afterwards nextState
     * returns to -1 and transitionDelay to 0. Values with no case here (for example 6 or 11 to 13)
     * are cleared without changing scene.
     */
    public void applyPendingState() {
        if (this.nextState >= 0) {
            if (this.transitionDelay < 1) {
                ++this.transitionDelay;
            } else {
                // Most cases run exitCurrentState, load the new screen, set currentScene and open
                // it, in that order.
                switch (this.nextState) {
                    case 0:
                        // exitCurrentState picks what to close from MessageDialog.currentScene,
                        // so it must run before currentScene is overwritten. Moving it after the
                        // assignment would close the new scene instead of the old one.
                        exitCurrentState();
                        this.game.lobbyScreen.open();
                        MessageDialog.currentScene = 0;
                        // Restarts the lobby's press animation at 0.
                        this.game.lobbyScreen.setPressTicks(0);
                        break;
                    case 1:
                        exitCurrentState();
                        this.game.upgradeScreen.load();
                        MessageDialog.currentScene = 1;
                        this.game.upgradeScreen.open();
                        break;
                    case 2:
                        exitCurrentState();
                        this.game.inventoryScreen.load();
                        MessageDialog.currentScene = 2;
                        this.game.inventoryScreen.open();
                        break;
                    case 3:
                        // Scenes 3, 4, 5, 18 and 19 open on top of the inventory without
                        // exitCurrentState. The inventory is reopened and the sub page is loaded
                        // and opened after it; the awaken page (18) is loaded first and opened by
                        // the inventory's open (HeroScreen.open).
                        MessageDialog.currentScene = 3;
                        this.game.inventoryScreen.open();
                        this.game.inventoryScreen.loadEnhance();
                        this.game.inventoryScreen.openEnhance();
                        break;
                    case 4:
                        MessageDialog.currentScene = 4;
                        this.game.inventoryScreen.open();
                        this.game.inventoryScreen.loadFusion();
                        this.game.inventoryScreen.openFusion(true);
                        break;
                    case 5:
                        MessageDialog.currentScene = 5;
                        this.game.inventoryScreen.open();
                        this.game.inventoryScreen.loadEvolve();
                        this.game.inventoryScreen.openEvolve();
                        break;
                    case 7:
                        exitCurrentState();
                        this.game.gachaScreen.load();
                        MessageDialog.currentScene = 7;
                        this.game.gachaScreen.open();
                        break;
                    case 8:
                        exitCurrentState();
                        this.game.itemScreen.load();
                        MessageDialog.currentScene = 8;
                        this.game.itemScreen.open();
                        break;
                    case 9:
                        exitCurrentState();
                        this.game.guildScreen.load();
                        MessageDialog.currentScene = 9;
                        this.game.guildScreen.open();
                        break;
                    case 10:
                        // the arena, as its back button (95) opens it
                        exitCurrentState();
                        MessageDialog.currentScene = 10;
                        this.game.arenaScreen.open(true);
                        break;
                    case 14:
                        exitCurrentState();
                        this.game.rankingScreen.load();
                        MessageDialog.currentScene = 14;
                        this.game.rankingScreen.open();
                        break;
                    case 15:
                        exitCurrentState();
                        this.game.towerScreen.load();
                        MessageDialog.currentScene = 15;
                        this.game.towerScreen.open();
                        break;
                    case 16:
                        exitCurrentState();
                        this.game.missionScreen.load();
                        MessageDialog.currentScene = 16;
                        this.game.missionScreen.open();
                        break;
                    case 17:
                        exitCurrentState();
                        this.game.petSlotScreen.load();
                        MessageDialog.currentScene = 17;
                        this.game.petSlotScreen.open();
                        break;
                    case 18:
                        MessageDialog.currentScene = 18;
                        this.game.inventoryScreen.loadAwaken();
                        this.game.inventoryScreen.open();
                        break;
                    case 19:
                        MessageDialog.currentScene = 19;
                        this.game.inventoryScreen.open();
                        this.game.inventoryScreen.loadLimitBreak();
                        this.game.inventoryScreen.openLimitBreak();
                        break;
                    case 20:
                        exitCurrentState();
                        this.game.chapterRewardScreen.load();
                        MessageDialog.currentScene = 20;
                        this.game.chapterRewardScreen.open();
                        break;
                    case 21:
                        exitCurrentState();
                        this.game.noticeScreen.load();
                        MessageDialog.currentScene = 21;
                        this.game.noticeScreen.open();
                        break;
                    case 22:
                        // the guild's war page, as the guild's button 193 opens it
                        exitCurrentState();
                        this.game.guildScreen.load();
                        MessageDialog.currentScene = 9;
                        this.game.guildScreen.open();
                        this.game.listScreen.reset();
                        // After opening, the list view is reset and the guild switches to page 10.
                        this.game.guildScreen.changeScreen(10);
                        break;
                    case 23:
                        exitCurrentState();
                        this.game.mailScreen.load();
                        MessageDialog.currentScene = 23;
                        this.game.mailScreen.open();
                        break;
                    case 24:
                        exitCurrentState();
                        this.game.eventShopScreen.load();
                        MessageDialog.currentScene = 24;
                        this.game.eventShopScreen.open();
                        break;
                    case 100:
                        MessageDialog.currentScene = 100;
                        // Only the lobby is closed on the way to the world map, whichever scene
                        // was shown, and currentScene is set before the map opens.
                        this.game.lobbyScreen.close();
                        this.game.worldMap.open();
                        break;
                    default:
                        break;
                }
                this.nextState = -1;
                this.transitionDelay = 0;
            }

        }
    }

    /**
     * Counts press ticks and, at ten, clears the press and carries out the deferred action.
     * Actions include HUD popups, tab changes queued through nextState, immediate moves back to
     * the lobby or arena, purchases, and guild, arena and tutorial steps. It then broadcasts the
     * id to every screen and overlay in a fixed order and plays the click sound. Tab presses for
     * the scene already shown return early and skip both the broadcast and the sound.
     */
    public void processSelectedAction() {
        if (this.selectedId != -1) {
            ++this.pressTicks;
            if (this.pressTicks >= 10) {
                int id = this.selectedId;
                this.selectedId = -1;
                switch (id) {
                    case 20:
                    case 21:
                        MessageDialog.game.hud.openPopup(20);
                        break;
                    case 22:
                        MessageDialog.game.hud.openPopup(21);
                        break;
                    case 23:
                        MessageDialog.game.hud.openPopup(22);
                        break;
                    case 24:
                        MessageDialog.game.hud.openPopup(26);
                        break;
                    case 25:
                        // Tabs 25 to 29 queue scenes 1, 2, 8, 9 and 7 for applyPendingState and
                        // hide the world map. The scene changes after applyPendingState's one-call
                        // delay.
                        if (MessageDialog.currentScene != 1) {
                            this.nextState = 1;
                            this.game.worldMap.hide();
                            this.pendingOpen = false;
                            break;
                        }

                        return;
                    case 26:
                        if (MessageDialog.currentScene != 2) {
                            this.game.inventoryScreen.viewMode = 0;
                            this.nextState = 2;
                            this.game.worldMap.hide();
                            this.pendingOpen = false;
                            break;
                        }

                        return;
                    case 27:
                        if (MessageDialog.currentScene != 8) {
                            this.nextState = 8;
                            this.game.worldMap.hide();
                            this.pendingOpen = false;
                            break;
                        }

                        return;
                    case 28:
                        if (MessageDialog.currentScene != 9) {
                            this.nextState = 9;
                            this.game.worldMap.hide();
                            // Tab 28 clears guildListLoaded, while id 520 sets it instead.
                            GuildScreen.guildListLoaded = false;
                            this.pendingOpen = false;
                            break;
                        }

                        return;
                    case 29:
                        if (MessageDialog.currentScene != 7) {
                            this.nextState = 7;
                            this.game.worldMap.hide();
                            this.pendingOpen = false;
                            break;
                        }

                        return;
                    case 56:
                        // Back id 56 switches to the lobby at once, without the nextState delay.
                        // exitCurrentState runs before currentScene changes so that it closes the
                        // old scene.
                        this.exitCurrentState();
                        MessageDialog.currentScene = 0;
                        this.game.lobbyScreen.open();
                        this.pendingOpen = false;
                        break;
                    case 95:
                        this.exitCurrentState();
                        MessageDialog.currentScene = 10;
                        this.game.arenaScreen.open(true);
                        this.pendingOpen = false;
                        break;
                    case 126:
                        // Expand purchases: with enough gems, popup 40 opens with expandType 0 for
                        // the scene 2 list or 1 for the scene 8 list. Otherwise prompt 5 is shown.
                        if (this.game.player.gems >= PriceTables.expandPrices[0]) {
                            MessageDialog.game.hud.expandType = 0;
                            MessageDialog.game.hud.openPopup(40);
                        } else {
                            this.game.prompt.show(5);
                        }
                        break;
                    case 144:
                        if (this.game.player.gems >= PriceTables.expandPrices[1]) {
                            MessageDialog.game.hud.expandType = 1;
                            MessageDialog.game.hud.openPopup(40);
                        } else {
                            this.game.prompt.show(5);
                        }
                        break;
                    case 161:
                        if (this.game.itemScreen.viewMode == 0) {
                            this.exitCurrentState();
                            MessageDialog.currentScene = 0;
                            this.game.lobbyScreen.open();
                            this.pendingOpen = false;
                        } else {
                            // Leaving item detail view clears the cursor of the shown list and
                            // refreshes all five slot lists, then the current tab once more. It
                            // then reselects the cursor of the current kind's list.
                            this.game.itemScreen.viewMode = 0;
                            this.game.itemScreen.slots[this.game.itemScreen.currentTab + this.game.itemScreen.tabOffset].cursor = -1;
                            int shownTab = this.game.itemScreen.currentTab;

                            for (int i = 0; i < 5; ++i) {
                                this.game.itemScreen.refreshSlot(i);
                            }

                            this.game.itemScreen.refreshSlot(shownTab);
                            this.game.itemScreen.selectItem(this.game.itemScreen.slots[this.game.itemScreen.currentKind].cursor);
                        }
                        break;
                    case 203:
                        // The guild back button works by page. On an inner page it goes to
                        // lastScreen when nextScreen is 2, to page 4 otherwise, or to page 0
                        // without a guild. On pages 4 and 0 it leaves for the lobby.
                        if (GuildScreen.nextScreen != 4 && GuildScreen.nextScreen != 0) {
                            if (GameView.loginState.guildId > 0L) {
                                if (GuildScreen.nextScreen == 2) {
                                    this.game.guildScreen.showPage(GuildScreen.lastScreen);
                                } else {
                                    this.game.guildScreen.showPage(4);
                                }
                            } else {
                                this.game.guildScreen.showPage(0);
                            }
                        } else {
                            this.exitCurrentState();
                            MessageDialog.currentScene = 0;
                            this.game.lobbyScreen.open();
                            this.pendingOpen = false;
                        }
                        break;
                    case 212:
                        // Arena start calls NetworkFacade.requestStop, sets menuState to 0 and
                        // locks input.
                        NetworkFacade.requestStop();
                        MessageDialog.menuState = 0;
                        MessageDialog.inputLocked = true;
                        break;
                    case 213:
                        if (this.game.arenaScreen.currentTab == 0) {
                            this.exitCurrentState();
                            MessageDialog.currentScene = 0;
                            this.game.lobbyScreen.open();
                            this.pendingOpen = false;
                        } else {
                            // On other arena tabs, the back button returns to tab 0 instead of
                            // leaving.
                            this.game.arenaScreen.currentTab = 0;
                        }
                        break;
                    case 214:
                        MessageDialog.game.hud.openPopup(18);
                        break;
                    case 251:
                        this.exitCurrentState();
                        MessageDialog.currentScene = 0;
                        this.game.lobbyScreen.open();
                        this.pendingOpen = false;
                        break;
                    case 263:
                        this.game.mailScreen.state = 0;
                        break;
                    case 303:
                        // 첫 번째 누름은 확인 단계, 두 번째 누름에서 튜토리얼 스킵
                        if (MessageDialog.game.tutorialSkipConfirm == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\ud29c\ud1a0\ub9ac\uc5bc\uc774 \uc2a4\ud0b5\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", 0);
                                    MessageDialog.showToast("\ucfe0\ud0a4\ud329(\ubb34\ub8cc\ubf51\uae30)\uac00 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 0);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Tutorial has been skipped.", 0);
                                    MessageDialog.showToast("Cookie pack (Free draw) is available.", 0);
                            }

                            // A running battle (game state 30) is marked skipped and ended before
                            // the script is skipped. Tutorial step 40 is then stored and sent.
                            if (GameView.gameState == 30) {
                                MessageDialog.game.battleScene.tutorialSkipped = true;
                                MessageDialog.game.battleScene.end();
                                MessageDialog.game.setMode(0);
                            }

                            MessageDialog.game.scriptRunner.skip();
                            this.game.player.tutorialStep = 40;
                            PacketSender.sendLevel(40);
                            break;
                        }

                        // The first completed press only arms the skip, and the second one runs
                        // it.
                        MessageDialog.game.tutorialSkipConfirm = 1;
                        break;
                    case 480:
                        MessageDialog.game.openDialog(4, 2);
                        break;
                    case 481:
                    case 482:
                    case 483:
                    case 484:
                    case 485:
                    case 486:
                    case 487:
                    case 488:
                        // Ids 481 to 488 send code 101 with arguments 0 to 7.
                        GuildChat.sendCode101(id - 481);
                        break;
                    case 520:
                        this.nextState = 9;
                        this.game.worldMap.hide();
                        // Works like tab 28, but marks the guild list as loaded.
                        GuildScreen.guildListLoaded = true;
                        this.pendingOpen = false;
                        break;
                    case 211000:
                        MessageDialog.game.hud.openPopup(210);
                        break;
                    default:
                        break;
                }

                // Every screen and layer sees every completed press, so each must ignore ids it
                // does not own. The call order decides which handler acts first when two react to
                // the same id.
                MessageDialog.game.scriptRunner.handleButton(id);
                this.game.arenaScreen.handleButton(id);
                MessageDialog.game.battleScene.handleButton(id);
                this.game.worldMap.handleButton(id);
                this.game.itemScreen.handleButton(id);
                this.game.inventoryScreen.handleButton(id);
                this.game.upgradeScreen.handleButton(id);
                this.game.gachaScreen.handleButton(id);
                this.game.lobbyScreen.handleButton(id);
                this.game.guildScreen.handleButton(id);
                this.game.bossScreen.handleButton(id);
                this.game.nodeScreen.handleButton(id);
                this.game.eventScreen.handleButton(id);
                MessageDialog.game.buttonListener.handleButton(id);
                this.game.prompt.handleButton(id);
                MessageDialog.game.shop.handleButton(id);
                MessageDialog.game.achievements.handleButton(id);
                this.game.rankingScreen.handleButton(id);
                this.game.towerScreen.handleButton(id);
                this.game.missionScreen.handleButton(id);
                this.game.petSlotScreen.handleButton(id);
                this.game.chapterRewardScreen.handleButton(id);
                this.game.noticeScreen.handleButton(id);
                this.game.mailScreen.handleButton(id);
                this.game.eventShopScreen.handleButton(id);
                // The optional layers are called only when present.
                if (MessageDialog.game.netListener != null) {
                    MessageDialog.game.netListener.handleButton(id);
                }

                if (MessageDialog.game.hud != null) {
                    MessageDialog.game.hud.handleButton(id);
                }

                if (MessageDialog.game.listPanel != null) {
                    MessageDialog.game.listPanel.list.handleButton(id);
                }

                // The overlay is skipped when it is the prompt, which already received the id
                // above.
                if (MessageDialog.game.overlay != null && MessageDialog.game.overlay != this.game.prompt) {
                    MessageDialog.game.overlay.handleButton(id);
                }

                if (MessageDialog.game.fadeLayer != null) {
                    MessageDialog.game.fadeLayer.handleButton(id);
                }

                if (MessageDialog.game.messageBox != null) {
                    MessageDialog.game.messageBox.handleButton(id);
                }

                if (MessageDialog.game.menuRoot != null) {
                    MessageDialog.game.menuRoot.handleButton(id);
                }

                if (MessageDialog.game.menuTop != null) {
                    MessageDialog.game.menuTop.handleButton(id);
                }

                if (MessageDialog.game.statusBar != null) {
                    MessageDialog.game.statusBar.handleButton(id);
                }

                this.playClickSound(id);
            }
        }
    }

    /**
     * Plays a click for a completed press only in game state 20 and not under prompt mode 5. Under
     * prompt mode 4 it plays only for ids 2200, 1002 and 2000. Ids 51 to 53 and 75 to 92 stay
     * silent. Sound 28 plays for 50000 to 50046, sound 18 for 980 to 991 and 828 to 839, and sound
     * 1 for 1008, 1011 and 2200. Ids 15, 16 and 110000 to 119999 play nothing, and any other id
     * plays sound 0.
     */
    private void playClickSound(int id) {
        if (GameView.gameState == 20 && this.game.prompt.mode != 5 && (this.game.prompt.mode != 4 || id == 2200 || id == 1002 || id == 2000) && id != 51 && id != 52 && id != 53 && (id < 75 || id > 92)) {
            if (id >= 1652 && id <= 1654) {
                // Upgrade slots 0 and 1 cost tower points and slot 2 gems. For example, id 1654 is
                // slot 2, checked against upgradeCosts[slotTypes[2]][2]. Sound 6 plays when
                // affordable and sound 2 otherwise.
                int slot = id - 1652;
                if (slot < 2) {
                    if (GameView.saveData.encodeKey >= PriceTables.slotUpgradeCosts[GameView.saveData.slotTypes[slot]][slot]) {
                        Sound.PlayEffSnd(6);
                    } else {
                        Sound.PlayEffSnd(2);
                    }
                } else if (GameView.saveData.gems >= PriceTables.slotUpgradeCosts[GameView.saveData.slotTypes[slot]][slot]) {
                    Sound.PlayEffSnd(6);
                } else {
                    Sound.PlayEffSnd(2);
                }
            } else if (id >= 50000 && id <= 50046) {
                Sound.PlayEffSnd(28);
            } else if (id >= 980 && id <= 991 || id >= 828 && id <= 839) {
                Sound.PlayEffSnd(18);
            } else if (id != 15 && id != 16 && (id < 110000 || id >= 120000)) {
                if (id != 1008 && id != 1011 && id != 2200) {
                    if (id >= 29000 && id <= 29500) {
                        int nodeIndex = id - 29000;
                        // Node ids index nodeScreen.nodes. A node in state 1 or 2 clicks with
                        // sound 1, while any other state, or an index past the end of the list,
                        // plays sound 27.
                        if (nodeIndex < this.game.nodeScreen.nodes.size() && (this.game.nodeScreen.nodes.get(nodeIndex).state == 2 || this.game.nodeScreen.nodes.get(nodeIndex).state == 1)) {
                            Sound.PlayEffSnd(1);
                        } else {
                            Sound.PlayEffSnd(27);
                        }
                    } else {
                        Sound.PlayEffSnd(0);
                    }
                } else {
                    Sound.PlayEffSnd(1);
                }
            }
        }

    }

    // The names the screens use for the button box above.

    public void drawButton(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        // Forwards unchanged, so the press animation and the draw fields are those of
        // drawAnimatedButton.
        drawAnimatedButton(texture, frame, x, y, id, animType);
    }

    public void draw(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        drawAnimatedButton(texture, frame, x, y, id, animType);
    }

    /**
     * Draws through drawAnimatedButton. The press itself is found by a separate touch test.
     */
    public void addButton(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        drawAnimatedButton(texture, frame, x, y, id, animType);
    }

    public void drawAtlasButton(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        drawAnimatedButton(texture, frame, x, y, id, animType);
    }

    public void drawButtonFlipped(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        // Forwards to the mirrored draw, drawRightAnimatedButton.
        drawRightAnimatedButton(texture, frame, x, y, id, animType);
    }

    public void drawButtonScaled(ImageSheet texture, int frame, float x, float y, int id, int animType, float scale) {
        // Both scaled names forward to drawScaledButton, including its centred type 7.
        drawScaledButton(texture, frame, x, y, id, animType, scale);
    }

    public void drawScaled(ImageSheet texture, int frame, float x, float y, int id, int animType, float scale) {
        drawScaledButton(texture, frame, x, y, id, animType, scale);
    }

    /** Drawn turned by angle degrees about its centre; the box and press test stay unrotated. */
    public void drawButtonRotated(ImageSheet texture, int frame, float x, float y, int id, int animType, float angle) {
        // animType is not used, so a pressed button always pulses at the 0.03 rate. The draw
        // fields keep the unscaled box, and only drawScale shows the press.
        drawX = x;
        drawY = y;
        drawWidth = texture.frames[frame].width;
        drawHeight = texture.frames[frame].height;
        drawScale = this.selectedId == id ? Easing.pulse(this.pressTicks, 0.03F) : 1.0F;
        this.renderer.drawRotated(texture, frame, x, y, drawWidth / 2.0F, drawHeight / 2.0F, angle, drawScale);
    }

    // The hero screen's touch pass tests its buttons with the draw names.

    public void draw(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        // A touch test despite the draw name. The TouchEvent parameter sets it apart from the draw
        // overload with the same first five parameters.
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void drawScaled(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        // Tests with checkZoomedButtonTouch: the frame scaled from x, y, plus a 10-pixel margin.
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    public void checkButtonScaled(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    /** An item of the menu popup (mode 20) was pressed: its link acts. */
    public void selectMenu(int id) {
        handleMenuAction(id);
    }

    /** Lets go of the pressed button without acting on it. */
    public void release() {
        // executeSelected's effects already ran at press time and stay in place.
        this.selectedId = -1;
    }

    /** Advances a press made outside the menus (overlays such as the story panel). */
    public void update() {
        updatePressed();
    }

    public void touchButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void checkButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void handleButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void touch(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void touchScaledButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    public void touchScaled(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    public void handleScaledButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    public void checkScaledButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    /**
     * Each of these names goes through selectButton, so the bottom-bar check and executeSelected
     * apply as they do for a touch.
     */
    public void press(int id) {
        selectButton(id);
    }

    public void pressButton(int id) {
        selectButton(id);
    }

    public void click(int id) {
        selectButton(id);
    }

    public void fire(int id) {
        selectButton(id);
    }

    public void drawButtonBadge(float x, float y, float scale) {
        // The four badge names below all draw menu frame 17.
        drawIcon(x, y, scale);
    }

    public void drawNewBadge(float x, float y, float scale) {
        drawIcon(x, y, scale);
    }

    public void drawNotice(float x, float y, float scale) {
        drawIcon(x, y, scale);
    }

    public void drawPointer(float x, float y, float scale) {
        drawIcon(x, y, scale);
    }

    public void drawCountIcon(float x, float y, float scale, int count) {
        // Forwards to drawNumberIcon with the count as its value.
        drawNumberIcon(x, y, scale, count);
    }

    public void drawGoldBox(float x, float y, boolean selected) {
        // drawGoldBox and placeCoinPanel both draw drawStatBar's item icons.
        drawStatBar(x, y, selected);
    }

    public void placeCoinPanel(float x, float y, boolean selected) {
        drawStatBar(x, y, selected);
    }

    public void drawCashBox(float x, float y, boolean selected) {
        // The three names that follow all draw drawBonusBanner.
        drawBonusBanner(x, y, selected);
    }

    public void drawMenuButton(float x, float y, boolean selected) {
        drawBonusBanner(x, y, selected);
    }

    public void placeCashPanel(float x, float y, boolean selected) {
        drawBonusBanner(x, y, selected);
    }

    /** The coin icon (common sheet frame 14), as the cost lines draw it. */
    public void drawCoinIcon(float x, float y, float scale) {
        // Draws unanimated and leaves the draw fields untouched.
        this.renderer.drawScaled(GameView.commonImage, 14, x, y, scale);
    }

    /** Vertical scroll of the upgrade page's list, reset when the page opens. */
    public float scrollY;

    /** Raised when the hero lists must be read again; the hero screen clears it. */
    public static boolean pendingRefresh;

    // The battle scenes test, draw and play their buttons with these names;
    // a press made there is acted on by processSelectedAction, as the tower and result scenes do.
    public void pressButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void handleTouch(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    public void render() {
        // render, refresh, flush, clear and drawOverlay each advance the press by one tick, so
        // calling more than one per frame shortens the ten-tick delay.
        processSelectedAction();
    }

    public void refresh() {
        processSelectedAction();
    }

    public void flush() {
        processSelectedAction();
    }

    public void clear() {
        processSelectedAction();
    }

    // The network replies select on the menu frame by these names (select(-1) lets go).
    public void select(int id) {
        // select(-1) stores -1, which is also the no-press marker, so no deferred action runs.
        // executeSelected still runs and passes -1 to the HUD.
        selectButton(id);
    }

    public void setSelection(int id) {
        selectButton(id);
    }

    /**
     * Set by the network replies: the menu frame's values changed (needsRedraw), its lists must be
     * built again (needsRebuild), a stage result waits (updatePending), and the frame waits for a
     * reply (isPaused).
     */
    public static boolean needsRedraw, needsRebuild, updatePending, isPaused;

    // The same button calls with a scale, and a touch test under the draw name (GachaScreen).
    public void drawButton(ImageSheet texture, int frame, float x, float y, int id, int animType, float scale) {
        // The scaled draw overload. The TouchEvent overload below is a touch test under the same
        // name.
        drawButtonScaled(texture, frame, x, y, id, animType, scale);
    }

    public void touchButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch, float scale) {
        checkZoomedButtonTouch(texture, frame, x, y, id, touch, scale);
    }

    public void drawButton(ImageSheet texture, int frame, float x, float y, int id, TouchEvent touch) {
        checkButtonTouch(texture, frame, x, y, id, touch);
    }

    // The tower draws its result button, and the stage battle acts on its presses, with these.
    public void drawImageEffect(ImageSheet texture, int frame, float x, float y, int id, int animType) {
        // Forwards to drawAnimatedButton with the same animation types.
        drawAnimatedButton(texture, frame, x, y, id, animType);
    }

    public void drawOverlay() {
        processSelectedAction();
    }

    // The battles, the formation and the raid post a button id to the press queue by these names.
    public void send(int id) {
        // send, open and gotoScene only press a button id through selectButton. Any scene change
        // comes from the handlers of that id.
        selectButton(id);
    }

    public void open(int id) {
        selectButton(id);
    }

    public void gotoScene(int id) {
        selectButton(id);
    }
}
