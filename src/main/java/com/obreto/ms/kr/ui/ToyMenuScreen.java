/*
 * Runs a three-tab menu (mode description, scrolling ranking list, weekly rewards) over a shared
 * animated background, tab buttons and ticket count. load() must fill toyImages and menuImages
 * before update, draw or onTouch use them. open() resets the tab and weekday and may send a join,
 * and close() releases the images. Each frame, update() advances the background, the bounce or the
 * ranking slider, and draw() paints the background and then the current tab. Action ids 320 to 325
 * are registered through game.buttons and handled in handleButton, while sliderState links
 * onTouch, update, buildRankingList and drawRankingMode.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.ResultScene;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.data.RankingEntry;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PacketSender;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 장난감 메뉴 화면.
 *
 * 입장권, 버튼 모드 선택, 랭킹, 보상 탭을 포함한다.
 */
public class ToyMenuScreen {

    // =========================================================================
    // 상수
    // =========================================================================

    /** 탭 인덱스 */
    public static final int MODE_TOY_AWESOME = 0;
    /**
     * handleButton turns tab actions 320..322 into these values by subtracting 320. Tab i is drawn
     * at x = 386 + i*130, so the numbering is also the left-to-right order on screen.
     */
    public static final int MODE_RANKING = 1;
    public static final int MODE_REWARDS = 2;

    /** 보너스 티어 */
    static final String[] BONUS_LABELS = {"+1500", "+1300", "+1100", "+1000", "+900", "+800", "+600", "+500", "+300"};

    public static int pendingTicks = 0;
    public static int pendingCount = 0;
    public static int pendingFlags = 0;

    /** 다음 보너스 티어 텍스트 {한국어, 영어} */
    static final String[][] NEXT_TIER_LABELS = {
        {"다음 순위 2~5위", "다음 순위 6~10위", "다음 순위 11~50위", "다음 순위 51~100위",
         "다음 순위 101~500위", "다음 순위 501~1000위", "다음 순위 1001~5000위", "다음 순위 5001~10000위"},
        {"Next Tier Ranking: 2~5", "Next Tier Ranking: 6~10", "Next Tier Ranking: 11~50", "Next Tier Ranking: 51~100",
         "Next Tier Ranking: 101~500", "Next Tier Ranking: 501~1000", "Next Tier Ranking: 1001~5000", "Next Tier Ranking: 5001~10000"}
    };

    /** 보너스 티어 경계 */
    public static final int[] RANK_TIERS = {1, 5, 10, 50, 100, 500, 1000, 5000};

    // =========================================================================
    // 이미지/텍스처
    // =========================================================================

    /** 장난감 이미지 */
    ImageSheet toyImages;

    /** 메뉴 배경 애니메이션 */
    SpriteList menuImages;

    // =========================================================================
    // 상태
    // =========================================================================

    /** 현재 탭 (MODE_TOY_AWESOME=0, MODE_RANKING=1, MODE_REWARDS=2) */
    public int currentTab;

    /** 메뉴를 열 때 0으로 초기화되는 값 */
    int menuStep;

    /** 배경 애니메이션 프레임 */
    int scrollIndex;

    /** 바운스 애니메이션 오프셋 */
    float bounceOffset;
    /**
     * Gives the bounce direction: update() lowers bounceOffset by 0.5 while this is true and
     * raises it while false, flipping once the offset passes 0 or 10. Image 19 in drawToyMode
     * therefore rises and falls by about 10 pixels.
     */
    boolean bounceDown;

    /** 슬라이더 그랩 상태 */
    private boolean sliderGrabbed;

    /** 슬라이더 스크롤 상태 ([0]=위치, [1]=최대값) */
    public float[] sliderState = new float[5];

    /** 게임 래퍼 */
    MessageDialog game;

    /** 2D 스프라이트 렌더러 */
    SpriteRenderer renderer;

    /** 폰트 텍스트 렌더러 */
    TextRenderer textPainter;

    /** 모드 버튼 선택 (0=원버튼모드, 1=삼버튼모드) */
    int selectedButton;

