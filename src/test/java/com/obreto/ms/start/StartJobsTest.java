/*
 * Starts the real MainActivity, or the ONE store build's activity, and checks what the start
 * itself sets up, driving the game only by frames, taps, clicks, back presses and typed text. Each
 * test then reads the activity's window, views, dialogs and toasts along with GameView's static
 * state.
 */
package com.obreto.ms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.R;
import com.obreto.ms.battle.SplashScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start, through the real MainActivity classes. */
public class StartJobsTest extends Device {

    /** Taps the permission page's button (code 600); a button acts once its press has played. */
    private void tapPermissionButton() {
        // Two frames first so the page is drawn before the tap; the ten after cover the press.
        frames(2);
        tap(479 + 10, 557 + 10);
        frames(10);
    }

    @Test
    public void landscapeLayoutWithGameViewKeepsScreenOn() {
        start(MainActivity.class);
        // The activity asks for sensor landscape and keeps the screen on; GameView sits in the
        // surfaceframe layout and is wider than tall.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity.findViewById(R.id.surfaceframe), view.getParent());
        assertTrue(view.getWidth() > view.getHeight());
    }

    @Test
    public void introPlaysOnceThenIsReleasedAndRemembered() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        start(MainActivity.class);
        VideoView video = activity.findViewById(R.id.videoView1);
        // Before the terms are agreed the video view exists but is invisible.
        assertEquals(View.INVISIBLE, video.getVisibility());
        // the logo, then the publisher's terms: the intro plays once they are agreed
        for (int i = 0; i < 400 && !(foreground() instanceof PPPublisherPolicy); i++) {
            frames(1);
        }
        click("agree");
        // One frame after agreeing the video is shown; VIDEO_FRAMES plus one more play it through,
        // after which it is GONE, introPhase is 2 and statValues[0] is 1.
        frames(1);
        assertEquals(View.VISIBLE, video.getVisibility());
        frames(VIDEO_FRAMES + 1);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(2, view.introPhase);
        assertEquals(1, GameView.saveData.statValues[0]);
        // Zeroing the value and reloading the save checks the flag was saved, not only set in
        // memory.
        GameView.saveData.statValues[0] = 0;
        GameView.loadGame();
        assertEquals("the intro is not shown on the next start", 1, GameView.saveData.statValues[0]);
    }

    @Test
    public void permissionPageAsksAndADenialShowsItsToast() {
        start(MainActivity.class);
        // The flag starts false on the Google build; the ONE store build starts with it true.
        assertFalse(SplashScreen.permissionAsked);
        tapPermissionButton();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(SplashScreen.permissionAsked);
        answerPermissions(false);
        // Only the start of the toast is compared, so text after it may change.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("구글 로그인 하려면 주소록 권한이 필요합니다."));
    }

    @Test
    public void backOpensTheQuitDialogWhoseNoGoesBackToTheGameAndYesEndsTheProgram() {
        start(MainActivity.class);
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("게임을 종료하시겠습니까?", shadowOf(dialog).getMessage().toString());
        // No dismisses the dialog and keeps the activity; back again reopens it, and Yes closes it
        // and finishes the activity.
        click("아니오");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        back();
        click("예");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    /** The codes' callers (network, battles) reach them in their own tests; here each code's dialog. */
    @Test
    public void eachRequestCodeOpensItsErrorDialog() {
        start(MainActivity.class);
        // Each pair is a request code and text expected in the dialog's title or message; 1200 and
        // 10000 share the same text.
        Object[][] dialogs = {
                { 300, "네트워크 연결이 원활하지 않습니다." },
                { 400, "탈퇴 진행 중입니다." },
                { 700, "연결이 오래되었습니다." },
                { 1000, "서버 점검 중" },
                { 1100, "DB접근에 실패하였습니다." },
                { 1200, "게임중 오류가 발생했습니다." },
                { 10000, "게임중 오류가 발생했습니다." } };
        for (Object[] expected : dialogs) {
            // Code 1000 is reached through the SDK's inspection banner closing, every other code
            // through requestScene.
            if ((Integer) expected[0] == 1000) {
                // the platform SDK closing its inspection view reaches the game's delegate
                com.brareno.ui.internal.JSONManager.invokeOnViewClose(com.brareno.ui.PP.PP_VIEW_KIND_INSPECTION_BANNER);
            } else {
                GameView.requestScene((Integer) expected[0]);
            }
            // Idle lets the dialog show; title and message are joined so the text may be in
            // either, and the dialog is dismissed so the next code's dialog becomes the latest.
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(expected[0] + " shows a dialog", dialog.isShowing());
            String shown = shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
            assertTrue(shown, shown.contains((String) expected[1]));
            dialog.dismiss();
        }
        // None of these dialogs finishes the activity by itself; the next test shows a button
        // does.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void errorDialogButtonEndsTheSession() {
        start(MainActivity.class);
        GameView.requestScene(10000);
        idle();
        click("종료");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedTextIsSubmittedAndTheNicknameFieldTakesOnlyLettersAndDigits() {
        start(MainActivity.class);
        // Opens text field 0 for input; idle lets the field appear.
        view.setEditTextState(0, 0);
        idle();
        // Hangul is dropped entirely, leaving an empty value, while letters and digits are kept as
        // typed and textInputState becomes 2.
        type("한글");
        assertEquals("", GameView.editTextValues[0]);
        type("Abc123");
        assertEquals("Abc123", GameView.editTextValues[0]);
        assertEquals(2, GameView.textInputState);
        // setEditTextState(0, 1) hides field 0 again.
        view.setEditTextState(0, 1);
        idle();
        assertFalse(view.editTexts[0].isShown());
    }

    @Test
    public void oneStoreBuildStartsOnItsLogo() {
        start(com.obreto.ms.os.MainActivity.class);
        // The ONE store build marks the permission as already asked, starts on gameState 0 with
        // SplashScreen in front and sets storeType to 1.
        assertTrue("the ONE store build asks no permission on the splash", SplashScreen.permissionAsked);
        frames(2);
        assertEquals(0, GameView.gameState);
        assertTrue(screen() instanceof SplashScreen);
        assertEquals(1, GameView.storeType);
    }

    @Test
    public void oneStoreQuitDialogOutsideBattles() {
        start(com.obreto.ms.os.MainActivity.class);
        // Outside battles the ONE store build shows the same quit dialog, and No keeps the
        // activity running.
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("게임을 종료하시겠습니까?", shadowOf(dialog).getMessage().toString());
        click("아니오");
        assertFalse(activity.isFinishing());
    }
}
