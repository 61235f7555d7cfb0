/*
 * Walks guest sessions through each way the platform ends them, asserting on the JSON each Answer
 * receives, on the delegate and on the server's request log. Each call runs inside an anonymous
 * Answer subclass whose instance initializer passes this as the callback, so the call starts as
 * the Answer is built and that Answer goes to await.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout (plain and SNS) and unregister (anonymous, SNS, external provider). */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest extends PlatformTest {

    @Test
    public void logoutsEndTheSessionAndUnregistersForgetTheMember() throws Exception {
        loginGuest();
        Answer logout = await(new Answer() {
            {
                pp.logout(this);
            }
        });
        // A successful call answers code 0 with value true; onLogout must reach the delegate and
        // isLogin turn false.
        assertEquals("{\"code\":0,\"value\":true}", logout.success);
        assertNotNull(delegate.last("onLogout"));
        assertFalse(pp.isLogin());
        Answer auto = await(new Answer() {
            {
                pp.autologinWithSNS(activity, this);
            }
        });
        // Auto-login after an explicit logout must fail rather than restore the session.
        assertNotNull("a logout is not undone by the auto-login", auto.error);

        loginGuest();
        Answer snsLogout = await(new Answer() {
            {
                pp.logoutWithSNS(activity, this);
            }
        });
        assertEquals("{\"code\":0,\"value\":true}", snsLogout.success);

        // The access token from this login is kept to prove, after unregistering, that the server
        // no longer accepts it.
        final String token = loginGuest().getJSONObject("value").getString("access_token");
        await(new Answer() {
            {
                pp.unregisterAnonymousUser(this);
            }
        });
        Answer again = await(new Answer() {
            {
                pp.loginByAccessToken(token, this);
            }
        });
        assertNotNull("an unregistered member's token is gone", again.error);

        loginGuest();
        Answer bySns = await(new Answer() {
            {
                pp.unregisterBySNS(this);
            }
        });
        // A code of 0 marks the SNS unregister as successful.
        assertEquals(0, bySns.json().getInt("code"));

        Answer extern = await(new Answer() {
            {
                // The external login makes a member named kim from the provider details;
                // unregistering by provider then posts to the kakao path, and the log line shows
                // it with result 0.
                pp.loginByExternProvider("kakao", "k-77", "ext-token", "kim", "", this);
            }
        });
        JSONObject member = extern.json().getJSONObject("value").getJSONObject("member");
        assertEquals("kim", member.getString("nickname"));
        Answer unregister = await(new Answer() {
            {
                pp.unregisterMemberByExternProvider("kakao", this);
            }
        });
        assertEquals(0, unregister.json().getInt("code"));
        assertTrue(server.log.contains("POST /accounts/extern/kakao/1/unregister -> 0"));
    }
}
