/*
 * Opens the SDK's web screens against the local server and acts on them through the shadows' web
 * view clients. It covers URL checks, simulated load errors and close links, the banner's
 * hide-today button, and the error screen's reload. It also covers the alert screen for a known
 * and an unknown code and the back key on the publisher policy. Screens are created from the
 * intents the SDK started, via awaitStarted, and outcomes are read from the delegate's events and
 * isFinishing.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.ui.activity.Constants;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.internal.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.Collections;
import java.util.Map;

/** The web views on the stand-in, the banner, the error screen and the alert. */
@RunWith(RobolectricTestRunner.class)
public class PlatformWebScreensTest extends PlatformScreenTest {

    String base() {
        return "http://127.0.0.1:" + server.port();
    }

    /**
     * Builds a main-frame GET request with no headers, gesture or redirect, so onReceivedError can
     * be called as a page-level failure.
     */
    static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void customerCenterAndTermsOpenTheirPagesOnTheServerAndClose() throws Exception {
        long memberId = loginGuest().getJSONObject("value").getJSONObject("member").getLong("member_id");
        pp.openCustomerCenter(activity);
        PPCustomerCenter center = awaitStarted(PPCustomerCenter.class);
        WebView web = (WebView) center.findViewById(R.id.pp_customer_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix up to user_type is checked, so parameters appended after it do not fail
        // the test.
        assertTrue(url, url.startsWith(base() + "/matrix/www/mobile/help?app_id=10051&member_id=" + memberId + "&user_type=BRARENO"));
        // The page must be served before the check that no onViewError was sent.
        await(() -> server.log.contains("GET /matrix/www/mobile/help -> page"));
        idle();
        assertNull(delegate.last("onViewError"));

        // A connection error on the main frame reaches the delegate as onViewError, with the
        // constant's name ERROR_CONNECT.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(base() + "/matrix/www/mobile/help"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
        assertEquals("ERROR_CONNECT", delegate.last("onViewError").getJSONObject("value").getString("error"));
        // A help URL with close=true finishes the screen and sends onViewClose with the
        // customer-center kind.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "/matrix/www/mobile/help?close=true");
        assertTrue(center.isFinishing());
        assertEquals(PP.PP_VIEW_KIND_CUSTOMER_CENTER, delegate.last("onViewClose").getJSONObject("value").getInt("view_kind"));

        pp.openTermsAndPolicy(activity);
        PPTermsAndPolicy terms = awaitStarted(PPTermsAndPolicy.class);
        WebView policy = (WebView) terms.findViewById(R.id.pp_policy_webview);
        assertEquals(base() + "/mobile/policies/terms?app_id=10051", shadowOf(policy).getLastLoadedUrl());
        // On the closeview link, a bare close parameter leaves the screen open and only close=true
        // finishes it, reporting view_kind 0.
        shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, "brareno://closeview?close");
        assertFalse(terms.isFinishing());
        shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, "brareno://closeview?close=true");
        assertTrue(terms.isFinishing());
        assertEquals(0, delegate.last("onViewClose").getJSONObject("value").getInt("view_kind"));
    }

    @Test
    public void theBannerShowsItsPictureAndHideTodayKeepsItAwayAfterwards() throws Exception {
        // Banner 7 is added with hide_days 1, and the test opens it without any login.
        server.addBanner(7, "event", base() + "/banner/7.png", false);
        server.banners.get(0).addProperty("hide_days", 1);
        pp.openPromotionBanner(activity, null, null);
        PPPromotionBanner banner = awaitStarted(PPPromotionBanner.class);
        final ImageView picture = (ImageView) banner.findViewById(R.id.pp_imageview);
        // The await ends only once the shown picture is a bitmap 120 pixels wide.
        await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
        Button today = (Button) banner.findViewById(R.id.pp_banner_check_today);
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals(app.getString(R.string.pp_banner_hide_today), today.getText().toString());
        today.performClick();
        assertTrue(banner.isFinishing());
        assertEquals(PP.PP_VIEW_KIND_PROMOTION_BANNER, delegate.last("onViewClose").getJSONObject("value").getInt("view_kind"));

        pp.openPromotionBanner(activity, null, null);
        // After hide-today the banner screen is still started but is already finishing.
        assertTrue(awaitStarted(PPPromotionBanner.class).isFinishing());
    }

    @Test
    public void aNetworkErrorOpensTheErrorScreenWhoseReloadLoadsTheScreenAgain() throws Exception {
        loginGuest();
        // The 6 s delay makes the dashboard's request time out, so the error screen gets
        // TimeoutException as ERROR_TYPE and hides its content text.
        server.delayMillis = 6000;
        pp.openDashboard(activity, 0);
        PPMainMe me = awaitStarted(PPMainMe.class);
        PPError screen = awaitStarted(PPError.class);
        assertEquals(TimeoutException.class.getName(), screen.getIntent().getStringExtra("ERROR_TYPE"));
        assertEquals(View.GONE, screen.findViewById(R.id.pp_error_tv_content).getVisibility());
        server.delayMillis = 0;
        // Reload sets PP_VIEW_RESULT_ERROR_RETRY as the result; receiveResult hands it to the
        // dashboard, which loads again and fills its member setting list with one entry.
        click(screen, R.id.pp_btn_reload);
        assertEquals(Constants.PP_VIEW_RESULT_ERROR_RETRY, shadowOf(screen).getResultCode());
        shadowOf(me).receiveResult(screen.getIntent(), Constants.PP_VIEW_RESULT_ERROR_RETRY, null);
        final ListView settings = (ListView) me.findViewById(R.id.pp_setting_list_member);
        await(() -> settings.getAdapter() != null && settings.getAdapter().getCount() == 1);

        // a refused connection: the same screen, with its reload
        pp.setProperties("{\"develop_env_server_port\":1}");
        pp.openDashboard(activity, 0);
        awaitStarted(PPMainMe.class);
        PPError refused = awaitStarted(PPError.class);
        assertEquals(ConnectException.class.getName(), refused.getIntent().getStringExtra("ERROR_TYPE"));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.pp_btn_reload).getVisibility());

        // An unknown error type shows the content text and hides reload; the close button then
        // finishes the screen.
        PPError other = Robolectric.buildActivity(PPError.class, new Intent(app, PPError.class)
                .putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN)).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.pp_error_tv_content).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.pp_btn_reload).getVisibility());
        click(other, R.id.pp_topstatus_close);
        assertTrue(other.isFinishing());
    }

    @Test
    public void theAlertScreenShowsTheTextOfItsCodeAndTheGeneralTextForOthers() throws Exception {
        // Code 911 maps to the network-diagnosis text, while 999 gets the general failure text.
        UIHelper.showAlertDialog(activity, 911);
        assertEquals(app.getString(R.string.pp_error_network_diag), alertScreen());
        UIHelper.showAlertDialog(activity, 999);
        assertEquals(app.getString(R.string.pp_err_message_fail), alertScreen());
    }

    @Test
    public void leavingThePublisherPolicyBeforeAgreeingAsksToQuit() throws Exception {
        Answer answer = new Answer();
        pp.checkPublisherPolicy(activity, answer);
        PPPublisherPolicy policy = awaitStarted(PPPublisherPolicy.class);
        // Back before agreeing shows the quit message as an alert but neither answers the callback
        // nor closes the screen.
        policy.onBackPressed();
        assertEquals(app.getString(R.string.pp_sdk_kill_message), alert());
        assertFalse(answer.done());
        assertFalse(policy.isFinishing());
    }
}
