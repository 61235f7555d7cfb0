/*
 * Runs the pre-game flow as a state machine that advances once per frame. render draws the intro
 * scroll, the title screen or a selection panel for the current state, then calls updateState.
 * updateState runs sound setup, the login wait, the network download and the loading step in turn.
 * Touches reach the button manager through onTouch, and the button ids come back through
 * onButtonClick, which changes state, selectMode, the chosen captain or the avatar index. Login
 * and network progress arrive through the public progress and hqKeyFound fields and through
 * GameView statics, which the steps poll each frame. The title and leader sheets stay loaded until
 * releaseImages runs on the final touch.
 */
package com.obreto.ms.battle;

import android.support.v4.app.ActivityCompat;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.network.CdnDownloader;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.ui.MainScreen;

public class SelectScreen {
    /**
     * Caps how many 720 px rows the intro scroll draws; drawRowItem maps each row index to a frame
     * across two sprite sheets.
     */
    final int rowCount = 16;
    /**
     * Slot 0 is the current scroll offset, slot 1 the largest allowed offset and slot 2 the target
     * the offset eases toward; a target of 0 means no scroll is pending.
     */
    float[] scrollState = new float[3];
    /**
     * Read each frame. Value 1 gates the login buttons, value 2 allows the move into state 6, and
     * 4 or more ends the download step. This class itself only ever writes 3.
     */
    public int progress = 0;
    /**
     * Set on the first move into state 6, whether from state 5 or from button 272, so that move
     * happens only once.
     */
    boolean loginRequested = false;
    /**
     * Set when the network thread has finished and networkHelper has been cleared; later frames of
     * state 2 then skip the block that reads the helper.
     */
    boolean downloadDone = false;
    /**
     * Polled in state 6 once progress is no longer 2; when true, the flow moves to the download
     * step.
     */
    public boolean hqKeyFound = false;
    /**
     * Frames spent in state 6 without a registration id; loadImages resets it to 0, and the wait
     * ends at 180.
     */
    private int retryCount;
    /**
     * Rows are indexed by GameView.language, with row 1 in English. Each row needs two entries,
     * because messageIndex picks one of the two.
     */
    private String[][] messages = {
            {"\ubabb\uc0dd\uae34\uac74 \uc5c6\ub098 \ud655\uc778\ud558\ub294 \uc911",
                    "\uc544\ub974\ud5e8\ud2f0\ub098 \ubc31 \ube0c\ub808\uc774\ucee4 \uc2dc\uc804\uc911"},
            {"Checking out uglies..", "Performing Argentine Backbreaker."}
    };
    /**
     * Chosen at random in loadImages; it fixes which message of the language's row the download
     * step animates for the life of this screen.
     */
    private int messageIndex;
    int unusedCounter;
    GameView game;
    SpriteRenderer renderer;
    TextRenderer text;
    ImageSheet[] sprites;
    ImageSheet titleImage;
    ImageSheet leaderImage;
    /**
     * Current step. It holds one of the step values below, though the switches compare it against
     * the literal numbers. The constructor starts it at 1.
     */
    int state;
    /**
     * Chooses which panel state 8 shows: captain, avatar image or nickname, numbered as the mode
     * constants give them.
     */
    int selectMode;
    /**
     * Frames since the last accepted scroll tap in state 0; a tap scrolls only once this exceeds
     * 30.
     */
    int frameTick;
    /**
     * Shared counter for animateDots, from 0 to 99. Steps reset it to 0 on entry so the dots
     * restart.
     */
    int animTimer;
    /**
     * Stays -1 until a captain panel is tapped, then holds 0 for the left panel or 1 for the right
     * one.
     */
    int selectedCaptain;
    /**
     * Lifts the selection marker above its resting y of 92.
     */
    float bounceOffset;
    /**
     * Pixel offset of the avatar strip, derived from listIndex each frame in state 8.
     */
    float listScroll;
    /**
     * Highlighted avatar slot; buttons 235 and 236 keep it between 0 and frameCount minus 1 by
     * wrapping.
     */
    int listIndex;
    /**
     * Status line drawn under the progress bar; most steps rewrite it every frame.
     */
    String statusText;
    /**
     * Set to true when button 287 issues the account permission request; nothing in this class
     * clears it.
     */
    public static boolean permissionRequested = false;
    /**
     * Blink counter for state 10. In this class it changes only in that state, so elsewhere it
     * stays 0 and the status line is drawn.
     */
    int idleTimer;
    /**
     * True while the marker is moving back down.
     */
    boolean bounceUp;
    /**
     * Named values for state. Value 3 has only an empty case in updateState and onTouch.
     */
    static final int stepIntro = 0;
    static final int stepSound = 1;
    static final int stepDownload = 2;
    static final int stepSpare = 3;
    static final int stepAfterSound = 4;
    static final int stepLogin = 5;
    static final int stepGcmWait = 6;
    static final int stepHqKey = 7;
    static final int stepSelect = 8;
    static final int stepUpgrade = 9;
    static final int stepDone = 10;
    /**
     * Values for selectMode.
     */
    static final int modeCaptain = 0;
    static final int modeImage = 1;
    static final int modeNickname = 2;

