/*
 * Runs a login through the naver provider with the system property naver.login set to fail. It
 * checks that the answer carries result code 1006, that no session exists, and that the server log
 * never shows the authorize request.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brareno.ui.sns.login.PPSnsOAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in providers' answers: Naver's refusal. */
@RunWith(RobolectricTestRunner.class)
public class PlatformProviderLoginAndReloadTest extends PlatformScreenTest {

    @After
    public void clearSetting() {
        // Clearing the property after each test keeps the fail setting from reaching later tests
        // in the same JVM.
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
}
