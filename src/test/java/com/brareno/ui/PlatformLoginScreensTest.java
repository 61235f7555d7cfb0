/*
 * Walks the login UI that PP.login opens: the welcome screen's guest button and quit prompt, the
 * email login screen that switches to a captcha screen after three wrong passwords, and the signup
 * screen's email checks and terms checkbox. Each test starts with welcome(), moves through screens
 * with the click, type and awaitStarted helpers, and ends by awaiting the Answer handed to
 * PP.login and reading the member from its JSON. The server log, whose lines read method, path,
 * arrow and result, is how the tests see which requests went out and what came back.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPLoginCaptcha;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Welcome, login with the captcha, and signup, as PP.login opens them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginScreensTest extends PlatformScreenTest {

    /**
     * The Answer given here is answered only when the whole flow ends, however many screens later,
     * so callers await it at the end.
     */
    PPWelcome welcome(Answer login) throws Exception {
        pp.login(activity, login);
        return awaitStarted(PPWelcome.class);
    }

    @Test
    public void theWelcomeGuestButtonSignsAGuestInAndBackAsksToQuit() throws Exception {
        Answer login = new Answer();
        PPWelcome welcome = welcome(login);
        // Back on the welcome screen does not close it; it shows the quit alert whose text is
        // compared.
        welcome.onBackPressed();
        assertEquals(app.getString(R.string.pp_sdk_kill_message), alert());

        click(welcome, R.id.pp_btn_anony_login);
        await(login);
        assertEquals("Y", login.json().getJSONObject("value").getJSONObject("member").getString("anonymous_yn"));
        // Besides the member being a guest, its consent request must have been sent with result 0,
        // and the welcome screen must be finishing.
        assertTrue("the guest's consents follow its login", server.log.contains("POST /eula/10051/agree -> 0"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLoginWhoseDeviceCheckFailsAnswersTheGameAndTheNextLoginOpensTheWelcome() throws Exception {
        // A 6000 ms delay makes the login fail with the timeout code instead of opening a screen.
        // After the delay is cleared a new login must open the welcome screen, so the failed
        // attempt left nothing stuck.
        server.delayMillis = 6000;
        Answer failed = await(new Answer() {
            {
                pp.login(activity, this);
            }
        });
        assertEquals(PP.PP_RESPONSE_CODE_TIMEOUT, failed.json().getInt("code"));
        server.delayMillis = 0;
        welcome(new Answer());
    }

    @Test
    public void theLoginScreenTakesEmailAndPasswordAndAsksTheCaptchaAfterWrongPasswords() throws Exception {
        account("kim@mail.example", "secret1");
        Answer login = new Answer();
        click(welcome(login), R.id.pp_btn_login);
        PPLogin screen = awaitStarted(PPLogin.class);
        // Clicking login with both fields empty shows the blank-field alert.
        click(screen, R.id.pp_btn_login);
        assertEquals(app.getString(R.string.pp_login_blank), alertScreen());

        type(screen, R.id.pp_login_email, "kim@mail.example");
        // After the captcha screen opens, the test waits until the server holds a captcha answer
        // for this address. It then types the real password together with that answer.
        PPLoginCaptcha captcha = wrongPasswordsUntilTheCaptcha(screen);
        await(() -> server.captchaOf("kim@mail.example") != null);
        type(captcha, R.id.pp_login_email, "kim@mail.example");
        type(captcha, R.id.pp_login_pass, "secret1");
        type(captcha, R.id.pp_captcha_string, server.captchaOf("kim@mail.example"));
        click(captcha, R.id.pp_btn_login);
        await(login);
        assertEquals("kim@mail.example", login.json().getJSONObject("value").getJSONObject("member").getString("email"));
    }

    /** The captcha picture of an address with a plus sign is the one its login is checked against. */
    @Test
    public void theCaptchaOfAnEmailWithAPlusSignLetsItsOwnerLogIn() throws Exception {
        account("kim+game@mail.example", "secret1");
        Answer login = new Answer();
        click(welcome(login), R.id.pp_btn_login);
        PPLogin screen = awaitStarted(PPLogin.class);
        type(screen, R.id.pp_login_email, "kim+game@mail.example");
        PPLoginCaptcha captcha = wrongPasswordsUntilTheCaptcha(screen);
        // Here the wait is on the captcha page having been served. What is checked is that the
        // answer the server holds for this exact address lets the login through.
        await(() -> server.log.contains("GET /accounts/captcha -> page"));
        type(captcha, R.id.pp_login_email, "kim+game@mail.example");
        type(captcha, R.id.pp_login_pass, "secret1");
        type(captcha, R.id.pp_captcha_string, server.captchaOf("kim+game@mail.example"));
        click(captcha, R.id.pp_btn_login);
        await(login);
        assertEquals("kim+game@mail.example", login.json().getJSONObject("value").getJSONObject("member").getString("email"));
    }

    /** Three wrong passwords for the address typed on the login screen; the third opens the captcha screen. */
    private PPLoginCaptcha wrongPasswordsUntilTheCaptcha(PPLogin screen) throws Exception {
        // Counts the login posts already logged so the loop compares only its own tries. With none
        // before, the third wait needs exactly 3 matching lines.
        final long before = server.log.stream().filter(l -> l.startsWith("POST /accounts/3/login")).count();
        for (int i = 0; i < 3; i++) {
            // Kept so the wait can tell a new alert from one already on screen.
            final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            type(screen, R.id.pp_login_pass, "wrong" + i);
            click(screen, R.id.pp_btn_login);
            final int tries = i + 1;
            // The server logs before its answer reaches the screen, which takes no new try until then:
            // each wrong password is waited for until its alert shows.
            await(() -> server.log.stream().filter(l -> l.startsWith("POST /accounts/3/login")).count() == before + tries
                    && (tries == 3 || ShadowAlertDialog.getLatestAlertDialog() != shown));
        }
        return awaitStarted(PPLoginCaptcha.class);
    }

    @Test
    public void signupChecksTheEmailForDuplicatesAndNeedsTheTermsTicked() throws Exception {
        account("lee@mail.example", "secret1");
        Answer login = new Answer();
        click(welcome(login), R.id.pp_btn_login);
        click(awaitStarted(PPLogin.class), R.id.pp_signup);
        PPSignup signup = awaitStarted(PPSignup.class);
        // The terms text is filled in after the screen opens, so the test waits for it before
        // typing.
        await(() -> signup.findViewById(R.id.pp_eula_pmang) != null
                && ((TextView) signup.findViewById(R.id.pp_eula_pmang)).getText().length() > 0);

        type(signup, R.id.pp_signup_email, "lee@mail");
        // The warning is checked without any wait, so the malformed-address message is set as the
        // text is typed, with no request.
        assertEquals(app.getString(R.string.pp_signup_email_wrong), ((TextView) signup.findViewById(R.id.pp_signup_email_warn)).getText());
        type(signup, R.id.pp_signup_email, "lee@mail.example");
        // For a registered address the check request logs the duplicate-email error code, and the
        // warning layout must then become visible with its message.
        await(() -> server.log.contains("GET /accounts/4/email/check -> " + com.brareno.core.model.ErrorCode.API_ERR_REQ_DUP_EMAIL.code)
                && signup.findViewById(R.id.pp_signup_email_warn_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.pp_pmang_error_msg_dup_email),
                ((TextView) signup.findViewById(R.id.pp_signup_email_warn)).getText().toString());

        type(signup, R.id.pp_signup_email, "park@mail.example");
        await(() -> server.log.contains("GET /accounts/4/email/check -> 0"));
        type(signup, R.id.pp_signup_pass, "secret2");
        click(signup, R.id.pp_btn_agree);
        // Agreeing before the terms box is ticked shows the not-checked alert. After ticking, the
        // same button finishes signup and the login Answer gets the new member.
        assertEquals(app.getString(R.string.pp_pmang_eula_not_check_msg), alertScreen());
        click(signup, R.id.pp_checkbox_pmang_eula);
        click(signup, R.id.pp_btn_agree);
        await(login);
        assertEquals("park@mail.example", login.json().getJSONObject("value").getJSONObject("member").getString("email"));
    }
}