    /** 랭킹 리스트 항목 */
    public ArrayList<RankingEntry> rankingEntries;

    /** 서버 요청 쿨다운 */
    private int refreshCooldown = 0;

    // =========================================================================
    // 초기화
    // =========================================================================

    public ToyMenuScreen(MessageDialog session) {
        game = session;
        renderer = session.spriteRenderer;
        textPainter = session.textRenderer;
        // handleButton keeps tutorialDone true for the one-button mode and false for the
        // three-button mode, which matches selectedButton 0 set just below.
        ResultScene.tutorialDone = true;
        selectedButton = 0;
        rankingEntries = new ArrayList<>();
        // A zero cooldown lets the first resetState send a join at once.
        refreshCooldown = 0;
    }

    /** toy_img.ida + 메뉴 텍스처 로드 */
    public void loadAssets() {
        toyImages = new ImageSheet();
        // draw, update and onTouch all read these sheets (for example update reads
        // menuImages.frameCount), so this or loadAssetsFallback must run first.
        ResourceLoader.loadImageSet(toyImages, "toy_img.ida");
        menuImages = new SpriteList();
        ResourceLoader.loadSpriteList(menuImages, "toymenu.fda");
    }

    /**
     * Loads the same two files as loadAssets, but through GameView's loaders instead of
     * ResourceLoader.
     */
    public void loadAssetsFallback() {
        toyImages = new ImageSheet();
        GameView.loadImageSet(toyImages, "toy_img.ida");
        menuImages = new SpriteList();
        GameView.loadSpriteList(menuImages, "toymenu.fda");
    }

    /** 에셋 해제 */
    public void unloadAssets() {
        ResourceLoader.releaseImageSet(toyImages);
        // update reads menuImages.frameCount and the ranking rows read toyImages.frames, so load()
        // has to run again before the screen is used again.
        toyImages = null;
        ResourceLoader.releaseSpriteList(menuImages);
        menuImages = null;
    }

    /**
     * 메뉴 상태 초기화.
     */
    public void resetState() {
        // Reopening always starts on the first tab with the background at frame 0.
        menuStep = 0;
        scrollIndex = 0;
        currentTab = MODE_TOY_AWESOME;
        // Shifts Calendar's SUNDAY=1..SATURDAY=7 so that Monday is 0. For Monday, (2+5)%7 = 0; for
        // Sunday, (1+5)%7 = 6. Toy image 12 + weekdayIndex depends on this range. It is the game's weekday
        // (0~6, 월=0... 일=6), which the minigame picker reads and the ping's day roll advances.
        MessageDialog.game.weekdayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The bounce restarts from rest and moves upward first, since bounceDown is false.
        bounceOffset = 0;
        bounceDown = false;
        // 쿨다운이 끝났을 때만 서버 요청
        if (refreshCooldown <= 0) {
            PacketSender.sendJoin();
            // The cooldown is counted in update() calls, so reopening within 300 updates of the
            // last join sends nothing.
            refreshCooldown = 300;
        }
        // When bit 7 of the saved flags is set, opening also forwards a tap to the game with fixed
        // arguments.
        if (MathUtil.hasBit(GameView.saveData.flags, 7)) {
            MessageDialog.game.handleTap(0x3E8, 0x34, 0);
        }
    }

    /**
     * 배경 + 탭 버튼 렌더링.
     */
    public void drawBackground() {
        // 배경 (menuImages[scrollIndex])
        renderer.drawFrame(menuImages, 0, 0, scrollIndex);

        // 왼쪽 장식 (이미지 20)
        renderer.drawImage(toyImages, 20, 80.0f, 79.0f);

        // 탭 버튼 3개
        for (int i = 0; i < 3; i++) {
            // The current tab is drawn without a button, so tapping it fires nothing; onTouch
            // skips it the same way.
            if (currentTab == i) {
                // 선택됨 (이미지 6+i*2)
                renderer.drawImage(toyImages, 6 + i * 2, 386 + i * 130, 91.0f);
            } else {
                // 미선택 (이미지 7+i*2, 액션 320+i)
                game.buttons.drawButton(toyImages, 7 + i * 2, 386 + i * 130, 91.0f, 320 + i, 0);
            }
        }
    }