    /**
     * Starts the network through GameView and loads the title sheets. It begins at state 1, so the
     * first render runs sound setup rather than the intro scroll.
     */
    public SelectScreen(GameView game) {
        this.game = game;
        renderer = GameView.renderer;
        text = this.game.sceneDrawer;
        game.startNetwork();
        loadImages();
        state = 1;
        selectMode = modeCaptain;
        frameTick = 0;
        animTimer = 0;
        selectedCaptain = -1;
        bounceOffset = 0.0f;
        listScroll = 0.0f;
        listIndex = 0;
        idleTimer = 0;
        bounceUp = false;
    }

    /**
     * Loads both sheets and resets the scroll limit, the registration-id wait counter and the
     * random message choice, so calling it again restarts those waits.
     */
    public void loadImages() {
        titleImage = new ImageSheet();
        ResourceLoader.load(titleImage, R.raw.title);
        leaderImage = new ImageSheet();
        ResourceLoader.load(leaderImage, R.raw.leader_select);
        // 16 rows of 720 px, minus one screen
        scrollState[1] = 11520;
        scrollState[1] -= 720.0f;
        scrollState[0] = 0.0f;
        retryCount = 0;
        // randomInt(2) picks one of the two messages in each messages row.
        messageIndex = MathUtil.randomInt(2);
    }

    /**
     * Runs on the final touch in state 10. After it, this screen has no title or leader sheet
     * until loadImages runs again.
     */
    public void releaseImages() {
        ResourceLoader.release(titleImage);
        titleImage = null;
        ResourceLoader.release(leaderImage);
        leaderImage = null;
    }

    /**
     * Draws one black row panel and its picture, counting frames across both sheets. With 10
     * frames in sprites[0], index 12 draws frame 2 of sprites[1]. The picture is scaled by 1.2 and
     * inset by 6 px across and 5 px down.
     */
    private void drawRowItem(float x, float y, int index) {
        renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        renderer.fillRect(x, y, 1124.0f, 625.0f);
        if (index < sprites[0].frameCount) {
            renderer.drawImageScaled(sprites[0], index, x + 6.0f, 5.0f + y, 1.2f);
        } else {
            renderer.drawImageScaled(sprites[1], index - sprites[0].frameCount, x + 6.0f, 5.0f + y, 1.2f);
        }
    }

    /**
     * Fills a light grey backdrop and stacks rows 720 px apart, the first at y 41 minus the scroll
     * offset. The loop starts at row 0 even when that row lies above the screen. It stops at the
     * first row whose top is at or below 720, or after rowCount rows. With an offset of 1440, rows
     * 0 to 2 are drawn at y -1399, -679 and 41.
     */
    private void drawScrollingBackground() {
        renderer.setColor(0.87058824f, 0.87058824f, 0.87058824f, 1.0f);
        renderer.fillRect(-1.0f, -1.0f, 1202.0f, 722.0f);
        float rowY = 41.0f - scrollState[0];
        int i = 0;
        while (true) {
            if (rowY < 720.0f && i < rowCount) {
                drawRowItem(38.0f, rowY, i);
                rowY += 720.0f;
                ++i;
                continue;
            }
            return;
        }
    }

    private void drawTitleScreen() {
        renderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        renderer.fillRect(0.0f, 0.0f, 1200.0f, 720.0f);
        renderer.drawImage(titleImage, 0, 0.0f, 0.0f);
        // Frame 1 is rotated by 270 degrees and anchored at x equal to frame 0's width minus 1 and
        // y equal to frame 0's height.
        renderer.drawImageRotated(titleImage, 1, (float) (titleImage.frames[0].width - 1), (float) titleImage.frames[0].height, 0, 0, 270.0f);
        int i;
        // Login buttons are drawn only while progress is 1 and state is above 2 and not 4; onTouch
        // accepts them only in state 5.
        if (progress == 1 && state > 2 && state != 4) {
            GameView.uiManager.buttons.drawButton(titleImage, 2, 247.0f, 565.0f, 230, 0);
            GameView.uiManager.buttons.drawButton(titleImage, 3, 608.0f, 562.0f, 287, 0);
        }
        if (state == 4) {
            renderer.drawImage(titleImage, 5, 367.0f, 506.0f);
            i = 0;
            while (i < 2) {
                // The option matching statValues[11] is drawn as a plain image from the next
                // frame, and the other option as a tappable button. Buttons 270 and 271 write 1 or
                // 2 there.
                if (GameView.saveData.statValues[11] == i + 1) {
                    renderer.drawImage(titleImage, i * 2 + 8, i * 220 + 392, 534.0f);
                } else {
                    GameView.uiManager.buttons.drawButton(titleImage, i * 2 + 7, i * 220 + 392, 534.0f, i + 270, 0);
                }
                ++i;
            }
            GameView.uiManager.buttons.drawButton(titleImage, 6, 517.0f, 635.0f, 272, 0);
        }
        // The bar shows in every state except 4 and 5: a black 492 by 14 frame, a grey 488 by 10
        // track and a yellow fill.
        if (state != 5 && state != 4) {
            renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            renderer.fillRect(354.0f, 671.0f, 492.0f, 14.0f);
            renderer.setColor(0.28627452f, 0.28627452f, 0.28627452f, 1.0f);
            renderer.fillRect(356.0f, 673.0f, 488.0f, 10.0f);
            renderer.setColor(1.0f, 0.94509804f, 0.0f, 1.0f);
            float barWidth;
            // In the download step the fill follows the byte counts. For example, 600 of 1200
            // bytes gives 488 * 600 / 1200 = 244 px. With no pending bytes the bar is full. The
            // product is taken in long, so large counts do not overflow int.
            if (state == stepDownload) {
                if (CdnDownloader.pendingBytes > 0L) {
                    barWidth = (float) (488L * CdnDownloader.downloadedBytes / CdnDownloader.pendingBytes);
                } else {
                    barWidth = 488.0f;
                }
            } else {
                // In other states the fill follows the loading step: step 2 of 5 gives 2 * 488 / 4
                // = 244 px. loadStepCount must be at least 2, or this divides by zero.
                int loadWidth = GameView.loadStep * 488 / (GameView.loadStepCount - 1);
                barWidth = (float) loadWidth;
            }
            // Counts past the total never draw beyond the 488 px track.
            float clampedWidth = barWidth;
            if (barWidth > 488.0f) {
                clampedWidth = 488.0f;
            }
            renderer.fillRect(356.0f, 673.0f, clampedWidth, 10.0f);
            text.setFont(1, 19, 255, 255, 255, 255);
            text.setOutline(0, 0, 0, 255);
        }
        // An idleTimer below 30 shows the line; in state 10 this makes it blink.
        if (idleTimer < 30) {
            text.drawText(statusText, 600.0f, 700.0f, -1, 20);
        }
    }

