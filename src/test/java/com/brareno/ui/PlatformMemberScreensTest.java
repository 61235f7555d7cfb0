/*
 * Covers the member screens reached after login. These are the identity-check web view with its
 * SMS code fill and result links, the password reset reached when an identity owns too many ids,
 * merging a guest into an email account, and unregistering from the dashboard. guestThroughWelcome
 * and accountThroughLogin sign in the way PP.login does. link fetches a result link from the local
 * server's identity page for the current access token. Tests hand that link to the web view
 * client's shouldOverrideUrlLoading as if the page had navigated to it, then read the outcome from
 * the delegate's recorded callbacks.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberApproveExceeded;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPMemberMergeConfirm;
import com.brareno.ui.activity.login.PPResetPassword;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.activity.login.PPWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The member screens: member approve, reset password, merge of a guest and unregister. */
@RunWith(RobolectricTestRunner.class)
public class PlatformMemberScreensTest extends PlatformScreenTest {

    /** A guest signed in through the welcome screen, as PP.login does it. */
    void guestThroughWelcome() throws Exception {
        Answer login = new Answer();
        pp.login(activity, login);
        // The Answer completes once the guest login, started from the welcome screen's guest
        // button, has finished.
        click(awaitStarted(PPWelcome.class), R.id.pp_btn_anony_login);
        await(login);
    }

    /** A publisher account signed in through the welcome and login screens. */
    void accountThroughLogin(String email, String password) throws Exception {
        Answer login = new Answer();
        pp.login(activity, login);
        click(awaitStarted(PPWelcome.class), R.id.pp_btn_login);
        PPLogin screen = awaitStarted(PPLogin.class);
        type(screen, R.id.pp_login_email, email);
        type(screen, R.id.pp_login_pass, password);
        click(screen, R.id.pp_btn_login);
        await(login);
    }

    /** The identity check's web view, and the page that the stand-in answers to its post. */
    static WebView webView(PPMemberApprove approve) {
        // Takes the first child of pp_web_layout, so the screen must already have added its web
        // view when this runs.
        return (WebView) ((LinearLayout) approve.findViewById(R.id.pp_web_layout)).getChildAt(0);
    }

    String link(String id) throws Exception {
        // Posts the current access token to the adult_auth page and looks for the anchor with the
        // given id. Its href, with &amp; turned back into &, is the URL the page would have
        // opened.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/kmc/2/adult_auth").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("access_token=" + PPCore.getInstance().getAccessToken() + "&when=custom").getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the scanner return the whole body as one token.
        String page = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** An SMS as the phone delivers it (3GPP deliver PDU, UCS-2 text). */
    static byte[] smsPdu(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x61, 0x00, 0x00, 0x08, 0x42, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00});
        // The text follows as UTF-16BE after a fixed header and a one-byte length. write(int)
        // keeps only the low 8 bits of the length; for example, the 18-character message below
        // gives 36 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }

    @Test
    public void memberApproveFillsTheSmsNumberOnItsTimerAndReportsThePagesResult() throws Exception {
        guestThroughWelcome();
        pp.openMemberApprove(activity);
        PPMemberApprove approve = awaitStarted(PPMemberApprove.class);
        WebView web = webView(approve);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {smsPdu("[본인인증] 번호 (654321)")});
        // The SMS arrives as a broadcast carrying a pdus array. The identity page is then loaded,
        // and idling the main looper 1100 ms lets the screen's timer inject the number it took
        // from the parentheses.
        app.sendBroadcast(sms);
        web.loadUrl("http://127.0.0.1:" + server.port() + "/kmc/2/adult_auth_step4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("javascript:$('#smsNum').val('654321')", shadowOf(web).getLastLoadedUrl());

        // Following the cancel link must report onMemberApprovedFail mentioning cancel.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("cancel"));
        assertTrue(delegate.last("onMemberApprovedFail").toString().contains("cancel"));

        pp.openMemberApprove(activity);
        approve = awaitStarted(PPMemberApprove.class);
        // A fresh screen following the ok link reports onMemberApproved with "true" and finishes
        // itself.
        shadowOf(webView(approve)).getWebViewClient().shouldOverrideUrlLoading(webView(approve), link("ok"));
        assertEquals("true", delegate.last("onMemberApproved").getString("value"));
        assertTrue(approve.isFinishing());
    }