    /**
     * 장난감 모드 설명 + 보상 정보 표시.
     */
    public void drawToyMode() {
        // 설명 텍스트
        renderer.drawImageScaled(GameView.commonImage, 14, 116, 169, 0.79f);
        textPainter.setFont(1, 18, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);

        String s3;
        // Only language 0 (Korean) and 1 (English) draw this block. Any other value leaves out the
        // description, day image, rank and timer.
        switch (GameView.language) {
            case 0:
                textPainter.drawText("‘토이가 쩔어’ 모드에서는 토이들에게 입힌 피해량에$n따라 $08골드를 획득$01하고, $15요일 보상 $01보너스도 받을 수 있습니다~!", 203, 190, -1, 0);
                // resetState keeps weekdayIndex in 0..6, so this picks one of the day images
                // 12..18. For example, Wednesday gives index 2 and image 14.
                renderer.drawImage(toyImages, 12 + MessageDialog.game.weekdayIndex, 118, 257.0f);
                // A rank of 0 or below shows neither the rank line nor the reward.
                if (GameView.saveData.rank > 0) {
                    textPainter.setFont(1, 22, 255, 255, 255, 255);
                    textPainter.setOutlineColor(0, 0, 0, 255);
                    textPainter.drawText(GameView.saveData.rank + "위", 872, 377, -1, 10);

                    renderer.drawImage(toyImages, 27, 809, 403);
                    renderer.drawNumber(809, 409, GameView.saveData.rankReward, MainScreen.menuTexture, -3, 0, 10, 49);
                }

                // The remaining time is worked out again on every draw as the deadline minus the
                // current time, and formatTime turns it into text.
                s3 = "남은시간 " + MathUtil.formatTime(NetworkWatchdog.secondaryDeadline - GameView.nowMillis);
                textPainter.setFont(1, 21, 255, 255, 255, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText(s3, 869, 463, -1, 10);

                textPainter.setFont(1, 16, 255, 226, 110, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("정산 3분전에는 입장불가", 871, 490, -1, 10);
                break;
            case 1:
                textPainter.drawText("You will earn $08Gold$01 based on damage dealt $nand also receive a $15weekly reward $01 bonus in Toys Are Awesome mode.", 203, 190, -1, 0);
                renderer.drawImage(toyImages, 12 + MessageDialog.game.weekdayIndex, 118, 257.0f);
                if (GameView.saveData.rank > 0) {
                    textPainter.setFont(1, 22, 255, 255, 255, 255);
                    textPainter.setOutlineColor(0, 0, 0, 255);
                    textPainter.drawText("Ranked: " + GameView.saveData.rank, 872, 377, -1, 10);

                    renderer.drawImage(toyImages, 27, 809, 403);
                    renderer.drawNumber(872, 409, GameView.saveData.rankReward, MainScreen.menuTexture, -3, 0, 10, 49);
                }

                s3 = "Time remaining " + MathUtil.formatTime(NetworkWatchdog.secondaryDeadline - GameView.nowMillis);
                textPainter.setFont(1, 21, 255, 255, 255, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);

                textPainter.drawText(s3, 869, 463, -1, 10);

                textPainter.setFont(1, 16, 255, 226, 110, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("You cannot enter 3 minutes before the calculation.", 871, 490, -1, 10);
                break;
        }

        // 모드 버튼 (2개: 1버튼/3버튼)
        for (int i = 0; i < 2; i++) {
            // Only the mode not yet chosen registers its action (323 or 324), so pressing the mode
            // already chosen does nothing.
            if (selectedButton == i) {
                // 선택됨 (이미지 i*2)
                renderer.drawImage(toyImages, i * 2, 740.0f, 536 + i * 46);
            } else {
                // 미선택 (이미지 1+i*2, 액션 323+i)
                game.buttons.drawButton(toyImages, 1 + i * 2, 740.0f, 536 + i * 46, 323 + i, 0);
            }
        }
        // 입장버튼 (이미지 4, 액션 325)
        game.buttons.drawButton(toyImages, 4, 901.0f, 507.0f, 325, 0);

        // 입장권 수
        textPainter.setFont(1, 22, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                // Unlike the other text on this tab, the ticket count goes through MainScreen's
                // offset and scale: layout point (116, 100) becomes (drawX + 116*drawScale, drawY
                // + 100*drawScale).
                textPainter.drawTextScaled("입장권 : " + game.playerData.tickets + "개",
                    MainScreen.drawX + 116 * MainScreen.drawScale,
                    MainScreen.drawY + 100 * MainScreen.drawScale,
                    20, -1, MainScreen.drawScale, MainScreen.drawScale);
                break;
            case 1:
                textPainter.drawTextScaled("Tickets : " + game.playerData.tickets,
                    MainScreen.drawX + 116 * MainScreen.drawScale,
                    MainScreen.drawY + 100 * MainScreen.drawScale,
                    20, -1, MainScreen.drawScale, MainScreen.drawScale);
                break;
        }

        // 이미지 19 — 바운스 애니메이션
        renderer.drawImage(toyImages, 19, 904, 424.0f - bounceOffset);
    }

    /**
     * 랭킹 항목 1개를 지정 위치에 그린다.
     */
    private void drawRankingEntry(float baseX, float baseY, int index) {
        // index is the 0-based position in rankingEntries, not entry.rank. The medals, the top-10
        // icon and the bonus tier are all chosen by this position.
        RankingEntry entry = rankingEntries.get(index);

        // 배경 (이미지 144)
        renderer.drawImage(MainScreen.menuTexture, 144, baseX, baseY);

        // 1~3위 메달 (이미지 21~23)
        if (index <= 2) {
            renderer.drawImage(toyImages, 21 + index, baseX, baseY);
        }

        // 랭킹 텍스트 (#위 표시)
        textPainter.setFont(1, 20, 40, 61, 109, 255);
        // Korean shows the rank with 위 and passes the name through ellipsize(name, 6, "..").
        // English shows bare numbers and the full name.
        switch (GameView.language) {
            case 0:
                textPainter.drawText(entry.rank + "위", 43 + baseX, 23 + baseY, -1, 0);
                // 아바타
                renderer.drawImageScaled(GameView.avataImage, entry.avatarIndex, 102 + baseX, 4 + baseY, 0.86f);

                // 플레이어 이름
                String truncName = TextRenderer.ellipsize(entry.name, 6, "..");
                textPainter.drawText(truncName, 168 + baseX, 12 + baseY, -1, 0);

                // 모드 텍스트
                if (entry.mode == 0) {
                    textPainter.setFont(1, 17, 72, 113, 219, 255);
                    textPainter.drawText("원버튼모드", 168 + baseX, 38 + baseY, -1, 0);
                } else {
                    textPainter.setFont(1, 17, 205, 25, 25, 255);
                    textPainter.drawText("삼버튼모드", 168 + baseX, 38 + baseY, -1, 0);
                }

                // 점수
                textPainter.setFont(1, 25, 147, 0, 156, 255);
                textPainter.drawText(entry.score + "점", 437 + baseX, 18 + baseY, -1, 10);
                break;
            case 1:
                textPainter.drawText(entry.rank + "", 43 + baseX, 23 + baseY, -1, 0);
                // 아바타
                renderer.drawImageScaled(GameView.avataImage, entry.avatarIndex, 102 + baseX, 4 + baseY, 0.86f);

                // 플레이어 이름
                textPainter.drawText(entry.name, 168 + baseX, 12 + baseY, -1, 0);

                // 모드 텍스트
                if (entry.mode == 0) {
                    textPainter.setFont(1, 17, 72, 113, 219, 255);
                    textPainter.drawText("1 button mode", 168 + baseX, 38 + baseY, -1, 0);
                } else {
                    textPainter.setFont(1, 17, 205, 25, 25, 255);
                    textPainter.drawText("3 button mode", 168 + baseX, 38 + baseY, -1, 0);
                }

                // 점수
                textPainter.setFont(1, 25, 147, 0, 156, 255);
                textPainter.drawText(entry.score + "", 437 + baseX, 18 + baseY, -1, 10);
                break;
        }

        // 순위별 아이콘 (상위 10위: 이미지 24, 그 외: 이미지 25)
        if (index < 10) {
            // Subtracting half the frame's width and height centres the icon on (500 + baseX, 31 +
            // baseY).
            renderer.drawImage(toyImages, 24, 500 + baseX - toyImages.frames[24].width / 2, 31 + baseY - toyImages.frames[24].height / 2);
        } else {
            renderer.drawImage(toyImages, 25, 500 + baseX - toyImages.frames[25].width / 2, 31 + baseY - toyImages.frames[25].height / 2);
        }

        // 보너스 텍스트 (순위가 속한 구간 찾기)
        int tierIdx = 0;
        // Counts the tier boundaries at or below index to pick the bonus label. Index 0 stops at
        // once (+1500), index 3 passes only 1 (+1300), and index 50 passes 1, 5, 10 and 50 (+900).
        // This matches the header drawRankingMode puts before position 50, which reads 51~100.
        while (index >= RANK_TIERS[tierIdx] && index != 0) { tierIdx++; }
        textPainter.setFont(1, 18, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);
        textPainter.drawText(BONUS_LABELS[tierIdx] + "", 498 + baseX, 48 + baseY, -1, 20);
    }

    /**
     * 랭킹 탭 렌더링 — 스크롤 리스트 + 슬라이더.
     */
    public void drawRankingMode() {
        // sliderState[0] is the scroll distance in pixels: the list starts at y 149 and moves up
        // by that much.
        float baseY = 149 - sliderState[0];
        renderer.setClip(85, 148, 690, 427);

        int tierIdx = 0;
        for (int i = 0; i < rankingEntries.size(); i++) {
            // A 23-pixel tier header goes before the first entry of each tier. Header k uses
            // NEXT_TIER_LABELS[language][k], so the header before position 1 reads 2~5.
            if (i == RANK_TIERS[tierIdx]) {
                // 티어 구분선 텍스트
                if (23 + baseY >= 149 && baseY < 509) {
                    textPainter.setFont(2, 18, 255, 224, 98, 255);
                    textPainter.setOutlineColor(0, 0, 0, 255);
                    textPainter.drawText(NEXT_TIER_LABELS[GameView.language][tierIdx], 583 + 86, 2 + baseY, -1, 10);
                }
                baseY += 23;
                tierIdx++;
            }

            // 클리핑: 보이는 영역만 그림
            if (65 + baseY < 149) {
                baseY += 65;
            } else if (baseY >= 574) {
                break;
            } else {
                drawRankingEntry(86, baseY, i);
                baseY += 65;
            }
        }

        renderer.resetClip();

        // 슬라이더 바
        float thumbY;
        // A zero range means the whole list fits, so no bar is drawn and the division below never
        // divides by zero.
        if (sliderState[1] > 0.0f) {
            renderer.setColor(0, 0, 0, 1);
            renderer.fillRect(685, 151, 2, 425);
            // The 53-pixel thumb travels 372 = 425 - 53 pixels. Scroll 0 puts its top at 151 and
            // full scroll puts it at 523, so its bottom meets the track end at 576.
            thumbY = 151 + 372 * sliderState[0] / sliderState[1];
            renderer.setColor(0.7647059f, 0.9254902f, 0, 1);
            renderer.fillRect(685, thumbY, 2, 53);
        }

        // 이미지 5
        renderer.drawImage(toyImages, 5, 710, 154);

        // 모드 버튼 (2개)
        for (int i = 0; i < 2; i++) {
            if (selectedButton == i) {
                renderer.drawImage(toyImages, i * 2, 740.0f, 536 + i * 46);
            } else {
                game.buttons.drawButton(toyImages, 1 + i * 2, 740.0f, 536 + i * 46, 323 + i, 0);
            }
        }

        // 남은 시간 텍스트
        String timeText = "";
        switch (GameView.language) {
            case 0:
                timeText += "남은시간 " + MathUtil.formatTime(NetworkWatchdog.secondaryDeadline - GameView.nowMillis);
                break;
            case 1:
                timeText += "Time remaining " + MathUtil.formatTime(NetworkWatchdog.secondaryDeadline - GameView.nowMillis);
                break;
        }

        textPainter.setFont(1, 21, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);
        textPainter.drawText(timeText, 792, 105, -1, 0);
        // The Korean warning starts 15 pixels after the measured width of the time text.
        float timeTextWidth = TextRenderer.measureText(timeText, -1) + 15;

        // 3분전 경고
        textPainter.setFont(1, 16, 255, 226, 110, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                // Only Korean shows this warning on the ranking tab.
                textPainter.drawText("정산 3분전에는 입장불가", 792 + timeTextWidth, 109, -1, 0);
                break;
            default:
                break;
        }

        // 현재 순위 표시
        if (GameView.saveData.rank > 0) {
            switch (GameView.language) {
                case 0:
                    // timeText is reused for the rank line; with a rank of 0 or below this block
                    // is skipped.
                    timeText = "현재 "+GameView.saveData.rank + "위!";
                    break;
                case 1:
                    timeText = "Ranked: " + GameView.saveData.rank;
                    break;
            }
            textPainter.setFont(1, 22, 255, 255, 255, 255);
            textPainter.setOutlineColor(0, 0, 0, 255);
            textPainter.drawText(timeText, 745, 482, -1, 0);
            timeTextWidth = TextRenderer.measureText(timeText, -1) + 15;
            // drawNumber returns the width it drew, so the reward icon (image 27) lands 3 pixels
            // after the last digit.
            float rewardDigitWidth = renderer.drawNumber(745 + timeTextWidth, 462, GameView.saveData.rankReward, MainScreen.menuTexture, -3, 0, 0, 49);
            timeTextWidth = rewardDigitWidth + timeTextWidth + 3;
            renderer.drawImage(toyImages, 27, timeTextWidth + 745, 455);
        }

        // 하단: 입장권 수 + 입장 버튼
        game.buttons.drawButton(toyImages, 4, 901, 507, 325, 0);
        textPainter.setFont(1, 22, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                textPainter.drawTextScaled("입장권 : " + game.playerData.tickets + "개",
                    MainScreen.drawX + 116 * MainScreen.drawScale,
                    MainScreen.drawY + 100 * MainScreen.drawScale,
                    20, -1, MainScreen.drawScale, MainScreen.drawScale);
                break;
            case 1:
                textPainter.drawTextScaled("Tickets  : " + game.playerData.tickets,
                    MainScreen.drawX + 116 * MainScreen.drawScale,
                    MainScreen.drawY + 100 * MainScreen.drawScale,
                    20, -1, MainScreen.drawScale, MainScreen.drawScale);
                break;
        }
    }

    /**
     * 보상 탭 렌더링.
     */
    public void drawRewardMode() {
        textPainter.setFont(1, 24, 255, 255, 255, 255);
        textPainter.setOutlineColor(0, 0, 0, 255);

        switch (GameView.language) {
            case 0:
                textPainter.drawText("매일 지급되는 입장권을 사용할때마다 $17무조건 받는 보상 $01입니다.", 600, 224, -1, 20);
                textPainter.setFont(1, 17, 255, 255, 255, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("삼버튼모드 플레이시 보상은 1회 받을 수 있습니다.", 600, 252, -1, 20);

                // The seven day images 12..18 are the same ones drawToyMode picks with 12 +
                // weekdayIndex, spaced 140 pixels apart.
                for (int i = 0; i < 7; i++) {
                    renderer.drawImage(toyImages, 12 + i, 113 + i * 140, 290.0f);
                }
                textPainter.setFont(1, 18, 255, 232, 126, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("* 보상은 게임이 완전히 종료되어야 수신함으로 지급됩니다.", 600, 465, -1, 20);
                break;
            case 1:
                textPainter.drawText("This $017reward is given $01unconditionally whenever you use daily tickets.", 600, 224, -1, 20);
                textPainter.setFont(1, 17, 255, 255, 255, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("You can receive a award only once in three-button mode.", 600, 252, -1, 20);

                for (int i = 0; i < 7; i++) {
                    renderer.drawImage(toyImages, 12 + i, 113 + i * 140, 290.0f);
                }
                textPainter.setFont(1, 18, 255, 232, 126, 255);
                textPainter.setOutlineColor(0, 0, 0, 255);
                textPainter.drawText("* Rewards are sent to your mailbox when the game is completely over.", 600, 465, -1, 20);
                break;
        }
    }

    /**
     * 메인 렌더링 — 배경 + 현재 탭에 따른 서브 렌더링.
     */
    public void draw() {
        // The background goes first so each tab's content draws over it. A currentTab outside 0..2
        // draws only the background.
        drawBackground();

        switch (currentTab) {
            case MODE_TOY_AWESOME:
                drawToyMode();
                break;
            case MODE_RANKING:
                drawRankingMode();
                break;
            case MODE_REWARDS:
                drawRewardMode();
                break;
        }
    }

    /**
     * 메뉴 업데이트.
     */
    public void update() {
        // 대기 중인 액션이 없으면 액션 100 요청
        if (NetworkWatchdog.alertB && MessageDialog.game.session.pendingAction == -1) {
            MessageDialog.game.session.requestAction(100);
        }
        switch (currentTab) {
            case MODE_TOY_AWESOME:
                // 배경 프레임 진행 + 바운스 애니메이션
                if (scrollIndex++ >= menuImages.frameCount - 2) {
                    scrollIndex = 0;
                }
                if (bounceDown) {
                    bounceOffset -= 0.5f;
                    if (bounceOffset < 0) {
                        bounceDown = false;
                    }
                } else {
                    bounceOffset += 0.5f;
                    if (bounceOffset > 10) {
                        bounceDown = true;
                    }
                }
                break;
            case MODE_RANKING:
                // 랭킹 탭: 슬라이더 물리 업데이트
                scrollIndex = menuImages.frameCount - 1;
                // The slider is stepped only while this tab is shown. onTouch feeds it through
                // sliderState[2] and [3], and drawRankingMode reads the position from
                // sliderState[0].
                LevelUtils.stepSpring(sliderState);
                break;
            case MODE_REWARDS:
                // 보상 탭: 배경 업데이트
                scrollIndex = menuImages.frameCount - 1;
                break;
        }

        // The join cooldown runs down on every tab and stops at 0.
        if (refreshCooldown > 0) {
            refreshCooldown--;
        }
    }

    // =========================================================================
    // 버튼 처리
    // =========================================================================

    /**
     * 버튼 액션 처리.
     */
    public void handleButton(int action) {
        switch (action) {
            case 0x140: // 탭 버튼 (0~2)
            case 0x141:
            case 0x142:
                // Actions 0x140..0x142 are 320..322, so subtracting 0x140 gives tab 0..2. The
                // scroll position is left as it was.
                currentTab = action - 0x140;
                break;
            case 0x143: // 원버튼 모드 선택
                selectedButton = 0;
                // tutorialDone follows the chosen mode: true for one button and false for three.
                ResultScene.tutorialDone = true;
                break;
            case 0x144: // 삼버튼 모드 선택
                // The three-button mode needs at least 2 tickets. With fewer, the message is shown
                // and the current choice stays.
                if (game.playerData.tickets >= 2) {
                    selectedButton = 1;
                    ResultScene.tutorialDone = false;
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.show("삼버튼 모드는 입장권이 2개 필요합니다.", 0);
                            break;
                        case 1:
                            MessageDialog.show("You require 2 tickets to enter three- button mode.", 0);
                            break;
                    }
                }
                break;
            case 0x145: { // 입장 버튼
                // Entry needs at least one ticket and sends the chosen mode, 0 or 1.
                if (game.playerData.tickets > 0) {
                    NetworkFacade.sendDrop(selectedButton);
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.show("입장권이 부족합니다.", 1);
                            break;
                        case 1:
                            MessageDialog.show("Not enough tickets.", 1);
                            break;
                    }
                }
                // menuState is reset to 0 whether or not the entry request was sent.
                MessageDialog.menuState = 0;
                break;
            }
        }
    }

    /**
     * 터치 이벤트 처리.
     */
    public void onTouch(TouchEvent touch) {
        int i;

        // BEGIN
        if (touch.state == 0) {
            // 탭 버튼 (320~322)
            for (i = 0; i < 3; i++) {
                // Only the unselected tabs are hit-tested, mirroring drawBackground, so the ids
                // registered here match the buttons on screen.
                if (currentTab != i) {
                    game.buttons.touchButton(toyImages, 7 + i * 2, 386 + i * 130, 91.0f, 320 + i, touch);
                }
            }

            switch (currentTab) {
                case MODE_TOY_AWESOME:
                    break;
                case MODE_RANKING:
                    // Each new touch drops the previous grab before the check runs again.
                    sliderGrabbed = false;
                    // 리스트 영역을 잡으면 슬라이더 드래그 시작
                    if (game.buttons.selectedId != -1) {
                        break;
                    }
                    // The grab area is the list itself, x from 86 up to 687 and y from 151 to 574.
                    // Touches outside it still reach the mode and entry buttons below.
                    if (touch.posX < 86.0f || 687 <= touch.posX
                            || touch.posY < 151.0f || touch.posY > 574.0f) {
                        break;
                    }
                    // A list too short to scroll (range 0) cannot be grabbed.
                    if (sliderState[1] > 0) {
                        sliderGrabbed = true;
                        break;
                    }
                    break;
                // The rewards tab returns here and skips the mode and entry buttons, which it does
                // not draw.
                default:
                    return;
            }

            // 모드 버튼 (323~324)
            for (i = 0; i < 2; i++) {
                if (selectedButton != i) {
                    game.buttons.touchButton(toyImages, 1 + i * 2, 740.0f, 536 + i * 46, 323 + i, touch);
                }
            }

            // 입장 버튼
            game.buttons.touchButton(toyImages, 4, 901, 508.0f, 325, touch);

        } else if (!touch.finished) {
            // DRAG — 랭킹 탭 슬라이더 드래그
            switch (currentTab) {
                case MODE_TOY_AWESOME:
                    break;
                case MODE_RANKING:
                    // While grabbed, a difference of at least 5 between touch.velY and touch.posY
                    // is added to sliderState[2] at two thirds of its size, and sliderState[3] is
                    // zeroed. For example, a difference of 30 adds 20, and smaller moves change
                    // nothing.
                    if (sliderGrabbed && Math.abs(touch.velY - touch.posY) >= 5.0f) {
                        sliderState[2] = sliderState[2] + ((touch.velY - touch.posY) / 1.5f);
                        sliderState[3] = 0f;
                    }
                    break;

                case MODE_REWARDS:
                default:
                    break;
            }
        }
    }

    /**
     * The ranking tab's scroll range (sliderState[1]), once the toy ranking's answer (type 112) has
     * filled rankingEntries: its 65-pixel rows and 23-pixel tier headers past the 425-pixel list.
     */
    public void buildRankingList() {
        // Counts the tier boundaries the list passes, which are the same headers drawRankingMode
        // draws: 12 entries pass 1, 5 and 10, giving 3 headers.
        int headers = 0;
        while (headers < RANK_TIERS.length && rankingEntries.size() > RANK_TIERS[headers]) {
            headers++;
        }
        // The range is the total height beyond the 425-pixel view, floored at 0. With 12 entries
        // it is 780 + 69 - 425 = 424. With 3 entries it is 195 + 23 - 425, which is below 0, so
        // the range is 0 and no slider appears.
        sliderState[1] = Math.max(0, rankingEntries.size() * 65 + headers * 23 - 425);
    }

    // The menu frame opens scene 14 by these names (MainScreen.applyPendingState).
    public void load() {
        loadAssets();
    }

    public void open() {
        resetState();
    }

    public void close() {
        unloadAssets();
    }
}