    /**
     * Appends one dot per 20 ticks of animTimer, giving 0 to 4 dots, then advances the timer by
     * one modulo 100. An animTimer of 47 gives two dots. Every call advances the shared timer, and
     * each step in this class calls it at most once per frame, so the dots cycle every 100 frames.
     */
    private String animateDots(String baseText) {
        String s = baseText;
        int i = 0;
        while (i < animTimer / 20) {
            s = new StringBuilder(String.valueOf(s)).append(".").toString();
            ++i;
        }
        animTimer = (animTimer + 1) % 100;
        return s;
    }

    /**
     * Draws two captain panels side by side, captain 0 on the left and captain 1 on the right.
     * Each panel has its leader button, two images and the first entries of that captain's attack,
     * maxChew and hqHp arrays. The prompt and NEXT button 231 are drawn inside the second language
     * switch.
     */
    private void drawCaptainSelect() {
        renderer.drawImageTransformed(GameView.commonImage, 58, 281.0f, 536.0f, 270.0f, 0.72f, 0.8f);
        GameView.uiManager.buttons.drawButton(leaderImage, 0, 329.0f, 152.0f, 232, 0);
        renderer.drawImage(leaderImage, 2, 455.0f, 364.0f);
        renderer.drawImage(leaderImage, 4, 305.0f, 421.0f);
        text.setFont(1, 15, 40, 61, 109, 255);
        // Only languages 0 and 1 draw text here; any other value leaves the panels without labels.
        switch(GameView.language) {
            case 0:
                text.drawText("\uae30\ubcf8\uc2a4\ud0ef", 469.0f, 432.0f, -1, 20);
                text.setFont(1, 17, 40, 61, 109, 255);
                text.drawText(new StringBuilder("BB\ud0c4 \uacf5\uaca9\ub825: $09").append(GameView.leaderStats[0].attack[0]).toString(), 469.0f, 455.0f, -1, 20);
                text.drawText(new StringBuilder("\uac1c\uaecc \ucd5c\ub300\ub7c9: ").append(GameView.leaderStats[0].maxChew[0]).toString(), 469.0f, 475.0f, -1, 20);
                text.drawText(new StringBuilder("\ub2ed\uc9d1 \uccb4\ub825: ").append(GameView.leaderStats[0].hqHp[0]).toString(), 469.0f, 495.0f, -1, 20);
                break;
            case 1:
                text.drawText("Basic Stats", 469.0f, 432.0f, -1, 20);
                text.setFont(1, 15, 40, 61, 109, 255);
                text.drawText(new StringBuilder("BB Shot AP: $09").append(GameView.leaderStats[0].attack[0]).toString(), 469.0f, 455.0f, -1, 20);
                text.drawText(new StringBuilder("Max Dog Chew: ").append(GameView.leaderStats[0].maxChew[0]).toString(), 469.0f, 475.0f, -1, 20);
                text.drawText(new StringBuilder("HQ HP: ").append(GameView.leaderStats[0].hqHp[0]).toString(), 469.0f, 495.0f, -1, 20);
                break;
        }
        renderer.drawImageTransformed(GameView.commonImage, 58, 629.0f, 536.0f, 270.0f, 0.72f, 0.8f);
        GameView.uiManager.buttons.drawButton(leaderImage, 1, 654.0f, 150.0f, 233, 0);
        renderer.drawImage(leaderImage, 3, 776.0f, 364.0f);
        renderer.drawImage(leaderImage, 5, 652.0f, 422.0f);
        text.setFont(1, 15, 40, 61, 109, 255);
        switch(GameView.language) {
            case 0:
                text.drawText("\uae30\ubcf8\uc2a4\ud0ef", 818.0f, 432.0f, -1, 20);
                text.setFont(1, 17, 40, 61, 109, 255);
                text.drawText(new StringBuilder("BB\ud0c4 \uacf5\uaca9\ub825: ").append(GameView.leaderStats[1].attack[0]).toString(), 821.0f, 455.0f, -1, 20);
                text.drawText(new StringBuilder("\uac1c\uaecc \ucd5c\ub300\ub7c9: $09").append(GameView.leaderStats[1].maxChew[0]).toString(), 821.0f, 475.0f, -1, 20);
                text.drawText(new StringBuilder("\ub2ed\uc9d1 \uccb4\ub825: ").append(GameView.leaderStats[1].hqHp[0]).toString(), 821.0f, 495.0f, -1, 20);
                text.setFont(1, 22, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawText("\uac8c\uc784\uc744 \ud50c\ub808\uc774\ud560 \ub300\uc7a5\uc744 \uc120\ud0dd\ud558\uc138\uc694.", 602.0f, 560.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 517.0f, 587.0f, 231, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                // The label is centred on the rectangle held in MainScreen's draw fields and
                // scaled by MainScreen.drawScale.
                text.drawTextScaled("\ub2e4\uc74c\uc73c\ub85c", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
            case 1:
                text.drawText("Basic Stats", 818.0f, 432.0f, -1, 20);
                text.setFont(1, 16, 40, 61, 109, 255);
                text.drawText(new StringBuilder("BB Shot AP: ").append(GameView.leaderStats[1].attack[0]).toString(), 821.0f, 455.0f, -1, 20);
                text.drawText(new StringBuilder("Max Dog Chew: $09").append(GameView.leaderStats[1].maxChew[0]).toString(), 821.0f, 475.0f, -1, 20);
                text.drawText(new StringBuilder("HQ HP: ").append(GameView.leaderStats[1].hqHp[0]).toString(), 821.0f, 495.0f, -1, 20);
                text.setFont(1, 22, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawText("Please select your captain.", 602.0f, 560.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 517.0f, 587.0f, 231, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawTextScaled("NEXT", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
        }
        // The marker sits over the chosen panel, raised from y 92 by the bobbing bounceOffset.
        if (selectedCaptain >= 0) {
            float markerX = selectedCaptain == 0 ? 402.0f : 738.0f;
            renderer.drawImage(GameView.commonImage, 57, markerX, 92.0f - bounceOffset);
        }
    }

    /**
     * Shows the avatar strip inside a 350 by 80 clip. Buttons 235 and 236 step through the strip
     * and 234 moves on to the nickname panel.
     */
    private void drawImageSelect() {
        renderer.drawImage(GameView.commonImage, 58, 300.0f, 180.0f);
        renderer.setClip(418, 275, 350, 80);
        renderer.drawImage(GameView.commonImage, 114, 559.0f, 277.0f);
        int i = 0;
        // The strip holds frameCount + 4 items spaced 70 px apart. The first four repeat the last
        // four frames; the rest start at frame 1 and wrap to 0. With 10 frames the order is 6, 7,
        // 8, 9, 1, 2 … 9, 0. Items outside x 348 to 778 are skipped, and the clip trims the edges
        // of the rest.
        while (i < GameView.avataImage.frameCount + 4) {
            float itemX = i * 70 + 424 - listScroll;
            if (!(348.0f > itemX) && !(778.0f < itemX)) {
                if (i >= 4) {
                    renderer.drawImage(GameView.avataImage, (i - 3) % GameView.avataImage.frameCount, itemX, 282.0f);
                } else {
                    renderer.drawImage(GameView.avataImage, GameView.avataImage.frameCount + i - 4, itemX, 282.0f);
                }
            }
            ++i;
        }
        renderer.resetClip();
        GameView.uiManager.buttons.drawButton(GameView.commonImage, 112, 354.0f, 283.0f, 235, 0);
        GameView.uiManager.buttons.drawButton(GameView.commonImage, 113, 784.0f, 283.0f, 236, 0);
        text.setFont(1, 21, 40, 61, 109, 255);
        switch(GameView.language) {
            case 0:
                text.drawText("\ud504\ub85c\ud544 \uc774\ubbf8\uc9c0\ub97c \uc120\ud0dd\ud574 \uc8fc\uc138\uc694.", 598.0f, 377.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 512.0f, 438.0f, 234, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawTextScaled("\ub2e4\uc74c\uc73c\ub85c", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
            case 1:
                text.drawText("Please select a profile image.", 598.0f, 377.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 512.0f, 438.0f, 234, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawTextScaled("NEXT", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
        }
    }

    /**
     * Draws the nickname panel and button 237, whose click calls game.sendActionMessage(0, 2).
     */
    private void drawNicknameInput() {
        renderer.drawImage(GameView.commonImage, 58, 300.0f, 180.0f);
        renderer.drawImage(GameView.commonImage, 60, 408.0f, 299.0f);
        text.setFont(1, 21, 40, 61, 109, 255);
        switch(GameView.language) {
            case 0:
                text.drawText("\uac8c\uc784\uc5d0\uc11c \uc0ac\uc6a9\ud560 \ub2c9\ub124\uc784\uc744 \uc785\ub825\ud574 \uc8fc\uc138\uc694!", 598.0f, 377.0f, -1, 20);
                text.setFont(1, 19, 40, 61, 109, 255);
                text.drawText("- \ud2b9\uc218\uae30\ud638, \ube44\uc18d\uc5b4, \ub178\uace8\uc801\uc778 \uc131\ubb18\uc0ac \uae08\uc9c0 -", 598.0f, 407.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 512.0f, 438.0f, 237, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawTextScaled("\uc2dc\uc791\ud558\uae30", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
            case 1:
                text.drawText("Please enter a nickname.", 598.0f, 407.0f, -1, 20);
                GameView.uiManager.buttons.drawButton(GameView.commonImage, 59, 512.0f, 438.0f, 237, 0);
                text.setFont(1, 20, 255, 255, 255, 255);
                text.setOutline(0, 0, 0, 255);
                text.drawTextScaled("START", MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
                break;
        }
    }

    /**
     * Draws the current state, then advances it through updateState. Logic therefore runs once per
     * drawn frame, after the draw, and a state change made in this frame appears on the next.
     */
    public void render() {
        switch(state) {
            case 0:
                drawScrollingBackground();
                break;
            default:
                drawTitleScreen();
                break;
        }
        // In state 8 the selection panels sit over the title screen on a 70 percent black veil.
        if (state == 8) {
            renderer.setColor(0.0f, 0.0f, 0.0f, 0.7f);
            renderer.fillRect(-1.0f, -1.0f, 1202.0f, 722.0f);
            switch(selectMode) {
                case 0:
                    drawCaptainSelect();
                    break;
                case 1:
                    drawImageSelect();
                    break;
                case 2:
                    drawNicknameInput();
                    break;
            }
        }
        updateState();
    }

    /**
     * This runs once per render call. While GameView.paused is set nothing advances, not even the
     * button updates.
     */
    private void updateState() {
        if (!GameView.paused) {
            switch(state) {
                case 0:
                    // The offset moves a tenth of the remaining distance each frame. From 0 toward
                    // a target of 720 it goes to 72, then 136.8, and so on.
                    if (scrollState[2] != 0.0f) {
                        scrollState[0] += (scrollState[2] - scrollState[0]) / 10.0f;
                    }
                    // Going below 0 or past the limit clamps the offset and clears the target,
                    // which ends that scroll.
                    if (scrollState[0] >= 0.0f) {
                        if (scrollState[0] > scrollState[1]) {
                            scrollState[0] = scrollState[1];
                            scrollState[2] = 0.0f;
                        }
                    } else {
                        scrollState[0] = 0.0f;
                        scrollState[2] = 0.0f;
                    }
                    // Read by onTouch to space out scroll taps.
                    ++frameTick;
                    break;
                case 1:
                    // Runs once. It sets up sound, applies the volume from saved stats 1 and 2 on
                    // success, starts music track 0 and moves to state 4. An error code shows a
                    // dialog, but the flow still continues.
                    int soundError = Sound.SetSound();
                    if (soundError != 0) {
                        switch(GameView.language) {
                            case 0:
                                MessageDialog.show("\uc0ac\uc6b4\ub4dc \uc124\uc815\uc744 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. ErrorCode[" + soundError + "]", 1);
                                break;
                            case 1:
                                MessageDialog.show("Failed to set the sound files. ErrorCode[" + soundError + "]", 1);
                        }
                    } else {
                        Sound.SetVolume(GameView.saveData.statValues[1], GameView.saveData.statValues[2]);
                    }
                    game.setBackgroundMusic(0, false);
                    state = stepAfterSound;
                    // The API client connects only when saved stat 10 is 0 and storeType is 0 or
                    // 2.
                    if (GameView.saveData.statValues[10] == 0 && (GameView.storeType == 0 || GameView.storeType == 2)) {
                        game.googleApiClient.connect();
                    }
                    animTimer = 0;
                    break;
                case 2:
                    // While the network thread runs, networkHelper.state picks the status text.
                    // Its state 0 starts the thread once, and the helper state is set to 1 before
                    // start so the next frame does not start it again.
                    if (!downloadDone) {
                        switch(game.networkHelper.state) {
                            case 0:
                                game.networkHelper.state = 1;
                                game.networkHelper.start();
                                statusText = animateDots(messages[GameView.language][messageIndex]);
                                break;
                            case 1:
                                if (GameView.networkState >= -1) {
                                    // This is a stall check. Once lastActivityTime is above 0, 10
                                    // s without newer activity requests scene 300. It applies only
                                    // while GameView.networkState is -1 or higher.
                                    if (game.networkHelper.lastActivityTime > 0L && System.currentTimeMillis() - game.networkHelper.lastActivityTime >= 10000L) {
                                        GameView.requestScene(300);
                                    }
                                }
                                statusText = animateDots(messages[GameView.language][messageIndex]);
                                break;
                            case 2:
                                statusText = animateDots(messages[GameView.language][messageIndex]);
                                break;
                            case 3:
                                switch(GameView.language) {
                                    case 0:
                                        statusText = "\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc911.. ";
                                        break;
                                    case 1:
                                        statusText = "Downloading files\u2026";
                                }
                                if (CdnDownloader.pendingBytes > 0L) {
                                    String baseText = statusText;
                                    // The percentage is computed in long arithmetic; 300 of 1200
                                    // bytes reads "(25%)".
                                    statusText = new StringBuilder(String.valueOf(baseText)).append("(").append((int)(100L * CdnDownloader.downloadedBytes / CdnDownloader.pendingBytes)).append("%)").toString();
                                }
                                break;
                        }
                        // Once the thread has stopped, the helper is dropped, game objects are
                        // built and queued network work is flushed. downloadDone is set in the
                        // same step, so later frames never read the null helper.
                        if (!game.networkHelper.running && !game.networkHelper.isAlive()) {
                            game.networkHelper = null;
                            game.initGameObjects();
                            NetworkFacade.flushQueue();
                            downloadDone = true;
                            animTimer = 0;
                        }
                    }
                    // Leaves the step as soon as progress reaches 4, whether or not the download
                    // block has finished. It loads the stored background fight info, keeps it as
                    // the last one as well, then saves 0 in its place.
                    if (progress >= 4) {
                        state = stepHqKey;
                        NetworkWatchdog.timerEnabled = true;
                        GameView.backgroundFightInfo = GameView.loadBackgroundFightInfo(GameView.appContext, GameView.saveData.playerId);
                        GameView.lastBackgroundFightInfo = GameView.backgroundFightInfo;
                        GameView.saveBackgroundFightInfo(GameView.appContext, GameView.saveData.playerId, 0);
                    }
                    break;
                // States 3 and 4 wait here; state 4 leaves through button 272.
                case 3:
                default:
                    break;
                case 4:
                    break;
                case 5:
                    // Waits for login; progress 2 moves the flow on, once only.
                    switch(GameView.language) {
                        case 0:
                            statusText = "\uc6d0\ud558\ub294 \uacc4\uc815\uc73c\ub85c \ub85c\uadf8\uc778 \ud558\uc138\uc694.";
                            break;
                        case 1:
                            statusText = "Please log in to desired account.";
                            break;
                    }
                    if (progress == 2 && !loginRequested) {
                        state = stepGcmWait;
                        animTimer = 0;
                        loginRequested = true;
                    }
                    break;
                case 6:
                    // With progress 2, the step waits for a registration id or for 180 frames
                    // without one. It then sends the member id and sets progress to 3. retryCount
                    // counts only frames with no id, because the check short-circuits. From then
                    // on the else branch waits for hqKeyFound and goes to the download step.
                    if (progress == 2) {
                        boolean hasGcmId;
                        switch(GameView.language) {
                            case 0:
                                hasGcmId = GameView.registrationId.length() > 0;
                                // waits up to 180 frames for the GCM id
                                if (hasGcmId || ++retryCount >= 180) {
                                    statusText = animateDots("\ubcf8\ubd80 \uc5f4\uc1e0\ub97c \ucc3e\ub294 \uc911");
                                    NetworkFacade.sendMessage(GameView.saveData.memberId);
                                    progress = 3;
                                    break;
                                }
                                statusText = animateDots("GCM \uc544\uc774\ub514\ub97c \ubc1b\ub294 \uc911");
                                break;
                            case 1:
                                hasGcmId = GameView.registrationId.length() > 0;
                                if (hasGcmId || ++retryCount >= 180) {
                                    statusText = animateDots("Looking for HQ key\u2026");
                                    NetworkFacade.sendMessage(GameView.saveData.memberId);
                                    progress = 3;
                                    break;
                                }
                                statusText = animateDots("Receiving GCM ID\u2026");
                                break;
                        }
                    } else {
                        switch(GameView.language) {
                            case 0:
                                statusText = animateDots("\ubcf8\ubd80 \uc5f4\uc1e0\ub97c \ucc3e\ub294 \uc911");
                                break;
                            case 1:
                                statusText = animateDots("Looking for HQ key\u2026");
                        }
                        if (hqKeyFound) {
                            state = stepDownload;
                            animTimer = 0;
                        }
                    }
                    break;
                case 7:
                    switch(GameView.language) {
                        case 0:
                            statusText = animateDots("\ubcf8\ubd80 \uc5f4\uc1e0\ub97c \ucc3e\ub294 \uc911");
                            break;
                        case 1:
                            statusText = animateDots("Looking for HQ key\u2026");
                            break;
                    }
                    // A saved, non-empty player name skips selection and goes straight to loading
                    // through showScreen(0) and gameState 10. Otherwise the captain, avatar and
                    // nickname panels follow.
                    if (GameView.saveData.playerName != null && GameView.saveData.playerName.length() > 0) {
                        state = 9;
                        game.showScreen(0);
                        GameView.gameState = 10;
                    } else {
                        state = stepSelect;
                    }
                    break;
                case 8:
                    switch(selectMode) {
                        case 0:
                            // Bobbing: bounceOffset climbs by 0.5 per frame to 10.5, then falls to
                            // -0.5 and climbs again.
                            if (selectedCaptain >= 0) {
                                if (!bounceUp) {
                                    bounceOffset += 0.5f;
                                    if (bounceOffset > 10.0f) {
                                        bounceUp = true;
                                    }
                                } else {
                                    bounceOffset -= 0.5f;
                                    if (bounceOffset < 0.0f) {
                                        bounceUp = false;
                                    }
                                }
                            }
                            break;
                        case 1:
                            // Recomputes the strip offset from listIndex each frame. With 10
                            // frames, listIndex 0 gives 280, which puts item 6 (frame 3) at x 564.
                            // Indexes above frameCount - 5 use (listIndex - (frameCount - 5)) * 70
                            // instead.
                            if (listIndex > GameView.avataImage.frameCount - 5) {
                                listScroll = (listIndex - (GameView.avataImage.frameCount - 5)) * 70;
                            } else {
                                listScroll = listIndex * 70 + 280;
                            }
                            break;
                        case 2:
                            // When textInputState is 2, a non-empty nickname stores the captain
                            // and the avatar and sends the name. The avatar is (listIndex + 3) %
                            // frameCount, so listIndex 0 gives 3. An empty name shows a prompt. In
                            // both cases the flag returns to 0.
                            if (GameView.textInputState == 2) {
                                if (GameView.editTextValues[0].length() > 0) {
                                    GameView.saveData.heroIndex = selectedCaptain;
                                    GameView.saveData.avatar = (listIndex + 3) % GameView.avataImage.frameCount;
                                    NetworkFacade.sendText(GameView.editTextValues[0]);
                                } else {
                                    switch(GameView.language) {
                                        case 0:
                                            MessageDialog.show("\ub2c9\ub124\uc784\uc744 \uc785\ub825\ud558\uc138\uc694.", 1);
                                            break;
                                        case 1:
                                            MessageDialog.show("Enter a nickname.", 1);
                                    }
                                }
                                GameView.textInputState = 0;
                            } else if (GameView.nicknameRegistered) {
                                GameView.nicknameRegistered = false;
                                MessageDialog.game.sendActionMessage(0, 1);
                                state = 9;
                                game.showScreen(0);
                                GameView.gameState = 10;
                            }
                            break;
                    }
                    break;
                case 9:
                    switch(GameView.language) {
                        case 0:
                            statusText = animateDots("\ub300\uc7a5\uac04\uc5d0\uc11c \ube75 \uac15\ud654\uc911");
                            // advanceLoading is polled each frame. When it returns true, the
                            // loading overlay is hidden and state 10 begins. A server version
                            // above 193 then shows an update notice.
                            if (game.advanceLoading()) {
                                GameView.uiManager.loadingVisible = false;
                                state = stepDone;
                                game.updateTouches();
                                if (193 < GameView.serverVersion) {
                                    MessageDialog.show("\uc0c8\ubc84\uc804\uc774 \ub098\uc654\uc2b5\ub2c8\ub2e4!!  \uc0c8\ubc84\uc804\uc744 \ubc1b\uc544 \uc8fc\uc138\uc694!", 0);
                                }
                            }
                            break;
                        case 1:
                            statusText = animateDots("Upgrading bread in the workshop\u2026");
                            if (game.advanceLoading()) {
                                GameView.uiManager.loadingVisible = false;
                                state = stepDone;
                                game.updateTouches();
                                if (193 < GameView.serverVersion) {
                                    MessageDialog.show("New version available now! Please download the latest version!", 0);
                                }
                            }
                            break;
                    }
                    break;
                case 10:
                    // The post-increment compares the old value, so 61 becomes 62 and is reset to
                    // 0. The counter cycles through 62 frames, and the text shows for 30 of them.
                    if (idleTimer++ > 60) {
                        idleTimer = 0;
                    }
                    switch(GameView.language) {
                        case 0:
                            statusText = "\uad1c\ucc2e\uc544 \uc790\uc5f0\uc2a4\ub7ec\uc6e0\uc5b4~ \ud654\uba74 \ud130\uce58!";
                            break;
                        case 1:
                            statusText = "That's okay.. I'm invisible..";
                    }
                    break;
            }
            // Buttons update once per unpaused frame in every state.
            GameView.uiManager.buttons.update();
        }
    }

    /**
     * Receives the ids given to drawButton and handleButton on this screen.
     */
    public void onButtonClick(int button) {
        switch(button) {
            case 230:
                // Starts the SNS login with the host's callback.
                GameView.pmPlusUi.loginBySNS(GameView.activityRef, "naver", game.pPCallback);
                break;
            case 231:
                if (selectedCaptain < 0) {
                    switch(GameView.language) {
                        case 0:
                            MessageDialog.show("\ub300\uc7a5\uc744 \uc120\ud0dd\ud574 \uc8fc\uc138\uc694.", 0);
                            break;
                        case 1:
                            MessageDialog.show("Please select your captain.", 0);
                    }
                } else {
                    // Confirms the captain and opens the avatar panel at a random index. The
                    // listScroll set here is replaced by the per-frame recompute in state 8.
                    selectMode = 1;
                    listIndex = MathUtil.randomInt(GameView.avataImage.frameCount);
                    listScroll = listIndex * 70 + 140;
                }
                break;
            case 232:
                selectedCaptain = 0;
                break;
            case 233:
                selectedCaptain = 1;
                break;
            case 234:
                selectMode = 2;
                // Clears the nickname buffer before asking for text input.
                GameView.editTextValues[0] = "";
                MessageDialog.game.sendActionMessage(0, 0);
                break;
            case 235:
                --listIndex;
                if (listIndex < 0) {
                    listIndex = GameView.avataImage.frameCount - 1;
                }
                break;
            case 236:
                ++listIndex;
                if (GameView.avataImage.frameCount <= listIndex) {
                    listIndex = 0;
                }
                break;
            case 237:
                game.sendActionMessage(0, 2);
                break;
            case 270:
            case 271:
                // Maps ids 270 and 271 to stat 11 values 1 and 2.
                GameView.saveData.statValues[11] = button - 270 + 1;
                break;
            case 272:
                // Saves the game and goes to state 5. It goes to state 6 instead when progress is
                // already 2 and that move has not yet been made.
                state = 5;
                GameView.saveGame();
                if (progress == 2 && !loginRequested) {
                    state = 6;
                    loginRequested = true;
                }
                break;
            case 287:
                // -1 is PackageManager.PERMISSION_DENIED. Without the account permission the
                // permission is requested with request code 100; with it, the SNS login starts.
                if (ActivityCompat.checkSelfPermission(GameView.appContext, "android.permission.GET_ACCOUNTS") == -1) {
                    if (ActivityCompat.checkSelfPermission(GameView.appContext, "android.permission.GET_ACCOUNTS") == -1) {
                        ActivityCompat.requestPermissions(GameView.activityRef, new String[]{"android.permission.GET_ACCOUNTS"}, 100);
                        permissionRequested = true;
                    } else {
                        GameView.mainActivity.onAccountPermission();
                    }
                } else {
                    GameView.pmPlusUi.loginBySNS(GameView.activityRef, "google", game.pPCallback);
                }
                break;
        }
    }

    /**
     * Acts only on events with layer 0 or below and event state 0, and routes them by the current
     * state.
     */
    public void onTouch(TouchEvent evt) {
        if (evt.layer <= 0 && evt.state == 0) {
            switch(state) {
                case 0:
                    // A tap raises the target by one 720 px page once more than 30 frames have
                    // passed since the last accepted tap. At the limit a tap ends the scroll and
                    // moves to state 4.
                    if (scrollState[0] < scrollState[1]) {
                        if (frameTick > 30) {
                            frameTick = 0;
                            float target = scrollState[2];
                            scrollState[2] = target + 720.0f;
                        }
                    } else {
                        frameTick = 0;
                        state = stepAfterSound;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                    // Uses the same frames, positions and ids as drawTitleScreen, and skips the
                    // selected option just as that option is drawn without a button.
                    int i = 0;
                    while (i < 2) {
                        if (GameView.saveData.statValues[11] != i + 1) {
                            GameView.uiManager.buttons.handleButton(titleImage, i * 2 + 7, i * 220 + 392, 534.0f, i + 270, evt);
                        }
                        ++i;
                    }
                    GameView.uiManager.buttons.handleButton(titleImage, 6, 517.0f, 635.0f, 272, evt);
                    break;
                case 5:
                    // Login buttons accept touches only in state 5 with progress 1.
                    if (progress == 1) {
                        GameView.uiManager.buttons.handleButton(titleImage, 2, 247.0f, 565.0f, 230, evt);
                        GameView.uiManager.buttons.handleButton(titleImage, 3, 608.0f, 562.0f, 287, evt);
                    }
                    break;
                case 6:
                    break;
                case 8:
                    switch(selectMode) {
                        case 0:
                            // Each panel's 295 by 450 area acts as its leader button, so a tap
                            // anywhere on a panel selects that captain.
                            if (MathUtil.contains(281.0f, 86.0f, 295.0f, 450.0f, evt.posX, evt.posY)) {
                                GameView.uiManager.buttons.press(232);
                            } else if (MathUtil.contains(629.0f, 86.0f, 295.0f, 450.0f, evt.posX, evt.posY)) {
                                GameView.uiManager.buttons.press(233);
                            }
                            GameView.uiManager.buttons.handleButton(GameView.commonImage, 59, 517.0f, 587.0f, 231, evt);
                            break;
                        case 1:
                            GameView.uiManager.buttons.handleButton(GameView.commonImage, 112, 354.0f, 283.0f, 235, evt);
                            GameView.uiManager.buttons.handleButton(GameView.commonImage, 113, 784.0f, 283.0f, 236, evt);
                            GameView.uiManager.buttons.handleButton(GameView.commonImage, 59, 512.0f, 438.0f, 234, evt);
                            break;
                        case 2:
                            GameView.uiManager.buttons.handleButton(GameView.commonImage, 59, 512.0f, 438.0f, 237, evt);
                            break;
                    }
                    break;
                case 7:
                    break;
                case 9:
                default:
                    break;
                case 10:
                    // On the final touch the sheets are freed and the game state is set to 20. The
                    // game starts, the reward queue index and type reset, and pendingRewardCheck
                    // is set.
                    releaseImages();
                    GameView.gameState = 20;
                    GameView.startGame();
                    MessageDialog.rewardQueueIndex = 0;
                    MessageDialog.rewardQueueType = 0;
                    MessageDialog.pendingRewardCheck = true;
                    break;
            }
        }
    }
}
