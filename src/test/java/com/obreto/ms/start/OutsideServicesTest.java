/*
 * Drives the game's start through its real activity and push service while System properties
 * choose how Play services, the anti-cheat client and the analytics deferred link answer. Each
 * test sets its properties before calling start, then checks the activity, its dialogs, the save
 * data and static fields of GameView and NetworkWatchdog. The @After hook clears the properties
 * and the sign-in flag so no test sees another's setup. Push tests build the broadcast the
 * platform would deliver, let the main looper run the receiver, then run the started
 * GcmIntentService by hand.
 */
package com.obreto.ms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.google.android.gms.common.ConnectionResult;
import com.igaworks.IgawCommon;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.kr.network.GcmIntentService;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PushSender;
import com.obreto.ms.kr.network.StringTable;
import com.wellbia.xigncode.XigncodeClient;

import gcm.store.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.GameServer;

/**
 * The outside services that the start calls, through the real MainActivity,
 * SelectScreen and GcmIntentService, with the stand-ins of stubs/ and their settings.
 */
public class OutsideServicesTest extends Device {
    /**
     * Property names the tests set to steer the outside services; clearSettings removes each one
     * after every test.
     */
    private static final String[] SETTINGS = { "gms.connection", "gms.availability", "xigncode", "igaw.deferredlink" };

