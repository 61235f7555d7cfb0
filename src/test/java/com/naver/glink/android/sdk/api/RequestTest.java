/*
 * Checks, under Robolectric, how a Request builds its URL and headers from the shared GlinkConfig
 * hosts and credentials, and how both change once the Naver login is started. Each test writes to
 * the GlinkConfig singleton and compares results before and after logIn. The profile helper sends
 * a real request to the support class's server and counts only the profile lines logged after its
 * own call, so a single refused login can be seen as exactly two requests.
 */
package com.naver.glink.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.CafeTestSupport;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request's URL and header rules and its single login retry. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends CafeTestSupport {
    private static final int GET = com.android.volley.Request.Method.GET;
    private static final int POST = com.android.volley.Request.Method.POST;

    private Activity activity;

    @Before
    public void openActivity() {
        // setup() drives the activity to its resumed state, so it can serve as the Context for the
        // login and for building requests.
        activity = track(Robolectric.buildActivity(Activity.class)).setup().get();
    }

    private void logIn() {
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
            }
        });
        // Drains the main looper so that the login's posted work has run before the next assertion
        // reads the login state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A LinkedHashMap keeps the parameters in insertion order. The space in "rune guide" is
     * expected as "+" in every query below.
     */
    private static Request<Response> request(String host) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("query", "rune guide");
        return new Request<>(GET, host, "/search", parameters, null, Response.class, 1000);
    }

    @Test
    public void urlDependsOnTheHostAndTheLogin() {
        GlinkConfig.getInstance().hosts.apiHost = "http://api.test";
        GlinkConfig.getInstance().hosts.glinkPrefixedHost = "http://cafe.test";
        // Logged out, the api host gains the /glink_open/v1 prefix. A POST, the next line, drops
        // the query string.
        assertEquals("http://api.test/glink_open/v1/search?query=rune+guide", request("http://api.test").getUrl(activity, GET));
        assertEquals("http://api.test/glink_open/v1/search", request("http://api.test").getUrl(activity, POST));
        // The cafe host gets /glink, and any other host keeps the bare path.
        assertEquals("http://cafe.test/glink/search?query=rune+guide", request("http://cafe.test").getUrl(activity, GET));
        assertEquals("http://other.test/search?query=rune+guide", request("http://other.test").getUrl(activity, GET));
        logIn();
        // Once logged in, the api prefix becomes /glink/v1, while the cafe URL stays the same.
        assertEquals("http://api.test/glink/v1/search?query=rune+guide", request("http://api.test").getUrl(activity, GET));
        assertEquals("http://cafe.test/glink/search?query=rune+guide", request("http://cafe.test").getUrl(activity, GET));
    }

    @Test
    public void headersCarryTheClientAndOnlyALoggedInToken() {
        GlinkConfig.getInstance().clientId = "client";
        GlinkConfig.getInstance().clientSecret = "secret";
        Map<String, String> headers = request(server.url()).getHeaders(activity);
        // With no login there must be no Authorization header at all.
        assertFalse(headers.containsKey("Authorization"));
        assertEquals("client", headers.get("X-Naver-Client-Id"));
        assertEquals("secret", headers.get("X-Naver-Client-Secret"));
        assertTrue(headers.get("User-Agent").endsWith(" NAVER(client; glink; 100; 1.3.0)"));
        logIn();
        headers = request(server.url()).getHeaders(activity);
        // The token is prefixed with a lowercase "bearer ".
        assertEquals("bearer " + OAuthLogin.getInstance().getAccessToken(activity), headers.get("Authorization"));
    }

    /** Runs the profile request and returns its outcome and the profile requests that reached the server. */
    private Object[] profile() {
        // Slot 0 holds the response, slot 1 the error, and slot 2 the profile lines the server
        // logged.
        final Object[] outcome = new Object[3];
        // Records the log size first, so lines from earlier calls are not counted.
        int logged = server.log.size();
        Requests.profileRequest().execute(activity, new RequestListener<Responses.ProfileResponse>() {
            @Override
            public void onFinally(Responses.ProfileResponse response, VolleyError error) {
                outcome[0] = response;
                outcome[1] = error;
            }
        });
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        List<String> requests = new ArrayList<>();
        for (String line : server.logSince(logged)) {
            if (line.contains("/profile")) {
                requests.add(line);
            }
        }
        outcome[2] = requests;
        return outcome;
    }

    @Test
    public void aRefusedLoginIsRetriedOnceOnly() {
        logIn();
        server.refuseAll = true;
        Object[] outcome = profile();
        assertTrue(((Response) outcome[0]).getError().isAuthenticationError());
        // Expects two requests: the first one and a single retry, after which the refusal is
        // passed on as an authentication error.
        assertEquals(2, ((List<?>) outcome[2]).size());
    }
}
