package com.obreto.ms.battle;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brareno.ui.PP;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * The central class: the game view, its renderer, and the state that the whole game shares.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // ==== start ====
    // Design space that every screen draws and hit-tests in; touches are scaled into it.
    public int screenWidth = 1200;
    public int screenHeight = 720;

    public static GameView instance;
    public static Context appContext;
    public static Activity activityRef;
    public static MainActivity mainActivity;

    // Top-level mode: 0 splash, 10 title, 20 menus, 30 stage battle, 40 PvP, 60/70/80 other battles.
    public static int gameState;
    // 0 Korean, 1 English.
    public static int language;
    public static boolean pendingBackKey;
    public static boolean paused;
    public static boolean inGameFlag;
    public static BattleSettings saveData;

    // Game clock in ms: the server's time from the login, advanced by the network watchdog.
    public static long nowMillis;
    public static long surfaceCreatedTime;
    private long clockStartTime;

    // Event and battle times from the server (ms), and the day counters that follow the clock.
    public static long startTime;
    public static long installTime;
    public static long bannerStartTime;
    public static long bonusEnd;
    public static long battleStartTime;
    public static long warStartTime;
    public static long lastSyncTime;
    public static long nextExpireTime;
    // Days since the install (0, 1, 2 are the first days' rewards) and the day of the week.
    public static int loadingSpeed;
    public int weekdayIndex;
    public static boolean isResumed;

    // 0 no intro, 1 playing, 2 done.
    public int introPhase;
    VideoView introVideo;
    FrameLayout introFrame;

    // Text input overlay: field 0 nickname, 1 friend name, 2 account closing / guild description,
    // 3 coupon, 4 notice, 5 guild chat. textInputState is 2 once a field's text was submitted.
    public static final int EDIT_TEXT_COUNT = 6;
    public EditText[] editTexts = new EditText[EDIT_TEXT_COUNT];
    public static String[] editTextValues = { "", "", "", "", "", "" };
    public static int textInputState;
    public static boolean nicknameRegistered;

    // Day-of-month marks of the daily popups (0-9) and the set-item popups (10-27).
    public static byte[] popupOptionBytes = new byte[28];
    public static int backgroundFightInfo;
    public static int lastBackgroundFightInfo;

    // Platform and login values that the start path sets or reads.
    public static PP pmPlusUi;
    public LoginCallback pPCallback = new LoginCallback(this);
    public GoogleApiClient googleApiClient;
    public static String registrationId = "";
    // Market: 0 Google Play, 1 ONE store.
    public static int storeType;
    public static int platformState;
    public static int publisherType;
    public static int connectState;
    public static int loginType;
    public static int resultCode;
    public static boolean viewCloseRequested;
    // Server check text and minutes left before a closed account is deleted, for their dialogs.
    public static String serverMessage = "";
    public static int remainingTime;

    public static int loadStep;
    // The title's loading bar runs from step 0 to loadStepCount - 1.
    public static int loadStepCount = 2;

    SplashScreen splash;
    public static MessageDialog uiManager;
    public static TextRenderer sceneDrawer;
    public final GameView buttonListener = this;
    public SelectScreen config;
    private int shownState = -1;
    private final ArrayList<TouchEvent> touchQueue = new ArrayList<TouchEvent>();
    private float lastTouchX, lastTouchY;

    public GameView(Context context, Activity activity, Activity main, int width, int height) {
        super(context);
        instance = app = this;
        appContext = context;
        activityRef = activity;
        if (main instanceof MainActivity) {
            mainActivity = (MainActivity) main;
        }
        setRenderer(this);
        setFocusable(true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreatedTime = System.currentTimeMillis();
        if (splash == null) {
            clockStartTime = surfaceCreatedTime;
            sceneDrawer = new TextRenderer(this);
            // The menus reach the stage battle's turn and the chapter cartoon when they are made.
            battleScene = scene = stageSelect = context = new Screen(this);
            cartoonScene = chapterBanner = storyPlayer = new CartoonScene(this);
            uiManager = new MessageDialog(this);
            shareScreens();
            createBattleScenes();
            splash = new SplashScreen(this);
            // The title exists from the start: the platform login that the splash starts reports
            // its result to the title's progress (LoginCallback).
            this.config = new SelectScreen(this);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderer.onSurfaceChanged(width, height);
    }

    /**
     * One frame: the back key is handed to the quit dialog, queued touches go to the current
     * screen, then the screen of the current game state updates and draws.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // the infinite battle's play time, which its end panel (BattleScene.paused) stops
        if (!BattleScene.paused)
            clock.ticks = (int) ((System.currentTimeMillis() - clockStartTime) / 1000);
        // The watchdog advances the game clock from surfaceCreatedTime (its last tick), keeps the
        // session alive and counts the frames of each second (speed-hack check).
        if (networkTimer != null) {
            networkTimer.tick();
        }
        if (pendingBackKey) {
            pendingBackKey = false;
            // In the menus the back key leaves the open screen; on the lobby and elsewhere it asks
            // whether to quit.
            if (gameState == 20 && MessageDialog.currentScene != 0) {
                uiManager.onBackKey();
            } else {
                activityRef.runOnUiThread(new QuitDialogRunnable(this));
            }
        }
        TouchEvent[] touches;
        synchronized (touchQueue) {
            touches = touchQueue.toArray(new TouchEvent[0]);
            touchQueue.clear();
        }
        for (TouchEvent event : touches) {
            switch (gameState) {
            case 10:
                config.onTouch(event);
                break;
            case 20:
                uiManager.onTouch(event);
                break;
            case 0:
                splash.onTouch(event);
                break;
            default:
                battleTouch(event);
                break;
            }
        }
        // A state entered now (the title's tap to start) is set up before it updates and draws.
        if (shownState != gameState) {
            shownState = gameState;
            enterState();
        }
        // Text lines that no screen draws in this frame leave the text cache afterwards.
        sceneDrawer.markAllActive();
        if (gameState != 20) {
            uiManager.buttons.updatePressed();
        }
        switch (gameState) {
        case 10:
            config.render();
            uiManager.updateMessages();
            uiManager.drawMessages();
            break;
        case 20:
            uiManager.update();
            uiManager.draw();
            break;
        case 0:
            splash.update();
            break;
        default:
            battleFrame();
            break;
        }
        sceneDrawer.removeInactive();
        com.landetix.sound.Sound.Loop();
    }

    /**
     * A button pressed outside the menus reaches the screen of the game state once its press has
     * played (MainScreen.updatePressed).
     */
    public void handleButton(int id) {
        switch (gameState) {
        case 0:
            splash.handleEvent(id);
            break;
        case 10:
            config.onButtonClick(id);
            break;
        default:
            battleButton(id);
            break;
        }
    }

    /** Back to the menus (game state 20), which switch to scene n (MainScreen.applyPendingState). */
    public void showScreen(int scene) {
        gameState = 20;
        uiManager.buttons.nextState = scene;
    }

    /** Creates the screen of a game state that was just entered. */
    private void enterState() {
        switch (gameState) {
        case 10:
            if (config == null) {
                config = new SelectScreen(this);
            }
            break;
        case 20:
            uiManager.open();
            break;
        }
    }

    /**
     * Turns a touch on the view into a TouchEvent in design coordinates (state 0 down, 1 up,
     * 2 move; layer is the pointer id); the GL thread hands it to the current screen on the next
     * frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        TouchEvent event = new TouchEvent();
        int index = e.getActionIndex();
        event.posX = e.getX(index) * screenWidth / getWidth();
        event.posY = e.getY(index) * screenHeight / getHeight();
        event.state = e.getActionMasked();
        event.finished = event.state == MotionEvent.ACTION_UP;
        event.layer = e.getPointerId(index);
        // velX/velY hold the previous position, so that screens can measure a drag.
        event.velX = event.state == MotionEvent.ACTION_DOWN ? event.posX : lastTouchX;
        event.velY = event.state == MotionEvent.ACTION_DOWN ? event.posY : lastTouchY;
        lastTouchX = event.posX;
        lastTouchY = event.posY;
        synchronized (touchQueue) {
            touchQueue.add(event);
        }
        return true;
    }

    /** Drops the touches queued while a screen was loading. */
    public void updateTouches() {
        synchronized (touchQueue) {
            touchQueue.clear();
        }
    }

    /** The network error dialog (300) shows, until its RETRY. */
    public static boolean networkErrorShown;

    /**
     * Opens the dialog that a request code stands for, on the UI thread: 300 network stall, 400
     * account being closed, 700 connection too old, 1000 server check, 1100 the master DB entry
     * (MasterDbParser: its minimum version is above this build's; no update dialog exists, and the
     * DB dialog is the one no other code opens), 1200 and 10000 game errors.
     */
    public static void requestScene(int code) {
        Runnable dialog = null;
        switch (code) {
        case 300:
            // One network error dialog, whose RETRY (NetClient.reconnect) resumes every queue and
            // the download: the queues and the download that stall while it shows open no other.
            if (!networkErrorShown) {
                networkErrorShown = true;
                dialog = new NetworkErrorDialogTask(instance);
            }
            break;
        case 400:
            dialog = new AccountDialogTask(instance);
            break;
        case 700:
            dialog = new ConnectionErrorDialogRunnable(instance);
            break;
        case 1000:
            dialog = new ServerCheckDialogTask(instance);
            break;
        case 1100:
            dialog = new DbErrorDialogRunnable(instance);
            break;
        case 1200:
        case 10000:
            dialog = new GameErrorDialogRunnable(instance);
            break;
        }
        if (dialog != null) {
            activityRef.runOnUiThread(dialog);
        }
    }

    /** The battles' integrity checks report a failure the same way. */
    public static void reportHack(int code) {
        requestScene(code);
    }

    public static void vibrate(long ms) {
        ((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    public static void endSession() {
        saveGame();
        activityRef.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void pauseGame() {
        paused = true;
        onPause();
    }

    public void resumeGame() {
        onResume();
        paused = false;
    }

    /** The ONE store build asks before leaving only outside a running battle. */
    public boolean isReadyToLeave() {
        return gameState <= 20;
    }

    /** Called by the title screen when the player taps to start: the menus take over. */
    public static void startGame() {
        saveGame();
    }

    public void initGameObjects() {
        new GameDataLoader(this);
        shareTables();
        loadSharedSheets();
        loadStep = 0;
    }

    /** One loading step a frame; true once the last step is done. */
    public boolean advanceLoading() {
        if (loadStep < loadStepCount - 1) {
            loadStep++;
        }
        return loadStep == loadStepCount - 1;
    }

    /** The intro video is kept hidden until it is played once after the splash. */
    public void setIntroVideo(VideoView video, FrameLayout frame) {
        introVideo = video;
        introFrame = frame;
        introVideo.setOnCompletionListener(new VideoCompletionListener(this));
        introVideo.setVisibility(View.INVISIBLE);
    }

    public void playIntroVideo() {
        if (introVideo == null) {
            return;
        }
        introPhase = 1;
        activityRef.runOnUiThread(() -> {
            introVideo.setVisibility(View.VISIBLE);
            introVideo.start();
        });
    }

    /** After the intro has played it is removed and marked as seen in the save data. */
    public void releaseIntroVideo() {
        introPhase = 2;
        introVideo.stopPlayback();
        introVideo.setVisibility(View.GONE);
        introVideo = null;
        saveData.statValues[0] = 1;
        saveGame();
    }

    /**
     * Shows (mode 0: a hidden field takes its stored value, a shown one keeps what is typed),
     * hides (mode 1), submits (mode 2) or empties (mode 3, as the friends' list refresh 290 does
     * before its search with no name) text field index over the game view. A submit, or the
     * keyboard's done key, copies the text to editTextValues and sets textInputState to 2.
     */
    public void setEditTextState(final int index, final int mode) {
        activityRef.runOnUiThread(() -> {
            EditText field = editTexts[index];
            if (field == null) {
                field = new EditText(getContext());
                field.setSingleLine(true);
                field.setImeOptions(EditorInfo.IME_ACTION_DONE);
                if (index == 0 || index == 3) {
                    field.setFilters(new InputFilter[] { new AlphanumericInputFilter(this) });
                }
                if (index == 2) {
                    field.addTextChangedListener(new NameTextWatcher(this));
                }
                field.setOnEditorActionListener((v, actionId, e) -> {
                    setEditTextState(index, 2);
                    return true;
                });
                field.setVisibility(View.GONE);
                ((ViewGroup) getParent()).addView(field, new FrameLayout.LayoutParams(
                        getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                editTexts[index] = field;
            }
            InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (mode) {
            case 0:
                if (field.getVisibility() != View.VISIBLE) {
                    field.setText(editTextValues[index]);
                }
                field.setVisibility(View.VISIBLE);
                field.requestFocus();
                break;
            case 1:
                field.setVisibility(View.GONE);
                input.hideSoftInputFromWindow(getWindowToken(), 0);
                break;
            case 2:
                editTextValues[index] = field.getText().toString();
                textInputState = 2;
                break;
            case 3:
                editTextValues[index] = "";
                field.setText("");
                break;
            }
        });
    }

    /** Every text field is made, hidden, once the game view is in its frame. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < EDIT_TEXT_COUNT; i++) {
            setEditTextState(i, 1);
        }
    }

    public void sendActionMessage(int index, int mode) {
        setEditTextState(index, mode);
    }

    public void sendGuildAction(int index, int mode) {
        setEditTextState(index, mode);
    }

    public void setEditMode(int index, int mode) {
        setEditTextState(index, mode);
    }

    /** The save data's option values (12 ints) in the app's private files. */
    public static void loadGame() {
        try {
            FileInputStream in = appContext.openFileInput(SAVE_FILE);
            byte[] data = new byte[BattleSettings.getStatDataSize()];
            if (in.read(data) == data.length) {
                BattleSettings.readStatValues(data, saveData);
            }
            in.close();
            in = appContext.openFileInput(POPUP_FILE);
            in.read(popupOptionBytes);
            in.close();
        } catch (IOException e) {
        }
    }

    public static void saveGame() {
        try {
            byte[] data = new byte[BattleSettings.getStatDataSize()];
            BattleSettings.writeStatValues(data, saveData);
            FileOutputStream out = appContext.openFileOutput(SAVE_FILE, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    public static void savePopupOption() {
        try {
            FileOutputStream out = appContext.openFileOutput(POPUP_FILE, Context.MODE_PRIVATE);
            out.write(popupOptionBytes);
            out.close();
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    public static void saveOptions() {
        savePopupOption();
    }

    // The push service reads its options (statValues[4] and [5], at bytes 16 and 20) from this file.
    static final String SAVE_FILE = com.obreto.ms.kr.network.StringTable.get("GcmIntentService.5");
    static final String POPUP_FILE = "popup.dat";

    /** Whether a fight ran in the background for this user (1) or not (0), kept in preferences. */
    public static int loadBackgroundFightInfo(Context context, long userId) {
        return context.getSharedPreferences("background_fight", Context.MODE_PRIVATE).getInt(String.valueOf(userId), 0);
    }

    public static void saveBackgroundFightInfo(Context context, long userId, int info) {
        context.getSharedPreferences("background_fight", Context.MODE_PRIVATE).edit().putInt(String.valueOf(userId), info).apply();
    }

    // ==== engine ====
    /** The engine's renderer; the view hands it the surface size (SpriteRenderer.onSurfaceChanged). */
    public static com.landetix.graphics.SpriteRenderer renderer = new com.landetix.graphics.SpriteRenderer();
    /** Set by the "$v" text markup. */
    public static int textSizeCode;
    // Runs with the view's construction: the loader reads the app's files through its context,
    // and the sound engine starts (it loads its native libraries from the app's lib folder).
    {
        com.landetix.graphics.ResourceLoader.context = getContext();
        new com.landetix.sound.Sound(getContext());
    }
    /** Background music tracks 0..7 of setBackgroundMusic, raw resources. */
    static final int[] MUSIC = { R.raw.bgm0, R.raw.bgm1, R.raw.bgm2, R.raw.bgm3, R.raw.bgm4, R.raw.bgm5, R.raw.bgm6, R.raw.bgm7 };

    // Loads by file name from the private files that the CDN download fills. They run at once, on
    // the thread that asks (the GL thread during a frame), so the asset is ready when the call returns.
    public static void queueImageTextEvent(com.landetix.graphics.ImageSheet s, String name) { com.landetix.graphics.ResourceLoader.load(s, name); }
    public static void queueImageTextEvent(com.landetix.graphics.SpriteList a, String name) { com.landetix.graphics.ResourceLoader.load(a, name); }
    public static void queueDrawTextEvent(com.landetix.graphics.SpriteList a, String name) { com.landetix.graphics.ResourceLoader.load(a, name); }
    public static void load(com.landetix.graphics.ImageSheet s, String name) { com.landetix.graphics.ResourceLoader.load(s, name); }
    public static void load(com.landetix.graphics.SpriteList a, String name) { com.landetix.graphics.ResourceLoader.load(a, name); }
    public static void loadAsset(com.landetix.graphics.ImageSheet s, String name) { load(s, name); }
    public static void loadAsset(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadImage(com.landetix.graphics.ImageSheet s, String name) { load(s, name); }
    public static void loadImageSet(com.landetix.graphics.ImageSheet s, String name) { load(s, name); }
    public static void loadSheet(com.landetix.graphics.ImageSheet s, String name) { load(s, name); }
    public static void loadSheet(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadSpritePack(com.landetix.graphics.ImageSheet s, String name) { load(s, name); }
    public static void loadSprite(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadSprites(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadSpriteList(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadAnimation(com.landetix.graphics.SpriteList a, String name) { load(a, name); }
    public static void loadRawImage(com.landetix.graphics.ImageSheet s, int rawId) { com.landetix.graphics.ResourceLoader.load(s, rawId); }

    /** Loads the effect sound name + ".ogg" from the private files into slot id. */
    public static void queueSoundEvent(String name, int id) { com.landetix.sound.Sound.LoadEffSnd_By_CDN(id, name); }
    /** Plays a raw resource as the background music. */
    public static void playBgm(int rawId) { com.landetix.sound.Sound.LoadBackSnd(rawId); }
    public static void queueDelayEvent(int rawId) { playBgm(rawId); }
    /** Plays background music track index; the sound library repeats the background music itself. */
    public static void setBackgroundMusic(int index, boolean loop) { playBgm(MUSIC[index]); }
    public static void playBgm(int index, boolean loop) { setBackgroundMusic(index, loop); }
    public static void loadSounds(int index, boolean loop) { setBackgroundMusic(index, loop); }

    // ==== network ====
    // The network: the request queues with their threads (NetworkFacade), the CDN download that the
    // title screen runs, and the watchdog that advances the game clock. startNetwork builds them.
    public com.obreto.ms.kr.network.NetworkFacade network;
    public com.obreto.ms.kr.network.MessageSender messageSender;
    public static com.obreto.ms.kr.network.NetClient netClient;
    public com.obreto.ms.kr.network.CdnDownloader networkHelper;
    public com.obreto.ms.kr.network.NetworkWatchdog networkTimer;
    public static int networkState;

    public void startNetwork() {
        if (network == null) {
            network = new com.obreto.ms.kr.network.NetworkFacade(this);
            messageSender = network.messageSender();
            netClient = com.obreto.ms.kr.network.NetworkFacade.session;
            networkTimer = new com.obreto.ms.kr.network.NetworkWatchdog(this);
        }
        networkHelper = new com.obreto.ms.kr.network.CdnDownloader(appContext);
    }

    /**
     * The image sheets that every screen shares. The code names no file for them, so each is read
     * from the download under its field's name: NAME.ida, and row i of a row array NAMEii.ida
     * (16 rows). initGameObjects loads them once the download is done.
     */
    public static void loadSharedSheets() {
        String[] names = { "commonImage", "avataImage", "iconSprites", "uiAtlas", "buffIconImage", "profileImages",
                "effectImage", "nameSheet", "portraitImages", "portraitSprites" };
        com.landetix.graphics.ImageSheet[] sheets = { commonImage, avataImage, iconSprites, uiAtlas, buffIconImage,
                profileImages, effectImage, nameSheet, portraitImages, portraitSprites };
        for (int i = 0; i < names.length; i++) {
            load(sheets[i], names[i] + ".ida");
        }
        runeIconImages = loadRows("runeIconImages");
        heroImages = loadRows("heroImages");
        unitAtlases = loadRows("unitAtlases");
        itemImages = loadRows("itemImages");
        unitSheets = loadRows("unitSheets");
        unitIcons = loadRows("unitIcons");
    }

    private static com.landetix.graphics.ImageSheet[] loadRows(String name) {
        com.landetix.graphics.ImageSheet[] rows = new com.landetix.graphics.ImageSheet[16];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new com.landetix.graphics.ImageSheet();
            load(rows[i], String.format("%s%02d.ida", name, i));
        }
        return rows;
    }

    // Sent with the login (device) and the nickname (session token).
    public static String deviceCode = "";
    public static String sessionToken = "";
    public static String pendingChat = "";
    // Versions from the master DB entry of this platform (type 0); 193 is this build.
    public static int serverVersion;
    public static int minVersion;
    public static int hostMode;
    // Server clock and deadlines from the login, ping and mail replies (ms).
    public static long serverTime;
    public static long startTimeMs;
    public static long maxPendingId;
    public static long earliestExpire;
    public static long scheduledTaskTime;
    public static long timerDeadline;
    public static int timerActive;
    public static long[] timeLimits = new long[3];
    public static long[] timeLimitsB = new long[3];
    public static int timeLimitFlag;
    public static int timeLimitCount;
    public static int serverState;
    public static String xigncodeCookie = "";
    public static boolean serverInfoReceived;
    public static boolean serverInfoPending;
    // Master setting 1015/1020.
    public static byte[] keyBytes1;
    public static byte[] keyBytes2;
    public static byte[] keyBytes3;
    public static byte[] keyBytes4;
    public static byte[] keyBytes5;
    public static int keyIndex;
    // The in-app purchase being finished.
    public static String transactionId = "";
    public static String payId = "";
    // Arguments of the follow-up info requests (PacketSender.sendSelect).
    public static int selectCode;
    public static int pendingStatus;
    public static int pendingCode;
    public static int pendingSelect;
    public static int sessionId;

    // Master tables of the type 1 reply.
    public static com.obreto.ms.kr.ui.TextSlotTable[] textSlotsA;
    public static com.obreto.ms.kr.ui.TextSlotTable[] textSlotsB;
    public static com.obreto.ms.kr.ui.TextSlotTable[] textSlotsC;
    public static com.obreto.ms.kr.ui.TextSlotTable[] textSlotsD;
    public static int[] slotIndexes;
    public static com.obreto.ms.kr.network.MasterDbParser.SlotName[][] slotGrid;
    public static BattleUnit[] battleUnits;

    // Tables of the downloaded data files (GameDataLoader).
    public static MapEntry[] mapEntries;
    public static int mapEntryCount;
    public static StageRecord[] soldierInfos;
    public static int stateArg;
    public static int[] soldierSlotCounts;
    public static int[][][] soldierSlots;
    public static StageRecord[] towerSoldierInfos;
    public static int towerSoldierCount;
    public static int[] towerSoldierSlotCounts;
    public static int[][][] towerSoldierSlots;
    public static StageRecord[][] enemyInfos;
    public static int enemyCount;
    public static int enemyWidth;
    public static int[][] enemySlotCounts;
    public static int[][][][] enemySlots;
    public static StageRecord[][] enemyTableInfos;
    public static int enemyTableCount;
    public static int enemyTableWidth;
    public static int[][] enemyTableSlotCounts;
    public static int[][][][] enemyTableSlots;
    public static StageRecord[] enemyGroups;
    public static int enemyGroupCount;
    public static int[] enemyGroupSlotCounts;
    public static int[][][] enemyGroupSlots;
    public static StageRecord[][] heroInfos;
    public static int heroCount;
    public static int heroWidth;
    public static int[][] heroSlotCounts;
    public static int[][][][] heroSlots;
    public static int[][] heroLevelCounts;
    public static int[][][][] heroLevelSlots;
    public static com.obreto.ms.kr.ui.GuildCounters[] guildCounters;
    public static StageRecord[] catInfos;
    public static int catCount;
    public static int[] catSlotCounts;
    public static int[][][] catSlots;
    public static StageRecord[] raidCatInfos;
    public static int raidCatCount;
    public static int[] raidCatSlotCounts;
    public static int[][][] raidCatSlots;
    public static com.obreto.ms.kr.battle.JudgeTally[] mapObjects;
    public static int mapObjectCount;
    public static com.obreto.ms.kr.battle.JudgeTally[] townMapObjects;
    public static int townMapCount;
    public static com.obreto.ms.kr.battle.JudgeTally iconMap;
    public static com.obreto.ms.kr.battle.JudgeTally tutorialMap;
    public static com.obreto.ms.kr.battle6.TowerStage[] towerStages;
    public static PetSlotInfo[] pets;
    public static int petCount;
    public static com.obreto.ms.kr.ui.Record[] talkTutorial;
    public static com.obreto.ms.kr.ui.Record[] talkQuests;
    public static com.obreto.ms.kr.ui.Record[] talkSecrets;
    public static com.obreto.ms.kr.ui.SlotGroup[] npcGroups;
    public static int npcGroupCount;
    public static com.obreto.ms.kr.ui.ResourceSet[] popupSets;
    public static com.obreto.ms.kr.ui.ResourceSet[] setItemSets;


    // ==== save data and tables ====
    // The chapters' sub-missions (StageText, the world map's quest cells), allocated with the
    // save data's 22 chapters; the data has no table that fills them, so each has no quest yet.
    public static TableRecords.ChapterQuests[] chapterQuests = TableRecords.fill(new TableRecords.ChapterQuests[22],
            TableRecords.ChapterQuests::new);
    // The captains' stat curves (UpgradeCurve) that the title shows as the leaders' stats.
    public static TableRecords.CaptainStats[] unitData = TableRecords.fill(new TableRecords.CaptainStats[2],
            TableRecords.CaptainStats::new), leaderStats = unitData;
    // The episodes of the episode list (menu scene 20), one a chapter, which the episode battle
    // (BattleStage.currentSlot) plays: the master data's story table (MasterDbParser sets them
    // with battleUnits); the login flags the cleared ones (flaggedItems).
    public static BattleUnit[] storyInfo, chapters, stageDefs, stageFlags, flaggedItems;
    // The opponent's save data in the battles against another player.
    public static BattleSettings rivalPlayer = new BattleSettings();
    public BattleSettings opponent = rivalPlayer;
    // The login reply's character slots, dialog steps and the PvP card slots.
    public static TableRecords.CharacterSlot[] characterSlots = TableRecords.fill(new TableRecords.CharacterSlot[10],
            TableRecords.CharacterSlot::new);
    public static TableRecords.DialogStep[] dialogSteps = TableRecords.fill(new TableRecords.DialogStep[20],
            TableRecords.DialogStep::new);
    public static TableRecords.CardState[] cardStates = TableRecords.fill(new TableRecords.CardState[6],
            TableRecords.CardState::new);
    public static TableRecords.SlotDef[][] slotDefs = new TableRecords.SlotDef[3][];
    static {
        for (int i = 0; i < slotDefs.length; i++) {
            slotDefs[i] = TableRecords.fill(new TableRecords.SlotDef[11], TableRecords.SlotDef::new);
        }
        // The progress tables (level and count per entry) that the login, ping and tower replies
        // write by entry index.
        com.obreto.ms.kr.ui.TextSlotTable[][] progress = new com.obreto.ms.kr.ui.TextSlotTable[13][];
        for (int i = 0; i < progress.length; i++) {
            progress[i] = TableRecords.fill(new com.obreto.ms.kr.ui.TextSlotTable[50],
                    com.obreto.ms.kr.ui.TextSlotTable::new);
        }
        // The missions (FriendResponseHandler) are the progress table that the game, guild and
        // friend replies update by one-based id.
        unitSlots = missions = progress[0];
        reserveSlots = progress[1];
        slotEntries = progress[2];
        rewardSlots = progress[3];
        towerSlots = progress[4];
        skillSlots = progress[5];
        runeSlots = progress[6];
        equipSlots = progress[7];
        chapterSlots = progress[8];
        dailyCounters = progress[9];
        weeklyCounters = progress[10];
        counters = progress[11];
        goals = progress[12];
    }
    // The player's guild tasks (HealthMenu) and the guild ranking rows (WarView).
    public java.util.ArrayList<com.obreto.ms.kr.ui.GuildStat> friendList = new java.util.ArrayList<com.obreto.ms.kr.ui.GuildStat>();
    public java.util.ArrayList<Hero> guildList = new java.util.ArrayList<Hero>();
    // The result of the running battle's finish reply, and the achievements.
    public TableRecords.BattleResult battleResult = new TableRecords.BattleResult();
    public TableRecords.AchievementTracker achievements = new TableRecords.AchievementTracker(),
            achievementTracker = achievements;
    // The lobby's own panel (MenuPanel), which the screens also open their numbered questions on
    // (dialogs; the gem upgrade's answer, type 46, reaches it as dialogRenderer); the optional panels
    // the menu frame tells about presses when they are set (nothing sets them).
    public com.obreto.ms.kr.ui.MenuPanel hud = new com.obreto.ms.kr.ui.MenuPanel(), dialogs = hud, dialogRenderer = hud;
    public com.obreto.ms.kr.ui.MenuPanel netListener, listPanel, fadeLayer, messageBox, menuRoot, menuTop, statusBar;
    // The popup over the battles and the menus (the UI manager's PopupScreen), under the names the
    // battles and the replies use; the tutorial that story and menu events advance; the menu
    // frame's press queue that the battles and the formation post button ids to; the stage battle
    // that the world map starts; the scenes the replies reach; the war battle's item loadout.
    // The tower screen and its battle open their popups (140-143) by eventBus and eventQueue.
    public com.obreto.ms.kr.ui.PopupScreen overlay, popupLayer, menu, eventBus, eventQueue;
    public com.obreto.ms.kr.ui.TutorialController events;
    public com.obreto.ms.kr.ui.MainScreen actionQueue, sceneManager;
    public Screen stageSelect, context;
    public CartoonScene chapterBanner, storyPlayer;
    public BattleInfo battleLayer, battleInfo;
    public BattleField battleStats;
    public BattleStage sceneExit;
    /** The episode battle, whose win the answer to its result (type 161) starts (playSound). */
    public BattleStage soundPlayer;
    public com.obreto.ms.kr.ui.WarView battleView;
    public final GameView audio = this, session = this, sendTracker = this, slotTable = this,
            battle = this, pvpBattle = this;
    public BattleSettings loadout = new BattleSettings();

    void shareMenuNames() {
        overlay = popupLayer = menu = eventBus = eventQueue = uiManager.prompt;
        events = bottomBar;
        actionQueue = sceneManager = uiManager.buttons;
        battleView = uiManager.listScreen;
    }

    void shareBattleNames() {
        stageSelect = context = battleScene;
        chapterBanner = storyPlayer = cartoonScene;
        battleLayer = battleInfo = arena;
        battleStats = barrierField;
        sceneExit = soundPlayer = raiderField;
    }

    /** Effect sound id (the menus' sound cues). */
    public void play(int id) {
        com.landetix.sound.Sound.PlayEffSnd(id);
    }

    public void playSound(int id, int volume) {
        play(id);
    }

    /** The action that the network alert asks for, until the watchdog clears it (-1). */
    public void requestAction(int action) {
        pendingAction = action;
    }

    public void adjust(int action) {
        pendingAction = action;
    }

    /** The level the player's soldiers of a type spawn at: the current captain's unit level. */
    public int lookup(int type) {
        return saveData.unitLevels[saveData.heroIndex][type];
    }

    /**
     * The war battle starts with a fresh loadout that the war view fills with the item stock, and
     * the player's side (its table of rolls and profile, which the attack request carries).
     */
    public void prepare() {
        loadout = new BattleSettings();
        squadField.buildFormation();
    }

    /** The guild screen's three text fields (name, notice, description) are edit texts 0 to 2. */
    public void setPanelVisible(int panel, int mode) {
        setEditTextState(panel, mode);
    }

    public void openDialog(int index, int mode) {
        setEditTextState(index, mode);
    }

    /** Back to the stage battle for the tutorial stage. */
    public void restartGame() {
        enterBattle(30, -1);
    }

    /** Drawn by a battle scene that is ending, until the menus take over. */
    public void drawLoading() {
        renderer.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        sceneDrawer.drawText(language == 0 ? "\ub85c\ub529 \uc911..." : "Loading...", screenWidth / 2, screenHeight / 2, -1, 20);
    }

    /** Drawn while the stage battle waits for the server. */
    public void drawWaiting() {
        drawLoading();
    }

    /** Opens a link of the menu's downloaded popups in the browser. */
    public static void executeLink(String url, int accountId) {
        activityRef.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    // In-app purchases through the platform SDK: the platform verifies the purchase and hands it
    // to the delegate (handleInAppResult); the game server then delivers the item (type 201,
    // PacketHandler), which finishes the platform's transaction.
    public static void purchase(String productId, Activity activity) {
        pmPlusUi.purchase(activity, productId);
    }

    public static void requestPurchase(String productId, long userId) {
        pmPlusUi.purchase(activityRef, productId, String.valueOf(userId));
    }

    public static void handleInAppResult(String response) {
        try {
            // The order goes to the game server (type 201); its reply finishes the store's
            // transaction by product and pay id (PacketHandler: finishPurchase(inapp_id, pay_id)).
            // A retry at login (ChargeCallback, RestoreCallback) hands every unfinished purchase
            // over at once, as a list (empty when there is none): their orders go in one request.
            org.json.JSONObject result = new org.json.JSONObject(response);
            org.json.JSONArray items = result.optJSONArray("value");
            if (items == null) {
                items = new org.json.JSONArray().put(result.getJSONObject("value"));
            }
            if (items.length() == 0) {
                return;
            }
            com.obreto.ms.kr.network.NetworkFacade.clearQueue();
            for (int i = 0; i < items.length(); i++) {
                org.json.JSONObject item = items.getJSONObject(i);
                transactionId = item.optString("inapp_id");
                payId = item.optString("pay_id");
                com.obreto.ms.kr.network.NetworkFacade.queueText(item.optString("order_id"));
            }
            com.obreto.ms.kr.network.NetworkFacade.requestSave();
        } catch (org.json.JSONException e) {
            System.err.println(e);
        }
    }

    /** The server delivered (or refused) the item of purchase purchaseId: the shop lists anew. */
    public static void onPurchaseComplete(int purchaseId, String itemKey, boolean delivered) {
        com.obreto.ms.kr.ui.RelayShopScreen.needsRefresh = true;
    }

    // The time-limit notices (ShopResponseHandler): notice id shows text after delay ms as a
    // notification; a notice queued again under the same id replaces the earlier one.
    private static final android.os.Handler noticeHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private static final Runnable[] notices = new Runnable[3];

    public static void queueDialog(final int id, long delay, final String text, boolean replace) {
        if (replace && notices[id] != null) {
            noticeHandler.removeCallbacks(notices[id]);
        }
        notices[id] = () -> ((android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(100 + id, new android.app.Notification.Builder(appContext).setSmallIcon(R.drawable.gcm_notification_icon)
                        .setContentText(text).setAutoCancel(true).build());
        noticeHandler.postDelayed(notices[id], Math.max(0, delay));
    }

    // The game's clock in seconds since the surface came up, which the battle HUDs show as play
    // time; the effect drawer of the menus pulses buttons.
    public static GameView app;
    public final TableRecords.Clock clock = new TableRecords.Clock();
    public com.obreto.ms.kr.ui.WorldMapScreen effectDrawer;
    // Image sheets that every screen shares: empty until loadSharedSheets (network section) reads
    // them from the download.
    public static com.landetix.graphics.ImageSheet commonImage = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet avataImage = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet iconSprites = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet uiAtlas = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet buffIconImage = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet profileImages = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet effectImage = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet nameSheet = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet portraitImages = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet portraitSprites = new com.landetix.graphics.ImageSheet();
    public static com.landetix.graphics.ImageSheet[] iconImages, runeIconImages, heroImages, unitAtlases, itemImages,
            unitSheets, portraitSheets, unitIcons;

    // The guild of the player (members, leader, raid) and the guild shown in the guild info view.
    public static com.obreto.ms.kr.ui.PartyData loginState = new com.obreto.ms.kr.ui.PartyData(), guild = loginState;
    public static com.obreto.ms.kr.ui.PartyData loginStateB = new com.obreto.ms.kr.ui.PartyData();

    // The downloaded tables under the names that the screens and battles read them by. shareTables
    // sets those that are tables GameDataLoader fills: the hero table by type and grade (heroInfos),
    // the event popups (popupSets), the talk records (tutorial, quests, scenes), the pets, the
    // battle event queues of the stages (map.smd) and of the tutorial stage, and the soldiers'
    // table by level row (soldierInfos). The battles' unit, hit and count tables below are read
    // here under the battles' names only.
    public static StageRecord[][] unitTable, heroTable, stageRecords, heroCards, stageTable, itemTable, records,
            generalData, unitDataBase, unitDataAlt, boostedData, playerDataAlt, mainData, altData, altMainData,
            unitDataGrid, unitDataGridAlt, unitDataGridB, skillTable, unitStats, labelTable, heroRecords;
    public static StageRecord[] bossData, specialData, enemyDataAlt, enemyDataBase, enemyData, summonData,
            spawnedUnitData, enemyUnitData, playerDataFlat, unitDataListB, unitDataListC, midUnitData, bossDataList,
            units, stages, unitInfos, stageInfos, baseData, subBaseData, summonUnits;
    public static int[][] mainCounts, altCounts, altMainCounts, rangeCounts, altHitCounts, altHurtCounts, sideHitCounts;
    public static int[] bossCounts, baseCounts, subBaseCounts, summonCounts, hitCounts, hurtCounts, summonHitCounts,
            fallbackHitCounts;
    public static int[][][] hitTable, hurtTable, summonHitTable, fallbackHitTable, attackInfo, unitRangeTable,
            attackEffectTable;
    public static int[][][][] trajectories, skillHitInfo, skillHits, rangedHitTable, unitBattleStats, skillHitTable,
            hitBoxes, rangeTable, altHitTable, altHurtTable, sideHitTable;
    public static com.obreto.ms.kr.ui.ResourceSet[] messageSets, menuLayouts, popupImages;
    public static com.obreto.ms.kr.ui.Record[] storyEntries, npcEntries, eventEntries;
    public static PetSlotInfo[] petData;
    public static com.obreto.ms.kr.battle.JudgeTally[] stageQueues, questQueues;
    public static com.obreto.ms.kr.battle.JudgeTally defaultQueue, trainingQueue;
    public static com.obreto.ms.kr.ui.TextSlotTable[] unitSlots, reserveSlots, missions, slotEntries, rewardSlots,
            towerSlots, skillSlots, runeSlots, equipSlots, chapterSlots, dailyCounters, weeklyCounters, counters, goals;
    public static UnitData[] countA;
    public static UnitData[][] generalUnits;
    public static UnitSlot[] collections;
    public static com.obreto.ms.kr.ui.GuildCounters[] heroSets;
    // The downloaded popups that the lobby opens by day and event (0 to 8), the login's six
    // tutorial fade steps, and the reward of each hero set (one per hero row, see shareTables).
    public static int[] popupIds = new int[9], fadeSteps = new int[6], setRewards;
    public static long[] requestIds, blockedIds, friendIds, friendStampsPrimary, friendStampsSecondary,
            friendStampsTertiary;
    public static int specialEnemyCount, enemyTypeCount, specialCount, flagCount,
            ENEMY_TYPE_COUNT, SPECIAL_TYPE_COUNT, inventorySize, slotCount;

    static void shareTables() {
        unitTable = heroTable = stageRecords = heroCards = stageTable = itemTable = heroRecords = records = labelTable = heroInfos;
        messageSets = menuLayouts = popupSets;
        // The world map's package popups (index 9 to 17) are the set-item packages.
        popupImages = setItemSets;
        storyEntries = talkTutorial;
        npcEntries = talkQuests;
        eventEntries = talkSecrets;
        petData = pets;
        unitInfos = soldierInfos;
        stageQueues = mapObjects;
        defaultQueue = tutorialMap;
        // The stage slots that the world map's progress scans (QuestUtil.updateCurrentStage).
        slotCount = mapObjectCount;
        // One hero collection (four pieces, state 0 until its reward is claimed) per hero.
        collections = TableRecords.fill(new UnitSlot[heroCount], UnitSlot::new);
        setRewards = new int[heroCount];
        // The hero sets are the loader's counters of the hero rows.
        heroSets = guildCounters;
        shareBattleTables();
    }

    // Menu and event state that the screens share.
    public static int freeDrawLimit, freeDrawsUsed, shakeTimer, screenMode, bonusType, currentFade, resourceSet, mode,
            selectedSlot, firstEvent, secondEvent, thirdEvent, playerLevel, guildStep, selectedCharacter, arenaRank,
            extraFlag, currentSelection, pendingAction, glinkMode, storeIndex, heroCardPrice,
            guildRank;
    public static boolean newBadge, pendingReturn, hasVipPass, resultReady, arenaReady, needsRefresh,
            needsReload;
    public static long recentLimit;
    public static int playerId;
    // heroChoice: the hero picked for the evolve popup, -1 while none is (HeroScreen.confirmSelection).
    public int heroChoice = -1, tutorialSkipConfirm, pointerRef, fadeIndex, pointerMode, pendingPointer;
    public long selectedHeroUid;

    // The menu popup (PopupScreen modes) under the names the screens use, the story and event talk
    // panel, and the tutorial that follows the player's steps; the menu screens that network replies
    // refresh. Set when the UI manager is made (shareScreens).
    public com.obreto.ms.kr.ui.PopupScreen popup, popups, popupScreen, messages, screenManager, popupManager,
            resultPopup;
    public com.obreto.ms.kr.ui.StoryPanel rewardPopup;
    public com.obreto.ms.kr.ui.TutorialController bottomBar, scriptRunner;
    public static MessageDialog screens;
    public com.obreto.ms.kr.ui.MainMenuScreen mainMenu;
    public com.obreto.ms.kr.ui.GuildScreen guildScreen;
    public com.obreto.ms.kr.ui.MailboxScreen mailboxScreen;
    public com.obreto.ms.kr.ui.WarView warView;
    /** The boss battle (heroField), whose result the answer to its end (type 233) shows. */
    public BossScene mineManager;

    void shareScreens() {
        popup = popups = popupScreen = messages = screenManager = popupManager = resultPopup = uiManager.prompt;
        rewardPopup = new com.obreto.ms.kr.ui.StoryPanel(this);
        bottomBar = scriptRunner = new com.obreto.ms.kr.ui.TutorialController(this);
        screens = uiManager;
        mainMenu = uiManager.lobbyScreen;
        guildScreen = uiManager.guildScreen;
        mailboxScreen = uiManager.mailbox;
        warView = uiManager.listScreen;
        effectDrawer = uiManager.animator;
        shareMenuNames();
    }

    /**
     * A tutorial step or story event (the tutorial's step rule: steps of 100 and more mark a
     * one-off event as seen) and the talk entry that it shows in a panel mode (StoryPanel).
     */
    public void handleTap(int step, int entry, int mode) {
        // A step that the player has passed (an event already seen) shows nothing again: each
        // battle asks for its tutorial on its first frame.
        boolean passed = step >= 100 ? (saveData.tutorialFlags & 1 << step / 100) != 0 : step < saveData.tutorialStep;
        if (passed) {
            return;
        }
        bottomBar.setTutorialStep(step);
        rewardPopup.show(entry, mode);
    }

    public void triggerEvent(int step, int entry, int mode) { handleTap(step, entry, mode); }
    public void postEvent(int step, int entry, int mode) { handleTap(step, entry, mode); }
    public void prepare(int step, int entry, int mode) { handleTap(step, entry, mode); }
    public void showGuide(int step, int entry, int mode) { handleTap(step, entry, mode); }
    public void playEffect(int step, int entry, int mode) { handleTap(step, entry, mode); }

    // Back to menu scene n (showScreen) under the names the screens call it by.
    public void setMode(int scene) { showScreen(scene); }
    public void changeState(int scene) { showScreen(scene); }
    // A screen that loads starts its background music (setBackgroundMusic) under these names.
    public void setMode(int index, boolean loop) { setBackgroundMusic(index, loop); }
    public void loadScene(int index, boolean loop) { setBackgroundMusic(index, loop); }
    public void showPanel(int index, boolean loop) { setBackgroundMusic(index, loop); }
    public void resetView(int index, boolean loop) { setBackgroundMusic(index, loop); }
    public void refresh(int index, boolean loop) { setBackgroundMusic(index, loop); }

    // ==== screens ====
    /** The shop, opened over the menus (MessageDialog creates it). */
    public com.obreto.ms.kr.ui.ShopScreen shop;

    /**
     * The icon sheets that menus and battles index by kind (a hero's icon id / 7, an item grade,
     * a portrait id): icon00.ida to icon15.ida of the download. The portraits are the same sheets.
     * Loaded once, when the menus are first entered (MessageDialog.open).
     */
    public static void loadIconSheets() {
        if (iconImages != null) {
            return;
        }
        iconImages = portraitSheets = new com.landetix.graphics.ImageSheet[16];
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = new com.landetix.graphics.ImageSheet();
            load(iconImages[i], String.format("icon%02d.ida", i));
        }
    }

    // ==== battles ====
    // The battle scenes by the game state that runs them: 30 stage battle (with its HUD, units,
    // shots and pets, which the other battles share), 40 PvP arena, 50 collector, 60 guild raid,
    // 70 and 80 the other battles (modeB / modeC), 90 tower, 100 guild war, 110 boss, 120 chapter
    // cartoon, 130 minigames. createBattleScenes makes them once the save data and the tables are
    // loaded; enterBattle starts one, and battleFrame / battleTouch / battleButton run the current one.
    public Screen battleScene;
    public BattleInfo arena;
    public ResultScene collectorField;
    public BattleField barrierField;
    public BattleScene towerField;
    public BattleStage raiderField;
    public BattleScene2 fortField;
    // The tower floor under the name that the tower's win answer (type 703) reports to.
    public BattleScene2 statusPanel;
    public BattleScreen squadField;
    public BossScene heroField;
    public CartoonScene cartoonScene;
    public com.obreto.ms.kr.minigame.MiniGameManager miniGameManager;
    // The same scenes under the names that the unit managers, turn and pets reach them by (the
    // pets' versus, boss, raid, replay and event are their phases 1 to 5).
    public BattleField mode60Scene, modeA, boss;
    public BattleScene mode70Scene, modeB, thirdBattle;
    public BattleStage mode80Scene, modeC, secondBattle, event;
    public BattleInfo versus;
    public Screen scene;
    // The battle turn's modes 1 to 3 (tower floor, stage combo, boss rush) spawn their waves into
    // the first to third battles.
    public BattleScene2 raid, firstBattle;
    public BattleScreen replay;

    /**
     * The battles read the unit tables by side and kind: the heroes (hero.smd) are the generals of
     * both sides; the waves' units by kind and level tier (enemy.smd, the tower's t_enemy.smd) and
     * their specials (enemys.sgd); the player's soldiers by kind and level row (soldier.sgd, the
     * tower's t_soldier.sgd); the summoned cats (cat.sgd). Each record's hit frames (slot tables:
     * frame, value) and the heroes' skill hits (frame, value, offset, reach) come with it.
     */
    static void shareBattleTables() {
        generalData = mainData = boostedData = unitDataGrid = skillTable = unitStats = heroInfos;
        mainCounts = heroSlotCounts;
        sideHitTable = heroSlots;
        sideHitCounts = heroSlotCounts;
        rangeTable = skillHitInfo = hitBoxes = rangedHitTable = skillHitTable = skillHits = trajectories
                = unitBattleStats = heroLevelSlots;
        rangeCounts = heroLevelCounts;
        unitDataBase = altData = unitDataGridB = enemyInfos;
        altCounts = altHitCounts = enemySlotCounts;
        altHitTable = enemySlots;
        unitDataAlt = altMainData = playerDataAlt = unitDataGridAlt = enemyTableInfos;
        altMainCounts = altHurtCounts = enemyTableSlotCounts;
        altHurtTable = enemyTableSlots;
        // The specials are the chapters' bosses, whose animation the chapter cartoon plays.
        specialData = units = playerDataFlat = unitDataListC = midUnitData = enemyGroups;
        bossCounts = fallbackHitCounts = enemyGroupSlotCounts;
        fallbackHitTable = enemyGroupSlots;
        enemyDataBase = baseData = enemyData = unitDataListB = soldierInfos;
        baseCounts = hitCounts = soldierSlotCounts;
        hitTable = soldierSlots;
        // The tower's soldiers, whose first rows' costs the tower's lanes show (stages).
        enemyDataAlt = subBaseData = enemyUnitData = stages = towerSoldierInfos;
        subBaseCounts = hurtCounts = towerSoldierSlotCounts;
        hurtTable = towerSoldierSlots;
        bossData = summonData = bossDataList = summonUnits = spawnedUnitData = catInfos;
        summonCounts = summonHitCounts = catSlotCounts;
        summonHitTable = attackInfo = attackEffectTable = unitRangeTable = catSlots;
        // The tower floors' event queues (t_map.smd) and the boss rush's (i_map.smd).
        questQueues = townMapObjects;
        trainingQueue = iconMap;
        ENEMY_TYPE_COUNT = enemyTypeCount = enemyCount;
        flagCount = enemyTableCount;
        // The special table holds 30 level rows a kind (DamageCalc.rowIndex); the models go by kind.
        SPECIAL_TYPE_COUNT = specialCount = specialEnemyCount
                = enemyGroupCount / com.obreto.ms.kr.battle.DamageCalc.ROW_SIZE;
    }

    public void createBattleScenes() {
        if (arena != null) {
            return;
        }
        // The stage battle comes first: the other scenes take its projectiles, pets and turn.
        if (battleScene == null) {
            battleScene = scene = new Screen(this);
        }
        arena = versus = new BattleInfo(this);
        collectorField = new ResultScene(this);
        barrierField = mode60Scene = modeA = boss = new BattleField(this);
        towerField = mode70Scene = modeB = thirdBattle = new BattleScene(this);
        raiderField = mode80Scene = modeC = secondBattle = event = new BattleStage(this);
        fortField = raid = firstBattle = statusPanel = new BattleScene2(this);
        squadField = replay = new BattleScreen(this);
        heroField = mineManager = new BossScene(this);
        if (cartoonScene == null) {
            cartoonScene = new CartoonScene(this);
        }
        miniGameManager = new com.obreto.ms.kr.minigame.MiniGameManager(this);
        shareBattleNames();
    }

    /**
     * Starts the battle of a game state. arg is the stage (30, -1 the tutorial), the episode (80, a
     * replay once cleared), the tower floor (90) or the chapter (120); the other battles take their
     * setup from the save data and the server replies.
     */
    public void enterBattle(int state, int arg) {
        createBattleScenes();
        gameState = state;
        switch (state) {
        case 30:
            // The stage's events tell which unit sprites to load; stage -1 is the tutorial's.
            if (arg < 0) {
                battleScene.enterTutorial();
            } else {
                battleScene.enterStage(arg);
            }
            battleScene.loadResources(Math.max(arg, 0));
            break;
        case 40:
            arena.reset();
            arena.startRound();
            break;
        case 50:
            // The collector shows its shots with the stage battle's effects.
            battleScene.battleScene.loadResources(0);
            collectorField.enter();
            collectorField.resume();
            break;
        case 60:
            barrierField.start();
            barrierField.resume();
            break;
        case 70:
            towerField.reset();
            towerField.onEnter();
            break;
        case 80:
            raiderField.startStage(arg, storyInfo[arg].cleared);
            raiderField.resumeStage(arg);
            break;
        case 90:
            fortField.start(arg);
            // The tower scene's update loads its sprites.
            fortField.update();
            break;
        case 100:
            squadField.loadResources();
            squadField.startBattle();
            break;
        case 110:
            heroField.reset();
            heroField.onEnter();
            break;
        case 120:
            cartoonScene.setChapter(arg);
            break;
        case 130:
            miniGameManager.start();
            break;
        }
    }

    /** One frame of the battle that the game state runs (states 30 to 130). */
    public void battleFrame() {
        switch (gameState) {
        case 30: battleScene.tick(); break;
        case 40: arena.update(); break;
        case 50: collectorField.render(); break;
        case 60: barrierField.update(); break;
        case 70: towerField.update(); break;
        case 80: raiderField.update(); break;
        case 90: fortField.render(); break;
        case 100: squadField.render(); break;
        case 110: heroField.updateFrame(); break;
        case 120:
            // The pages show once loaded, at the fade's darkest frame (inGameFlag); the fade
            // overlay goes on top.
            if (inGameFlag) {
                cartoonScene.draw();
            }
            cartoonScene.updateFade();
            break;
        case 130: miniGameManager.update(); break;
        }
        // The tutorial's hints and the story panel (modal, TutorialController) show over the stage
        // battle as over the menus.
        if (gameState == 30) bottomBar.updateStep(saveData.tutorialStep);
        if (rewardPopup.active) rewardPopup.render();
        // The warnings and notices raised in the battle show over it as over the menus.
        uiManager.updateMessages();
        uiManager.drawMessages();
    }

    public void battleTouch(TouchEvent event) {
        if (rewardPopup.active) {
            rewardPopup.onTouch(event);
            return;
        }
        switch (gameState) {
        case 30: battleScene.onTouch(event); break;
        case 40: arena.handleTouch(event); break;
        case 50: collectorField.onTouch(event); break;
        case 60: barrierField.onTouch(event); break;
        case 70: towerField.onTouch(event); break;
        case 80: raiderField.onTouch(event); break;
        case 90: fortField.onTouch(event); break;
        case 100: squadField.onTouch(event); break;
        case 110: heroField.onTouch(event); break;
        case 120: if (inGameFlag) cartoonScene.onInput(event); break; // the pages take taps while shown
        case 130: miniGameManager.handleTouch(event); break;
        }
    }

    /** A button of a battle scene was pressed (see handleButton). */
    public void battleButton(int id) {
        switch (gameState) {
        case 30: battleScene.onCommand(id); break;
        case 40: arena.hud.onCommand(id); break;
        case 50: collectorField.onEvent(id); break;
        case 60: barrierField.onButton(id); break;
        case 70: towerField.onCommand(id); break;
        case 80: raiderField.onButton(id); break;
        case 90: fortField.onEvent(id); break;
        case 100: squadField.onMessage(id); break;
        case 110: heroField.onCommand(id); break;
        case 120: cartoonScene.turnPage(id); break;
        }
    }
}
