/*
 * Drives the publisher-policy screen that checkPublisherPolicy opens. The first test reads the
 * agree link from the page the local server serves and hands it to the screen's web view client.
 * It then checks that a second check answers at once with value true and opens no screen. The
 * second test compares the URL the screen loads before and after target_server is set to 2.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brareno.ui.activity.login.PPPublisherPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The publisher terms are shown once, then skipped once agreed. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPolicyTest extends PlatformTest {

    @Test
    public void theTermsShowOnceAndAreSkippedOnceAgreed() throws Exception {
        Answer answer = new Answer();
        // The answer stays empty while the screen waits for the user, which the assertFalse right
        // after creating the screen checks.
        pp.checkPublisherPolicy(activity, answer);
        PPPublisherPolicy screen = startNext(PPPublisherPolicy.class);
        assertFalse(answer.done());

        // The page the screen loads from the server; its agree link is what the user taps.
        InputStream in = new URL("http://127.0.0.1:" + server.port() + "/eula/6/game").openStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole page as
        // one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        WebView web = (WebView) ((LinearLayout) screen.findViewById(R.id.pp_web_layout)).getChildAt(0);
        // Passing the link to shouldOverrideUrlLoading acts as the user's tap; the answer's code 0
        // is read straight after, with no await.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertEquals(0, answer.json().getInt("code"));

        Answer again = new Answer();
        pp.checkPublisherPolicy(activity, again);
        assertEquals("{\"code\":0,\"value\":true}", again.success);
        // started() drains the started intents, so an empty list means the already agreed check
        // opened no screen.
        assertTrue(started().isEmpty());
    }

    /** A member's screen posts the device id and token: over HTTP to the DEV server only. */
    @Test
    public void theMembersTermsGoOverHttpsOutsideDev() throws Exception {
        loginGuest();
        pp.checkPublisherPolicy(activity, null);
        assertEquals("http://127.0.0.1:" + server.port() + "/eula/6/game", loadedUrl(startNext(PPPublisherPolicy.class)));
        // The same check is run again after setProperties switches target_server to 2, and each
        // run's new screen is created with startNext.
        pp.setProperties("{\"target_server\":2}");
        pp.checkPublisherPolicy(activity, null);
        assertEquals("https://gameapi.example:443/eula/6/game", loadedUrl(startNext(PPPublisherPolicy.class)));
    }

    private static String loadedUrl(PPPublisherPolicy screen) {
        return shadowOf((WebView) ((LinearLayout) screen.findViewById(R.id.pp_web_layout)).getChildAt(0)).getLastLoadedUrl();
    }
}
