/*
 * Checks the login calls that need no login screens: SNS login through the OAuth activity, auto
 * login, login by access token, guest login and game-play-id login. It also checks how failures
 * come back: a server result code, an expired token, a timeout, and a second login sent while one
 * is running. Each Answer holds either the callback's JSON or its error. startNext lets an
 * activity the SDK launches run so the flow can finish.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.sns.login.PPSnsOAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SNS, token, guest and game-play-id logins, and the failures they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest extends PlatformTest {

    /**
     * Lets the OAuth activity that the SNS login launches run, then returns the JSON the callback
     * received.
     */
    JSONObject snsLogin(String provider) throws Exception {
        Answer answer = new Answer();
        pp.loginBySNS(activity, provider, answer);
        startNext(PPSnsOAuth.class);
        return await(answer).json();
    }

    @Test
    public void snsLoginAndAutoLoginAnswerTheGamesCallbackWithTheMember() throws Exception {
        Answer first = await(new Answer() {
            {
                pp.autologinWithSNS(activity, this);
            }
        });
        // With nobody logged in yet, auto login answers through the error side.
        assertNotNull("nothing to log in with yet", first.error);

        JSONObject google = snsLogin("google").getJSONObject("value");
        assertEquals("GOOGLE", google.getJSONObject("member").getString("reg_path"));
        assertTrue(pp.isLogin());
        Answer auto = await(new Answer() {
            {
                pp.autologinWithSNS(activity, this);
            }
        });
        // Auto login after the SNS login must return the same member id, so the session was kept.
        assertEquals(google.getJSONObject("member").getLong("member_id"),
                auto.json().getJSONObject("value").getJSONObject("member").getLong("member_id"));

        JSONObject naver = snsLogin("naver").getJSONObject("value");
        assertEquals("NAVER", naver.getJSONObject("member").getString("reg_path"));
        // The access token from the second SNS login must log in as that same member.
        final String token = naver.getString("access_token");
        Answer byToken = await(new Answer() {
            {
                pp.loginByAccessToken(token, this);
            }
        });
        assertEquals(naver.getJSONObject("member").getLong("member_id"),
                byToken.json().getJSONObject("value").getJSONObject("member").getLong("member_id"));
    }

    @Test
    public void guestAndGamePlayIdLoginsSignTheDeviceIn() throws Exception {
        JSONObject guest = loginGuest().getJSONObject("value").getJSONObject("member");
        assertEquals("Y", guest.getString("anonymous_yn"));
        // After a guest login, isAvailableGuestLogin is false. A second guest login returns the
        // same member id, so the device keeps a single guest.
        assertFalse("a guest is stored as the provider", pp.isAvailableGuestLogin());
        assertEquals(guest.getLong("member_id"), loginGuest().getJSONObject("value").getJSONObject("member").getLong("member_id"));

        // Game-play-id login finds an account of type com.google on the device, so one is added
        // through the shadow AccountManager first.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        Answer gamePlay = new Answer();
        pp.loginByGamePlayId(activity, gamePlay);
        startNext(GamePlayLogin.class);
        assertEquals(PP.PP_RESPONSE_CODE_SUCCESS, await(gamePlay).json().getInt("code"));
        assertTrue(pp.isLogin());
    }

    @Test
    public void aFailedApiCallReachesTheErrorPathWithItsResultCode() throws Exception {
        Answer answer = await(new Answer() {
            {
                pp.loginByAccessToken("no-such-token", this);
            }
        });
        // An unknown token yields the logic-fail code with the server's result_code "1001" inside
        // value, and the SDK stays logged out.
        assertEquals(PP.PP_RESPONSE_CODE_LOGIC_FAIL, answer.json().getInt("code"));
        assertEquals("1001", answer.json().getJSONObject("value").getString("result_code"));
        assertFalse(pp.isLogin());
    }

    @Test
    public void anExpiredTokenEndsTheAutoLoginWithTheExpiryCode() throws Exception {
        long member = loginGuest().getJSONObject("value").getJSONObject("member").getLong("member_id");
        server.expireTokens(member);
        Answer answer = await(new Answer() {
            {
                pp.autologinWithSNS(activity, this);
            }
        });
        // An expired token ends auto login with result_code "1002" instead of a session.
        assertEquals("1002", answer.json().getJSONObject("value").getString("result_code"));
    }

    @Test
    public void aServerThatDoesNotAnswerInTimeGivesTheTimeoutCode() throws Exception {
        // A 6000 ms server delay gives the timeout code. The later await lets the server's slow
        // answer arrive before the test ends.
        server.delayMillis = 6000;
        Answer answer = await(new Answer() {
            {
                pp.loginByGuest(activity, this);
            }
        });
        assertEquals(PP.PP_RESPONSE_CODE_TIMEOUT, answer.json().getInt("code"));
        await(() -> server.log.contains("POST /accounts/v2/sns/2/login/guest -> 0"));
    }

    @Test
    public void aLoginWhileOneIsRunningIsNotSentAgain() throws Exception {
        Answer first = new Answer();
        Answer second = new Answer();
        // The second call is made while the first is still running and must be dropped. Its Answer
        // never completes and only one guest login reaches the server.
        pp.loginByGuest(activity, first);
        pp.loginByGuest(activity, second);
        await(first);
        assertFalse(second.done());
        int logins = 0;
        for (String line : server.log) {
            // Matches on the path prefix, so a login line counts whatever result it logged.
            logins += line.startsWith("POST /accounts/v2/sns/2/login/guest") ? 1 : 0;
        }
        assertEquals(1, logins);
    }
}
