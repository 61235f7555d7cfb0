package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;

import org.junit.Test;

/**
 * The settings window (the lobby's button 373, popup 24) and the parts that only it opens:
 * coupon, logout, account closing, the rename's picker, the comic replay.
 */
public class SettingsWindowTest extends MenuDevice {

    /** Taps the lobby's settings button (373) and lets the window open. */
    private void openSettings() {
        closeStories();
        tap(585 + 3 * 113 + 32, 78 + 32);
        frames(PRESS_FRAMES + 40);
    }

    /** Taps the settings window's button i (coupon, logout, closing, comics, rename) and lets its part open. */
    private void tapSetting(int i) {
        tapPanel(i % 2 == 0 ? 119 : 309, 30 + i / 2 * 80);
    }

    /** Taps the common button (commonImage 59) at x, y of the popup panel, then lets it act and the next panel open. */
    private void tapPanel(float x, float y) {
        com.landetix.graphics.ImageSheet common = GameView.commonImage;
        float left = (1200 - common.frames[58].width) / 2f, top = 358 - common.frames[58].height / 2;
        tap(left + x + common.frames[59].width / 2f, top + y + common.frames[59].height / 2f);
        frames(PRESS_FRAMES + 40);
    }

    private boolean shows(String text) {
        return drawnTexts().contains(text);
    }

    @Test
    public void theSettingsButtonOpensTheWindowAndItsOkReturnsToTheLobby() throws Exception {
        MessageDialog ui = menus(0);
        openSettings();
        assertEquals(24, ui.prompt.mode);
        for (String label : PopupScreen.SETTINGS_LABELS[GameView.language]) {
            assertTrue(drawnTexts().toString(), shows(label));
        }
        tapPanel(212, 270);
        assertEquals(-1, ui.prompt.mode);
        assertFalse(drawnTexts().toString(), shows(PopupScreen.SETTINGS_LABELS[GameView.language][1]));
        // the lobby takes taps again: the settings open once more
        openSettings();
        assertEquals(24, ui.prompt.mode);
    }

    @Test
    public void theRenamesPickerSendsTheImagePicked() throws Exception {
        MessageDialog ui = menus(0);
        openSettings();
        tapSetting(4);
        assertTrue(drawnTexts().toString(), shows("변경할 프로필 이미지를 선택해 주세요."));
        // the picker's right arrow (3102, commonImage 113) steps to the next image
        int first = ui.prompt.profileIndex;
        com.landetix.graphics.ImageSheet common = GameView.commonImage;
        tap((1200 - common.frames[58].width) / 2f + 484 + common.frames[113].width / 2f,
                358 - common.frames[58].height / 2 + 103 + common.frames[113].height / 2f);
        frames(PRESS_FRAMES);
        int picked = ui.prompt.profileIndex;
        assertNotEquals(first, picked);
        // its next (3103): the nickname dialog, whose name goes with the image picked (the rename
        // itself: NetworkJobsTest.renameTakesItsGems); the answer closes the dialog
        tapPanel(309, 258);
        assertTrue(drawnTexts().toString(), shows("게임에서 사용할 닉네임을 입력해 주세요!"));
        type("Renamed");
        assertTrue(drawnTexts().toString(), until(() -> !shows("게임에서 사용할 닉네임을 입력해 주세요!"), 10));
        assertEquals((picked + 3) % GameView.profileImages.frameCount, ui.playerData.profileImage);
        // the picker opens again at the image picked
        openSettings();
        tapSetting(4);
        assertEquals(picked, ui.prompt.profileIndex);
    }

    @Test
    public void aCouponCodeIsSentAndAnEmptyOneGetsTheGamesMessage() throws Exception {
        MessageDialog ui = menus(0);
        openSettings();
        tapSetting(0);
        assertEquals(0, ui.prompt.mode);
        type("");
        frames(5);
        assertTrue(drawnTexts().toString(), shows("쿠폰코드를 입력하세요."));
        assertEquals(0, ui.prompt.mode);
        // what the player types stays in the field while the popup's frames go on
        view.editTexts[3].setText("WELCOME");
        frames(2);
        assertEquals("WELCOME", view.editTexts[3].getText().toString());
        int from = server.log.size();
        type("WELCOME2024");
        String answer = answer(70100, from);
        assertNotNull(server.log.toString(), answer);
        assertTrue(answer, answer.contains("WELCOME2024") && answer.endsWith(":1}}"));
        // the popup has closed, and the answer's message shows; the answer empties the coupon's field
        assertEquals(-1, ui.prompt.mode);
        assertTrue(until(() -> drawnTexts().contains(com.obreto.ms.kr.network.StringTable.get("NR_ShopProcess.90")), 5));
        assertEquals("", view.editTexts[3].getText().toString());
    }

    @Test
    public void logoutEndsTheGameAndTheNextNaverLoginPlaysTheSameAccount() throws Exception {
        naverLogin = true;
        MessageDialog ui = menus(0);
        String name = GameView.saveData.playerName;
        openSettings();
        tapSetting(1);
        assertEquals(1, ui.prompt.mode);
        tapPanel(309, 255);
        assertTrue(until(() -> activity.isFinishing(), 10));
        // the player opens the game again and logs in with Naver on the title
        closeActivities();
        menus(0);
        assertTrue(drawnTexts().toString(), drawnTexts().toString().contains(name + " $02Lv."));
    }

    @Test
    public void theAccountClosingWithItsPhraseEndsTheGame() throws Exception {
        naverLogin = true;
        MessageDialog ui = menus(0);
        String member = GameView.saveData.memberId;
        openSettings();
        tapSetting(2);
        assertEquals(2, ui.prompt.mode);
        type("게임탈퇴");
        frames(5);
        tapPanel(309, 255);
        assertTrue(until(() -> activity.isFinishing(), 10));
        assertTrue(server.isClosed(member));
    }

    @Test
    public void aClearedChaptersCartoonReplaysAndReturnsToTheMenus() throws Exception {
        MessageDialog ui = menus(10);
        openSettings();
        tapSetting(3);
        assertEquals(3, ui.prompt.mode);
        // the third chapter's icon is dimmed (its previous chapter is not cleared); the first
        // chapter's is cleared, so its cartoon plays again
        tapPanel(31 + 2 * 104, 63);
        assertEquals(20, GameView.gameState);
        tapPanel(31 + 104, 63);
        assertEquals(120, GameView.gameState);
        for (int page = 0; page < 10 && !drawnTexts().contains("Chapter 2"); page++) {
            tap(1083 - 4 + 32, 328 - 4 + 32);
            frames(PRESS_FRAMES);
        }
        assertTrue(drawnTexts().toString(), drawnTexts().contains(com.obreto.ms.battle.CartoonScene.chapterNames[GameView.language][0]));
        // a tap off its buttons on the last page ends the replay: the menus show the chapter list again
        tap(600, 360);
        frames(5);
        assertEquals(20, GameView.gameState);
        assertEquals(3, ui.prompt.mode);
    }
}
