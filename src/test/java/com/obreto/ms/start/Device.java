package com.obreto.ms.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.SplashScreen;
import com.obreto.ms.battle.TextRenderer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import stubs.server.PlatformServer;
import stubs.server.PlatformServerStores;
import stubs.server.StandIns;

/**
 * The device's part under Robolectric, and no more: a landscape display, the game view's surface
 * (created, then changed), frames driven to its renderer, touches, the back key, typing, clicks on
 * the foreground activity or dialog, and a report of what the program shows. Base of the game's
 * tests and of the start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class Device {
    static final long FRAME_MS = 16;
    /** A placeholder video "plays" for this long before it completes. */
    static final int VIDEO_FRAMES = 60;

    protected Activity activity;
    protected GameView view;
    protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> zero(method.getReturnType()));
    /** The game's activity first, then the activities it opened on top. */
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents for activities outside the app (a sign-in screen, a link to view), in order. */
    protected final List<Intent> otherIntents = new ArrayList<>();
    private int intentsSeen;
    private Intent answeredIntent;
    private int toastsSeen;
    private int videoFrames;
    private PermissionsRequest answered;

    /** Starts the stand-in servers and the activity, then gives the game view its surface. */
    protected void start(Class<? extends Activity> main) {
        StandIns.startAll();
        installNativeLibraries();
        // A new process: the start path's statics as the class loader first gives them.
        GameView.gameState = 0;
        GameView.storeType = 0;
        GameView.registrationId = "";
        SplashScreen.permissionAsked = false;
        // and the network's: the login chain from its start, no guild or arena season known yet
        com.obreto.ms.kr.network.LoginResponseHandler.instanceCount = 0;
        com.obreto.ms.kr.network.NetworkConstants.reconnecting = false;
        com.obreto.ms.kr.network.CdnDownloader.downloadedBytes = 0;
        GameView.loginState.guildId = 0;
        GameView.networkErrorShown = false;
        com.obreto.ms.battle.BattleInfo.turnTimer = 0;
        GameView.nicknameRegistered = false;
        PlatformServerStores.install();
        // the phone's Google account, as a phone has one (game-play-id login reads it)
        shadowOf(android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("player@example.com", "com.google"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main).setup();
        activities.add(controller);
        activity = controller.get();
        pointPlatformAtStandIn();
        view = GameView.instance;
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        idle();
    }

    /** After the game's initPlatformSdk: the SDK's own DEV settings name the stand-in server. */
    private static void pointPlatformAtStandIn() {
        try {
            GameView.pmPlusUi.setProperties(PlatformServer.start().properties());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sound engine loads its library from the app's lib folder, which this machine lacks: the
     * device links the native stand-in (target/native, on java.library.path) into the game's class
     * loader instead.
     */
    private static void installNativeLibraries() {
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File library = new File(dir, System.mapLibraryName("SDForKakaoSound"));
            if (library.isFile()) {
                System.load(library.getAbsolutePath());
                return;
            }
        }
    }

    @After
    public void closeActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        activities.clear();
    }

    /** n frames, as fast as they run; the device clock moves one frame each. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    private void frame() {
        view.onDrawFrame(gl);
        playVideo();
        idle();
    }

    /** Frames at their real pace, so that threads and servers get their time. */
    protected void seconds(double s) {
        long end = System.currentTimeMillis() + (long) (s * 1000);
        while (System.currentTimeMillis() < end) {
            pace(FRAME_MS);
        }
    }

    /**
     * n frames as a display shows them, at most 90 a real second, a tap's frames included;
     * faster, on a busy machine the seconds of a long run of frames could each hold 100 frames three
     * seconds running, and the game's own speed check (NetworkWatchdog.trackRequests) would stop
     * the game with its error dialog.
     */
    protected void displayFrames(int n) {
        for (int i = 0; i < n; i++) {
            pace(11);
        }
    }

    /** One frame, then the rest of ms real milliseconds. */
    private void pace(long ms) {
        long next = System.currentTimeMillis() + ms;
        frame();
        long rest = next - System.currentTimeMillis();
        if (rest > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Frames at their real pace until done holds, at most s seconds; whether it holds. */
    protected boolean until(java.util.function.BooleanSupplier done, double s) {
        long end = System.currentTimeMillis() + (long) (s * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            seconds(0.05);
        }
        return done.getAsBoolean();
    }

    /**
     * Time passing: the device's clock s seconds on. Android's clock (the main looper's, with what
     * falls due) moves; the game reads the machine's clock (System.currentTimeMillis, which
     * Robolectric leaves to the machine in the game's classes), so the watchdog's last reading of
     * it (GameView.surfaceCreatedTime) goes s seconds back, and its next frame counts them. The
     * alarms that fall due go off as AlarmManager's do (each one's PendingIntent sent, in time
     * order): an RTC alarm, which the app set on the machine's clock, by the clock steps' time since
     * it was set (clockMoved, and its value when the alarm was first seen).
     */
    protected void clock(double s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (s * 1000)));
        GameView.surfaceCreatedTime -= (long) (s * 1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            alarmsSeen.putIfAbsent(alarm, clockMoved);
        }
        clockMoved += (long) (s * 1000);
        java.util.Collections.sort(scheduled);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            boolean due = wall ? alarm.triggerAtTime - System.currentTimeMillis() <= clockMoved - alarmsSeen.get(alarm)
                    : alarm.triggerAtTime <= SystemClock.elapsedRealtime();
            if (due && alarms.getScheduledAlarms().contains(alarm)) {
                alarms.fireAlarm(alarm);
                idle();
            }
        }
    }

    private long clockMoved;
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSeen = new java.util.IdentityHashMap<>();

    /** A button press acts ten frames after the tap (MainScreen.processSelectedAction); a scene change two more. */
    protected static final int PRESS_FRAMES = 12;

    /** Confirms the story panels that a place (or a stage) shows when it is first opened, as the player does. */
    protected void closeStories() {
        for (int i = 0; i < 5 && GameView.instance.rewardPopup.active; i++) {
            tapStoryConfirm();
        }
    }

    /** Taps the story panel's confirm button (291) where the panel draws it, once it has opened. */
    protected void tapStoryConfirm() {
        frames(30);
        com.landetix.graphics.ImageSheet common = GameView.commonImage;
        float x = (1200 - common.frames[32].width) / 2f + 578, y = 338 - common.frames[32].height / 2 + 217;
        tap(x + common.frames[33].width / 2f, y + common.frames[33].height / 2f);
        frames(PRESS_FRAMES);
    }

    /** A tap at (x, y) of the game's 1200 x 720 screen. */
    protected void tap(float x, float y) {
        hold(x, y, 1);
    }

    /** A press at (x, y) held for n frames, then let go. */
    protected void hold(float x, float y, int n) {
        float px = x * view.getWidth() / view.screenWidth;
        float py = y * view.getHeight() / view.screenHeight;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        frames(n);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        frames(1);
    }

    /** A press at (x, y) drawn to (x2, y2) over n frames, a move a frame, then let go there. */
    protected void drag(float x, float y, float x2, float y2, int n) {
        float sx = (float) view.getWidth() / view.screenWidth, sy = (float) view.getHeight() / view.screenHeight;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
        frames(1);
        for (int i = 1; i <= n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, (x + (x2 - x) * i / n) * sx, (y + (y2 - y) * i / n) * sy, 0));
            frames(1);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2 * sx, y2 * sy, 0));
        frames(1);
    }

    /** The back key goes to the top window: a shown dialog, else the foreground activity. */
    protected void back() {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else {
                foreground().dispatchKeyEvent(key);
            }
        }
        frames(1);
    }

    /**
     * Types text into the shown text field (ID=TEXT: into the field with that id, or the first in
     * the view with that id) and presses the keyboard's done key.
     */
    protected void type(String text) {
        EditText field = null;
        Matcher named = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)=(.*)", Pattern.DOTALL).matcher(text);
        int id = named.matches() ? activity.getResources().getIdentifier(named.group(1), "id", activity.getPackageName()) : 0;
        View root = topWindow();
        for (View v : views(root)) {
            if (id != 0 && v.getId() == id && v.isShown()) {
                root = v;
                text = named.group(2);
                break;
            }
        }
        boolean given = id != 0 && root.getId() == id;
        for (View v : views(root)) {
            if (v instanceof EditText && v.isShown() && (field == null || v.hasFocus())) {
                field = (EditText) v;
                if (given) {
                    field.requestFocus();
                    break;
                }
            }
        }
        if (field == null) {
            throw new IllegalStateException("no text field is shown");
        }
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * Clicks the view of the top dialog or foreground activity with this id name or text; ID#N
     * names the Nth shown view with that id. Like a finger's tap, a click on a view that takes no
     * clicks goes to its nearest clickable ancestor, or to the row of a list or grid that holds it.
     */
    protected void click(String idOrText) {
        Matcher nth = Pattern.compile("(.+)#([1-9][0-9]*)").matcher(idOrText);
        int id = activity.getResources().getIdentifier(nth.matches() ? nth.group(1) : idOrText, "id", activity.getPackageName());
        int skip = nth.matches() && id != 0 ? Integer.parseInt(nth.group(2)) - 1 : 0;
        for (View v : views(topWindow())) {
            boolean match = id != 0 && v.getId() == id
                    || v instanceof TextView && idOrText.contentEquals(((TextView) v).getText());
            if (match && v.isShown() && skip-- == 0) {
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int row = list.getPositionForView(v);
                    list.performItemClick(v, row, list.getItemIdAtPosition(row));
                } else {
                    v.performClick();
                }
                idle();
                return;
            }
        }
        for (View v : views(topWindow())) {
            String link = v instanceof WebView && v.isShown() ? webLinks((WebView) v).get(idOrText) : null;
            if (link != null) {
                WebView web = (WebView) v;
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, link)) {
                    web.loadUrl(link);
                }
                idle();
                return;
            }
        }
        throw new IllegalStateException("nothing to click: " + idOrText);
    }

    /** The device's browser: the links (by text and by id) of the page that a web view shows. */
    protected static Map<String, String> webLinks(WebView web) {
        DeviceWebView shadow = (DeviceWebView) org.robolectric.shadow.api.Shadow.extract(web);
        String url = shadow.getLastLoadedUrl();
        if (url == null || !url.startsWith("http") || url.equals(shadow.fetchedUrl)) {
            return shadow.links;
        }
        Map<String, String> links = shadow.links = new LinkedHashMap<>();
        shadow.fetchedUrl = url;
        byte[] post = shadow.postData;
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(url).openConnection();
            if (post != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(post);
            }
            InputStream in = connection.getInputStream();
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher a = Pattern.compile("<a([^>]*)href=\"([^\"]*)\"[^>]*>([^<]*)</a>").matcher(page);
            while (a.find()) {
                String href = a.group(2).contains(":") ? a.group(2) : java.net.URI.create(url).resolve(a.group(2)).toString();
                links.put(a.group(3), href);
                Matcher id = Pattern.compile("id=\"([^\"]*)\"").matcher(a.group(1));
                if (id.find()) {
                    links.put(id.group(1), href);
                }
            }
            in.close();
        } catch (IOException e) {
            // the page did not load: no links
        }
        return links;
    }

    /**
     * The player answers the last outside activity (a sign-in screen) OK or cancelled; the result
     * goes to the foreground activity, which started it. OK at Play services' sign-in signs the
     * device's account in there.
     */
    protected void answerActivity(boolean ok) {
        Intent intent = otherIntents.isEmpty() ? null : otherIntents.get(otherIntents.size() - 1);
        if (intent == null || intent == answeredIntent) {
            throw new IllegalStateException("no outside activity is shown");
        }
        answeredIntent = intent;
        if (ok && com.google.android.gms.common.ConnectionResult.SIGN_IN.equals(intent.getAction())) {
            com.google.android.gms.common.ConnectionResult.signedIn = true;
        }
        shadowOf(foreground()).receiveResult(intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idle();
    }

    /** A push to the app's token, as the push service delivers it (its receive broadcast). */
    protected void push(int code, String message) {
        if (!stubs.server.PushService.push(GameView.registrationId, "1", code, message)) {
            throw new IllegalStateException("the app holds no push token of this device");
        }
        idle();
    }

    /** The system's permission prompt: answers the last request, granting or denying all. */
    protected void answerPermissions(boolean grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("no permission prompt is shown");
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        answered = request;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (grant) {
            // a grant makes the game run initPlatformSdk again
            pointPlatformAtStandIn();
        }
        idle();
    }

    /**
     * The device's network link: offline, every connection goes to a closed port (the stand-ins
     * run in this process, so the link is the connections' proxy); online, straight again.
     */
    protected static void network(boolean online) {
        if (online) {
            java.net.ProxySelector.setDefault(DIRECT);
        } else {
            networkThrough(new java.net.InetSocketAddress("127.0.0.1", 1));
        }
    }

    /** Every connection goes to the proxy at that address. */
    protected static void networkThrough(java.net.SocketAddress proxy) {
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return Arrays.asList(new java.net.Proxy(java.net.Proxy.Type.HTTP, proxy));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, IOException e) {
            }
        });
    }

    private static final java.net.ProxySelector DIRECT = java.net.ProxySelector.getDefault();

    protected Activity foreground() {
        return activities.get(activities.size() - 1).get();
    }

    protected Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs what the UI thread has due, one frame of device time, and the activity changes. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        Activity top = foreground();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(top.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() == null && !String.valueOf(next.getAction()).endsWith("REQUEST_PERMISSIONS")) {
            // no activity of the app: the system's (a sign-in, a link to view); the device keeps it
            otherIntents.add(next);
        } else if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent service = shadowOf(top.getApplication()).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            // the app's service (a received push's GcmIntentService) handles its intent
            try {
                Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.IntentService.class), service).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (activities.size() > 1 && foreground().isFinishing()) {
            ActivityController<? extends Activity> done = activities.remove(activities.size() - 1);
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            shadowOf(foreground()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
        }
    }

    /** The device plays the intro placeholder for a second, then reports its end. */
    private void playVideo() {
        VideoView video = (VideoView) activity.findViewById(com.obreto.ms.battle.R.id.videoView1);
        ShadowVideoView shadow = video == null ? null : shadowOf(video);
        if (shadow != null && shadow.getCurrentVideoState() == ShadowVideoView.START
                && ++videoFrames >= VIDEO_FRAMES && shadow.getOnCompletionListener() != null) {
            videoFrames = 0;
            video.stopPlayback();
            shadow.getOnCompletionListener().onCompletion(null);
        }
    }

    /** What the program shows now, as far as its own state tells it. */
    protected String report() {
        StringBuilder out = new StringBuilder();
        out.append("gameState=").append(GameView.gameState).append(" screen=").append(screenName()).append('\n');
        List<String> texts = drawnTexts();
        if (!texts.isEmpty()) {
            out.append("texts drawn: ").append(texts).append('\n');
        }
        VideoView video = (VideoView) activity.findViewById(com.obreto.ms.battle.R.id.videoView1);
        if (video != null && video.isPlaying()) {
            out.append("video: playing ").append(shadowOf(video).getVideoURIString()).append('\n');
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("dialog: ").append(visibleTexts(dialog.getWindow().getDecorView())).append('\n');
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            out.append("permission prompt: ").append(Arrays.toString(request.requestedPermissions)).append('\n');
        }
        Activity top = foreground();
        out.append("activity: ").append(top.getClass().getName()).append(top.isFinishing() ? " (finishing)" : "");
        List<String> shown = visibleTexts(top.getWindow().getDecorView());
        out.append(shown.isEmpty() ? "" : " " + shown).append('\n');
        for (View v : views(topWindow())) {
            if (v instanceof WebView && v.isShown()) {
                out.append("web page: ").append(shadowOf((WebView) v).getLastLoadedUrl())
                        .append(" links ").append(webLinks((WebView) v).keySet()).append('\n');
            }
        }
        for (; intentsSeen < otherIntents.size(); intentsSeen++) {
            Intent intent = otherIntents.get(intentsSeen);
            out.append("system activity: ").append(intent.getAction()).append(intent.getData() == null ? "" : " " + intent.getData()).append('\n');
        }
        for (String answer : StandIns.newRequests()) {
            out.append("answered: ").append(answer).append('\n');
        }
        return out.toString();
    }

    /** The object that runs the current game state, found by the field that holds it. */
    protected Object screen() {
        String field;
        switch (GameView.gameState) {
        case 0:
            field = "splash";
            break;
        case 10:
            field = "config";
            break;
        case 20:
            field = "uiManager";
            break;
        case 30:
            field = "battleScene";
            break;
        case 40:
            field = "battleInfo";
            break;
        default:
            field = "mode" + GameView.gameState + "Scene";
            break;
        }
        return read(view, field);
    }

    private String screenName() {
        Object screen = screen();
        return screen == null ? "-" : screen.getClass().getSimpleName();
    }

    /** The lines that the game's TextRenderer drew since its last markAllActive. */
    protected List<String> drawnTexts() {
        List<String> texts = new ArrayList<>();
        TextRenderer drawer = GameView.sceneDrawer;
        for (int i = 0; drawer != null && i < drawer.activeCount; i++) {
            Object tag = read(drawer.entries[i], "tag");
            if (!drawer.activeFlags[i] && tag != null && !texts.contains(tag.toString())) {
                texts.add(tag.toString());
            }
        }
        return texts;
    }

    /** The texts of the shown views, and the descriptions of shown views that show no text (an icon). */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            } else if (v.isShown() && v.getContentDescription() != null && v.getContentDescription().length() > 0) {
                texts.add(v.getContentDescription().toString());
            }
        }
        return texts;
    }

    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : foreground().getWindow().getDecorView();
    }

    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }

    /** A field of the game by name, whether or not its part has declared it yet (null if not). */
    static Object read(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Object zero(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == void.class || !type.isPrimitive()) {
            return null;
        }
        return type == float.class ? (Object) 0f : type == long.class ? (Object) 0L : (Object) 0;
    }

    static AlertDialog latestAlert() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }
}
