package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.sns.login.PPSnsOAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;

/** The sign-in providers' answers (Naver's refusal, the device's Google account) and the error screen's reload offline. */
@RunWith(RobolectricTestRunner.class)
public class PlatformProviderLoginAndReloadTest extends PlatformScreenTest {

    @After
    public void clearSetting() {
        System.clearProperty("naver.login");
    }

    @Test
    public void aNaverLoginThatNaverRefusesFailsWithTheProvidersFault() throws Exception {
        System.setProperty("naver.login", "fail");
        Answer answer = new Answer();
        pp.loginBySNS(activity, "naver", answer);
        startNext(PPSnsOAuth.class);
        assertEquals("1006", await(answer).json().getJSONObject("value").getString("result_code"));
        assertFalse(pp.isLogin());
        assertFalse(server.log.toString().contains("/accounts/sns/gpmoauth/authorize"));
    }

    @Test
    public void theGamePlayIdLoginSignsInWithTheDevicesGoogleAccount() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        Answer answer = new Answer();
        pp.loginByGamePlayId(activity, answer);
        startNext(GamePlayLogin.class);
        assertEquals(PP.PP_RESPONSE_CODE_SUCCESS, await(answer).json().getInt("code"));
        assertTrue(pp.isLogin());
    }

    @Test
    public void aRefusedConnectionOpensTheErrorScreenWithItsReload() throws Exception {
        loginGuest();
        pp.setProperties("{\"develop_env_server_port\":1}");
        pp.openDashboard(activity, 0);
        awaitStarted(PPMainMe.class);
        PPError screen = awaitStarted(PPError.class);
        assertEquals(ConnectException.class.getName(), screen.getIntent().getStringExtra("ERROR_TYPE"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pp_btn_reload).getVisibility());
    }
}
