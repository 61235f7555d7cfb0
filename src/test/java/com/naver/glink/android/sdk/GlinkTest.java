/*
 * Drives the cafe SDK from a plain game activity. Glink.startNotice or startArticle only records
 * an intent, and the test builds the GlinkActivity from it. Tabs, fragments and lists are then
 * read back through the fragment manager by tag. CafeTestSupport supplies the server and a waitFor
 * loop that idles the main looper until server answers appear, and it closes every tracked
 * activity. The tests cover opening on a tab or an article, tab switching and a menu, new badges,
 * login for the profile including a refused token, and stop.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.ui.TabsFragment.Tab;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The cafe's jobs, from the game's Glink calls through TabsFragment to the cafe stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GlinkTest extends CafeTestSupport {
    private Activity game;

    /** Opens the cafe as the game's buttons do, and returns the cafe activity. */
    private GlinkActivity open(boolean notice, int articleId) {
        // Tracked so the base class pauses, stops and destroys it after the test.
        game = track(Robolectric.buildActivity(Activity.class)).setup().get();
        if (notice) {
            Glink.startNotice(game);
        } else {
            Glink.startArticle(game, articleId);
        }
        // Robolectric records the intent instead of launching it, so the cafe activity is built
        // from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        GlinkActivity cafe = track(Robolectric.buildActivity(GlinkActivity.class, intent)).setup().get();
        // Idling runs posted main-thread work, such as fragment transactions, before the cafe is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return cafe;
    }

    private static TabsFragment tabs(Activity cafe) {
        return (TabsFragment) cafe.getFragmentManager().findFragmentByTag(GlinkActivity.TABS_FRAGMENT_TAG);
    }

    private static View tabView(Activity cafe, Tab.Type type) {
        ViewGroup tabsView = (ViewGroup) tabs(cafe).getView().findViewById(R.id.tabs_view);
        // The child at a type's ordinal is taken as that tab's button, matching the declaration
        // order of Tab.Type.
        return tabsView.getChildAt(type.ordinal());
    }

    private static Fragment fragment(Activity cafe, String tag) {
        return cafe.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void noticeOpensOnTheNoticeTabWithItsArticles() {
        GlinkActivity cafe = open(true, -1);
        assertEquals(Tab.Type.NOTICE, tabs(cafe).getCurrentType());
        View notices = fragment(cafe, Tab.Type.NOTICE.fragmentTag).getView();
        // The list fills only when the server's answer is delivered on the main thread, so the
        // test waits instead of asserting straight away.
        waitFor(() -> items(notices).size() == 2);
        assertEquals(Arrays.asList("Update notes - Cafe staff", "Maintenance notice - Cafe staff"), items(notices));
    }

    @Test
    public void eachArticleThatTheGameNamesOpens() {
        String[] subjects = {"Gacha rates", "Guild war guide", "Rune guide", "Rune synthesis guide", "Hero guide"};
        // Each id pairs with the subject at the same index; the article's first text must start
        // with that subject and a newline.
        int[] ids = {50222, 227377, 3, 40415, 234410};
        for (int i = 0; i < ids.length; i++) {
            GlinkActivity cafe = open(false, ids[i]);
            Fragment article = fragment(cafe, "com.naver.glink.ARTICLE_FRAGMENT_TAG");
            // A copy local to the loop, because the lambda below can only capture effectively
            // final variables and i changes.
            String subject = subjects[i];
            waitFor(() -> findText(article.getView()).startsWith(subject + "\n"));
            assertTrue(article.isVisible());
        }
    }

    @Test
    public void everyTabShowsSeveralItemsAndAMenuOpensItsArticles() {
        GlinkActivity cafe = open(true, -1);
        // Logs in first, so the profile tab loads in the loop instead of asking for a login; the
        // handler ignores the result.
        OAuthLogin.getInstance().startOauthLoginActivity(cafe, new com.nhn.android.naverlogin.OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
            }
        });
        for (Tab.Type type : Tab.Type.values()) {
            tabView(cafe, type).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(type, tabs(cafe).getCurrentType());
            // The clicked tab's button is activated, marking it as the selected tab.
            assertTrue(tabView(cafe, type).isActivated());
            View content = fragment(cafe, type.fragmentTag).getView();
            // Waits out each tab's request; more than one row is required.
            waitFor(() -> items(content).size() > 1);
        }
        tabView(cafe, Tab.Type.MENU).performClick();
        View menus = fragment(cafe, Tab.Type.MENU.fragmentTag).getView();
        waitFor(() -> items(menus).contains("Free board"));
        // performItemClick needs only the position here, so no row view is passed.
        list(menus).performItemClick(null, items(menus).indexOf("Free board"), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment articles = fragment(cafe, "com.naver.glink.ARTICLES_FRAGMENT_TAG");
        // Choosing a menu shows the articles fragment, which is looked up by its tag.
        waitFor(() -> items(articles.getView()).size() == 2);
        assertTrue(items(articles.getView()).contains("Looking for a guild - Knight"));
    }

    @Test
    public void newBadgesFollowTheCafeResponse() {
        GlinkActivity cafe = open(true, -1);
        // Waits for the notice badge to appear, then checks that the event and home badges stayed
        // hidden.
        waitFor(() -> tabView(cafe, Tab.Type.NOTICE).findViewById(R.id.new_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabView(cafe, Tab.Type.EVENT).findViewById(R.id.new_icon).getVisibility());
        assertEquals(View.GONE, tabView(cafe, Tab.Type.HOME).findViewById(R.id.new_icon).getVisibility());
    }

    @Test
    public void profileAsksForLoginThenLogsInAgainOnceTheLoginIsRefused() {
        GlinkActivity cafe = open(true, -1);
        tabView(cafe, Tab.Type.PROFILE).performClick();
        // With no login yet, the profile tab opens a dialog and the current tab stays on notice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cafe.getString(R.string.require_login_message), shadowOf(dialog).getMessage().toString());
        assertEquals(Tab.Type.NOTICE, tabs(cafe).getCurrentType());
        // Accepting the dialog runs the login, after which the cafe switches to the profile tab.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tabs(cafe).getCurrentType() == Tab.Type.PROFILE);
        View profile = fragment(cafe, Tab.Type.PROFILE.fragmentTag).getView();
        waitFor(() -> items(profile).size() == 3);
        assertEquals("Knight", items(profile).get(0));

        String firstToken = OAuthLogin.getInstance().getAccessToken(cafe);
        // The server now rejects the first token, so the next profile request gets 401 and the
        // cafe has to log in again.
        server.expire(firstToken);
        // The current log size is kept so that only requests made after this point are counted.
        int logged = server.log.size();
        tabView(cafe, Tab.Type.HOME).performClick();
        // Leaving the profile tab and coming back makes it request the profile again.
        tabView(cafe, Tab.Type.PROFILE).performClick();
        waitFor(() -> profileRequests(logged).size() == 2 && items(profile).size() == 3);
        assertNotEquals(firstToken, OAuthLogin.getInstance().getAccessToken(cafe));
        // The first request used the old token and got 401; the retry used the new token and got
        // 200.
        assertTrue(profileRequests(logged).get(0).endsWith("bearer " + firstToken + " -> 401"));
        assertTrue(profileRequests(logged).get(1).endsWith("bearer " + OAuthLogin.getInstance().getAccessToken(cafe) + " -> 200"));
    }

    private java.util.List<String> profileRequests(int from) {
        java.util.List<String> requests = new java.util.ArrayList<>();
        for (String line : server.logSince(from)) {
            // Only profile GETs are kept; other cafe requests in the same span are skipped.
            if (line.startsWith("GET /glink/v1/profile")) {
                requests.add(line);
            }
        }
        return requests;
    }

    @Test
    public void stopClosesTheCafeBackToTheGame() {
        GlinkActivity cafe = open(false, 50222);
        // stop is called with the game activity, not the cafe, and still finishes the cafe.
        Glink.stop(game);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cafe.isFinishing());
        // Each tab fragment must be absent or no longer added once the cafe is finishing.
        for (String tag : TabsFragment.getFragmentTags()) {
            Fragment fragment = fragment(cafe, tag);
            assertTrue(tag, fragment == null || !fragment.isAdded());
        }
    }

    /**
     * Follows only the first child at each level, returning the first TextView on that path, or ""
     * when the path ends without one.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            return findText(((ViewGroup) view).getChildAt(0));
        }
        return "";
    }
}