    @After
    public void clearSettings() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        // The signed-in flag is static, so it is reset here too; without this a sign-in from one
        // test would carry into the next.
        ConnectionResult.signedIn = false;
    }

    /** The title screen's first frame sets up the sound and connects Play Games. */
    private void title() {
        GameView.gameState = 10;
        // Two frames run after setting the state so the title's first frame has run before the
        // caller looks for a sign-in request.
        frames(2);
    }

    /**
     * Finds the Play Games sign-in request among the intents started for other apps; null means
     * the start never asked for sign-in, which the error-dialog test relies on.
     */
    private Intent signInScreen() {
        for (Intent intent : otherIntents) {
            if ("com.google.android.gms.SIGN_IN".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void playGamesSignsInThroughTheResolutionReconnectsAndDisconnectsOnStop() {
        // With the resolution setting the connection is not made at once: the title starts the
        // sign-in screen, and only a successful answer connects the client.
        System.setProperty("gms.connection", "resolution");
        start(MainActivity.class);
        // Zeroed before the title because a 1 here is what a cancelled sign-in leaves behind.
        GameView.saveData.statValues[10] = 0;
        title();
        Intent signIn = signInScreen();
        assertNotNull("the sign-in is asked for", signIn);
        assertFalse(view.googleApiClient.isConnected());
        answerActivity(true);
        assertTrue(view.googleApiClient.isConnected());

        ((MainActivity) activity).onConnectionSuspended(1);
        // Running pending work lets the reconnect that follows a suspension finish before the
        // check.
        idle();
        assertTrue("reconnected after a suspension", view.googleApiClient.isConnected());
        // Stopping the first activity must disconnect the client; it is then started and resumed
        // again, leaving the activity running at the end of the test.
        activities.get(0).pause().stop();
        assertFalse("disconnected on stop", view.googleApiClient.isConnected());
        activities.get(0).start().resume();
    }

    @Test
    public void aCancelledSignInIsStoredAndNotAskedAgain() {
        System.setProperty("gms.connection", "resolution");
        start(MainActivity.class);
        GameView.saveData.statValues[10] = 0;
        title();
        // Cancelling the sign-in stores 1 in statValues[10].
        answerActivity(false);
        assertEquals(1, GameView.saveData.statValues[10]);
        // Connecting by hand after the cancel still leaves the client disconnected.
        view.googleApiClient.connect();
        idle();
        assertFalse("nobody signed in", view.googleApiClient.isConnected());
        // The value is zeroed in memory and the save reloaded; getting 1 back proves the cancel
        // was written to the saved game, not only held in memory.
        GameView.saveData.statValues[10] = 0;
        GameView.loadGame();
        assertEquals("kept in the save data", 1, GameView.saveData.statValues[10]);
    }

    @Test
    public void aFailureWithoutResolutionShowsTheErrorDialog() {
        // The error setting makes the connection fail with no resolution, so the title shows a
        // dialog instead of starting a sign-in intent.
        System.setProperty("gms.connection", "error");
        start(MainActivity.class);
        GameView.saveData.statValues[10] = 0;
        title();
        assertNotNull(topDialog());
        // Only the end of the message is compared: a space followed by INTERNAL_ERROR's value.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" " + ConnectionResult.INTERNAL_ERROR));
        assertEquals(null, signInScreen());
    }

    @Test
    public void missingPlayServicesSkipPushRegistrationAndShowTheirErrorDialog() {
        // With Play services unavailable the activity keeps running, push registration is skipped
        // so registrationId stays empty, and the title's dialog ends with SERVICE_MISSING.
        System.setProperty("gms.availability", "unavailable");
        start(MainActivity.class);
        assertFalse(activity.isFinishing());
        GameView.saveData.statValues[10] = 0;
        title();
        assertEquals("", GameView.registrationId);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" " + ConnectionResult.SERVICE_MISSING));
    }

    @Test
    public void playServicesThatCannotBeFixedEndTheActivity() {
        // With the invalid setting the activity is already finishing when start returns.
        System.setProperty("gms.availability", "invalid");
        start(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTokenStoredUnderThisVersionIsUsed() {
        Context app = RuntimeEnvironment.getApplication();
        // A token saved under version 193 is reused with no fetch; the next test shows 193 is the
        // version the start stores after fetching.
        PreferenceStore.getInstance(app).setRegistrationId("stored-token");
        PreferenceStore.getInstance(app).setAppVersion(193);
        start(MainActivity.class);
        assertEquals("stored-token", GameView.registrationId);
    }

    @Test
    public void aTokenOfAnotherVersionIsFetchedAgainAndStored() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance(app).setRegistrationId("stored-token");
        // Version 192 differs from the one the start stores, so a new token is fetched in the
        // background.
        PreferenceStore.getInstance(app).setAppVersion(192);
        start(MainActivity.class);
        // the token task stores the token, then the version
        assertTrue(until(() -> PreferenceStore.getInstance(app).getAppVersion() == 193, 30));
        // The fetched token replaces the stale one both in GameView.registrationId and in the
        // store.
        assertNotEquals("stored-token", GameView.registrationId);
        assertEquals(GameView.registrationId, PreferenceStore.getInstance(app).getRegistrationId());
    }

    /** A push as Play services delivers it: a broadcast that the app's receiver hands on. */
    private void receivePush(int code, String message) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The JSON payload carries the code and message under keys taken from StringTable, sent as
        // one extra beside a second extra set to "1".
        String payload = new org.json.JSONObject().put(StringTable.get("GcmIntentService.3"), code)
                .put(StringTable.get("GcmIntentService.4"), message).toString();
        // The receive action and the app's package category let the app's push receiver pick up
        // the broadcast.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obreto.ms.battle")
                .putExtra(StringTable.get("GcmIntentService.1"), "1").putExtra(StringTable.get("GcmIntentService.2"), payload));
        // Idling the main looper delivers the broadcast; the receiver must then have started
        // GcmIntentService, whose intent is taken from the started-services queue and handled
        // here, as Robolectric does not run it by itself.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    @Test
    public void aPushShowsItsNotificationOrGoesToTheRunningGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app alone (the game not running): the save data's push options allow any hour.
        GameView.uiManager = null;
        // A context and a freshly reset, saved BattleSettings give the service a stored save to
        // read while uiManager is null.
        GameView.appContext = app;
        GameView.saveData = new com.obreto.ms.battle.BattleSettings();
        GameView.saveData.reset();
        GameView.saveGame();
        // Code 100 with no running game ends as one notification whose text is the message.
        receivePush(100, "stamina is full");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("stamina is full", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        // Once MainActivity runs, code 1000 goes to the game instead: pendingActionTime, set to 5
        // beforehand, becomes -1 and the notification count stays at 1.
        start(MainActivity.class);
        GameView.saveData.name = "player";
        NetworkWatchdog.pendingActionTime = 5;
        receivePush(1000, "reset");
        assertEquals("the running game takes the push", -1, NetworkWatchdog.pendingActionTime);
        assertEquals("and shows no notification", 1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aLocalAlarmReachesGcmIntentServiceAtItsTimeAndACancelledOneNever() {
        // Both permissions the permission page asks for are granted ahead, so the start can go on
        // to the terms page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        start(MainActivity.class);
        // Frames run until the publisher's terms page is in front, at most 400, then agree is
        // pressed and 70 more frames let the start move on.
        for (int i = 0; i < 400 && !(foreground() instanceof com.brareno.ui.activity.login.PPPublisherPolicy); i++) {
            frames(1);
        }
        click("agree");
        frames(70);
        // The callbacks are empty because the test waits on PPCore's logged-in state instead.
        GameView.pmPlusUi.loginByGuest(foreground(), new PPCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String response) {
            }
        });
        assertTrue(until(() -> PPCore.getInstance().isLoggedIn(), 30));
        // Alarms at 60 s, 90 s and 30 s with the third cancelled: after 61 s only "one" has fired,
        // after 30 more (91 s) "two" follows, and "three" never appears though its 30 s passed
        // first.
        GameView.pmPlusUi.registerAlarm(1, 60000, "one");
        GameView.pmPlusUi.registerAlarm(2, 90000, "two");
        GameView.pmPlusUi.registerAlarm(3, 30000, "three");
        GameView.pmPlusUi.cancelAlarm(3);
        clock(61);
        assertEquals(Arrays.asList("one"), handedToGcmIntentService());
        clock(30);
        assertEquals(Arrays.asList("one", "two"), handedToGcmIntentService());
    }

    /** The messages of the app's broadcasts that its push receiver handed on to GcmIntentService. */
    private static List<String> handedToGcmIntentService() {
        // Keeps only broadcasts explicitly addressed to GcmIntentService, in the order sent, and
        // returns their "message" extras; broadcasts with no component are skipped.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(GcmIntentService.class.getName()))
                .map(intent -> intent.getStringExtra("message")).collect(Collectors.toList());
    }

    @Test
    public void aPushGoesThroughTheGameServersRelayToTheTokensDevice() throws Exception {
        start(MainActivity.class);
        // Waits for a token so the push has an address.
        assertTrue(until(() -> !GameView.registrationId.isEmpty(), 30));
        GameServer server = GameServer.start();
        // Only log lines after this index count, so entries from earlier in the run cannot satisfy
        // the check.
        int from = server.log.size();
        GameView.saveData.name = "player";
        // Long.MAX_VALUE must be overwritten by the push handling; seeing -1 proves the relayed
        // push reached the game.
        NetworkWatchdog.pendingActionTime = Long.MAX_VALUE;
        PushSender.pushToToken(GameView.registrationId, 1000, "reset", 0);
        assertTrue(until(() -> server.log.subList(from, server.log.size()).toString().contains(GameView.registrationId), 30));
        assertTrue("PushHandler takes the relayed push", until(() -> NetworkWatchdog.pendingActionTime == -1, 30));
    }

    @Test
    public void antiCheatFollowsTheActivityAndAReportedHackEndsTheGameAfterThreeSeconds() {
        // The call record belongs to a shared instance, so calls from earlier tests are cleared
        // first.
        XigncodeClient.getInstance().calls.clear();
        System.setProperty("xigncode", "hack");
        start(MainActivity.class);
        activities.get(0).pause().resume();
        // The first four calls follow the activity: initialize at start, then one call per
        // lifecycle step, including the pause and resume above.
        assertEquals(Arrays.asList("initialize", "onResume", "onPause", "onResume"), XigncodeClient.getInstance().calls.subList(0, 4));
        assertEquals("메모리 해킹 어플리케이션이 발견되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // When the alert shows the activity is not yet finishing; it finishes only after a delay,
        // which until waits out.
        assertFalse(activity.isFinishing());
        assertTrue(until(() -> activity.isFinishing(), 30));
        // Closing the activities must make the client clean up.
        closeActivities();
        assertTrue(XigncodeClient.getInstance().calls.contains("cleanup"));
    }

    @Test
    public void aFailedAntiCheatStartTakesTheSameAlert() {
        // A failed initialisation shows the same alert title as a reported hack.
        System.setProperty("xigncode", "initfail");
        start(MainActivity.class);
        assertEquals("메모리 해킹 어플리케이션이 발견되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void analyticsSessionsFollowTheActivityAndTheDeferredLinkOpens() {
        // The deferred link the analytics service returns; once the terms are agreed the game
        // opens it as an intent for another app.
        System.setProperty("igaw.deferredlink", "battle://event/7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        // The event list is shared, so it is cleared before the start.
        IgawCommon.events.clear();
        start(MainActivity.class);
        activities.get(0).pause().resume();
        // Start plus one pause and resume gives exactly these three session events in order.
        assertEquals(Arrays.asList("startSession", "endSession", "startSession"), IgawCommon.events);
        for (int i = 0; i < 400 && !(foreground() instanceof com.brareno.ui.activity.login.PPPublisherPolicy); i++) {
            frames(1);
        }
        click("agree");
        idle();
        assertTrue(IgawCommon.events.contains("startApplication"));
        // The last intent started for another app carries the deferred link as its data.
        assertEquals("battle://event/7", otherIntents.get(otherIntents.size() - 1).getDataString());

        // the title's Naver login: the platform's first login by Naver is reported
        view.config.onButtonClick(230);
        // The login button's first use is reported as a first-time event, and loginType stays 0
        // afterwards.
        assertTrue(until(() -> IgawCommon.events.contains("firstTimeExperience Game_LOGIN_BY_NAVER"), 30));
        assertEquals(0, GameView.loginType);
    }
}