    /** An SMS whose sender tag "(주)" puts a closing parenthesis before the marker. */
    @Test
    public void anSmsWithAParenthesisBeforeItsMarkerStillFillsTheNumber() throws Exception {
        guestThroughWelcome();
        pp.openMemberApprove(activity);
        WebView web = webView(awaitStarted(PPMemberApprove.class));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {smsPdu("(주)KMC [본인인증] 번호 (654321)")});
        app.sendBroadcast(sms);
        web.loadUrl("http://127.0.0.1:" + server.port() + "/kmc/2/adult_auth_step4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // As above, the number taken is the one in parentheses after the marker, not the sender
        // tag's parentheses.
        assertEquals("javascript:$('#smsNum').val('654321')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anIdentityWithTooManyIdsResetsAPasswordAndLogsInWithIt() throws Exception {
        account("choi@mail.example", "secret1");
        account("han@mail.example", "secret1");
        accountThroughLogin("choi@mail.example", "secret1");
        pp.openMemberApprove(activity);
        PPMemberApprove approve = awaitStarted(PPMemberApprove.class);
        // The exceeded link opens a list of the identity's ids, and clicking one row leads to the
        // password reset for that id.
        shadowOf(webView(approve)).getWebViewClient().shouldOverrideUrlLoading(webView(approve), link("exceeded"));
        PPMemberApproveExceeded exceeded = awaitStarted(PPMemberApproveExceeded.class);
        ListView ids = (ListView) exceeded.findViewById(R.id.pp_member_approve_exceeded_ids);
        @SuppressWarnings("unchecked")
        int han = ((android.widget.ArrayAdapter<String>) ids.getAdapter()).getPosition("han@mail.example");
        ids.performItemClick(null, han, han);

        Answer login = new Answer();
        // The reset ends in a login, so a fresh Answer is registered under LOGIN directly. The one
        // from accountThroughLogin has already been answered.
        com.brareno.ui.internal.CallbackManager.put(com.brareno.ui.internal.CallbackManager.LOGIN, login);
        PPResetPassword reset = awaitStarted(PPResetPassword.class);
        type(reset, R.id.pp_reset_password, "secret9");
        type(reset, R.id.pp_reset_password_confirm, "secret8");
        click(reset, R.id.pp_btn_confirm);
        // Mismatched passwords show the confirm alert. Matching ones log in as the chosen account.
        assertEquals(app.getString(R.string.pp_error_reset_password_confirm), alertScreen());
        type(reset, R.id.pp_reset_password_confirm, "secret9");
        click(reset, R.id.pp_btn_confirm);
        await(login);
        assertEquals("han@mail.example", member().getEmail());
    }

    @Test
    public void aGuestMergesIntoAnAccountAfterItsConfirmScreen() throws Exception {
        account("jung@mail.example", "secret1");
        guestThroughWelcome();
        // The guest's nickname is kept to check that the confirm screen's guide text starts with
        // it.
        String guestName = member().getNickname();
        pp.openMergeToPmangID(activity);
        click(awaitStarted(PPMemberMerge.class), R.id.pp_btn_login);
        PPLogin login = awaitStarted(PPLogin.class);
        type(login, R.id.pp_login_email, "jung@mail.example");
        click(login, R.id.pp_btn_login);
        // An email without a password shows the blank-password alert before any request is sent.
        assertEquals(app.getString(R.string.pp_login_blank_password), alertScreen());
        type(login, R.id.pp_login_pass, "secret1");
        click(login, R.id.pp_btn_login);

        PPMemberMergeConfirm confirm = awaitStarted(PPMemberMergeConfirm.class);
        assertTrue(((TextView) confirm.findViewById(R.id.pp_merge_confirm_guide1)).getText().toString().startsWith(guestName));
        // The confirm screen lists one app for the guest being merged.
        assertEquals(1, ((ListView) confirm.findViewById(R.id.pp_member_merge_confirm_apps)).getAdapter().getCount());
        click(confirm, R.id.pp_btn_agree);
        // After agreeing, the test waits for onLogin and a member no longer marked anonymous. No
        // dialog owned by the confirm screen may still be showing.
        await(() -> delegate.last("onLogin") != null && "N".equals(member().getAnonymousYn().name()));
        assertEquals("jung@mail.example", member().getEmail());
        assertFalse("its loading dialog is stopped", ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && dialog.getOwnerActivity() == confirm));
    }

    @Test
    public void theUnregisterConfirmListsTheGamesAndUnregistersOnlyOnOk() throws Exception {
        guestThroughWelcome();
        pp.openDashboard(activity, 0);
        PPMainMe me = awaitStarted(PPMainMe.class);
        // The dashboard's logout button shows the unregister text once it has loaded, so the test
        // waits for that before clicking.
        await(() -> app.getString(R.string.pp_unregister_auto_info)
                .equals(((TextView) me.findViewById(R.id.pp_main_me_logout)).getText().toString()));
        click(me, R.id.pp_main_me_logout);
        PPUnregisterMemberConfirm confirm = awaitStarted(PPUnregisterMemberConfirm.class);
        await(() -> ((TextView) confirm.findViewById(R.id.pp_list_top_row)).getText().length() > 0);
        // The title is formatted with a count of 1, one game for this guest.
        assertEquals(app.getString(R.string.pp_unregister_list_title, 1), ((TextView) confirm.findViewById(R.id.pp_list_top_row)).getText());

        click(confirm, R.id.pp_btn_agree);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(server.log.toString().contains("/accounts/unregister"));

        click(confirm, R.id.pp_btn_agree);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.log.contains("POST /accounts/unregister/4/anonymous -> 0"));
        await(() -> delegate.last("onLogout") != null);
        assertFalse(PPCore.getInstance().isLoggedIn());
    }
}
