/*
 * Hosts the game. onCreate sizes and attaches the GameView renderer, loads saved settings, and
 * sets up the intro video when needed. It also configures the PPImpl platform, starts Xigncode and
 * GCM registration, and starts IgawCommon tracking. Lifecycle callbacks pass pause, resume and
 * destroy in matching pairs to the renderer, Xigncode and IgawCommon. Two paths end in
 * GameView.endSession: the back-key prompt, and a Xigncode hack report that shows an error dialog
 * and ends the session three seconds later. The GCM token is cached with the app version code, so
 * an app update forces a new registration.
 */
package com.obreto.ms.os;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.landetix.sound.Sound;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.igaworks.IgawCommon;
import com.obreto.ms.battle.R;
import com.obreto.ms.battle.SplashScreen;
import com.obreto.ms.battle.PPDelegateAdapter;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.DeferredLinkHandler;
import com.obreto.ms.battle.GameView;
import com.brareno.ui.PPImpl;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import gcm.store.PreferenceStore;

public class MainActivity extends Activity implements IUnityAdsListener, XigncodeClientSystem.Callback {
    /**
     * Same value as the platform's sensor-landscape orientation constant, which API level 9
     * introduced; onCreate requests it only on that level or higher.
     */
    public static final int ORIENTATION_SENSOR_LANDSCAPE = 6;
    public static final int MIN_SDK_FOR_ORIENTATION = 9;

    /**
     * These credentials go into the property JSON that initPlatform hands to the platform layer.
     */
    public static final int APP_ID = 616;
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    private GoogleCloudMessaging gcm;
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GLSurfaceView glView = null;

    GameView gameRenderer = null;

    ServiceConnection serviceConnection = null;

    /**
     * Gates every Xigncode call in this class: initialize in onCreate, onPause, onResume and
     * cleanup in onDestroy.
     */
    public static boolean xigncodeEnabled = true;
    /**
     * Selects target_server in initPlatform: 1 when true, 2 otherwise.
     */
    public static boolean useTestServer = false;

    /**
     * Assigned only when statValues[0] is not 1; otherwise onCreate leaves it as it was.
     */
    public static VideoView introVideo;

    boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= MIN_SDK_FOR_ORIENTATION) {
            setRequestedOrientation(ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_main);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // GameView always gets the longer side first, so a display reported as 1080x1920 is
        // passed as 1920, 1080.
        if (dm.widthPixels > dm.heightPixels) {
            gameRenderer = new GameView(this, this, this, dm.widthPixels, dm.heightPixels);
        } else {
            gameRenderer = new GameView(this, this, this, dm.heightPixels, dm.widthPixels);
        }
        // A fresh BattleSettings is reset before GameView.loadGame runs, so loading starts from
        // the reset state.
        GameView.saveData = new BattleSettings();
        GameView.saveData.reset();
        GameView.loadGame();

        // A statValues[0] of 1 skips the intro. Any other value, including 0, loads the raw intro
        // resource from this package and, below, passes it with the frame to the renderer.
        if (GameView.saveData.statValues[0] != 1) {
            introVideo = (VideoView) findViewById(R.id.videoView1);
            Uri video;
            video = Uri.parse("android.resource://" + getPackageName() + "/raw/intro");
            introVideo.setVideoURI(video);
        }
        FrameLayout mainFrame = (FrameLayout) findViewById(R.id.surfaceframe);
        if (GameView.saveData.statValues[0] != 1) {
            gameRenderer.setIntroVideo(introVideo, mainFrame);
        }
        // The renderer joins the frame whether or not an intro video was set.
        mainFrame.addView(gameRenderer);

        setVisible(true);

        initPlatform();

        SplashScreen.permissionAsked = true;

        if (xigncodeEnabled) {
            // A non-zero result is reported through OnHackDetected as InitFail. That shows the
            // error dialog and ends the session after three seconds.
            int result = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
            if ( result != 0 ) {
                OnHackDetected(result, "InitFail");
            }
        }
        // Without Play services no GCM work happens. An empty or outdated stored token starts
        // background registration through RegistrationTask.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            GameView.registrationId = loadRegistrationId();
            if (TextUtils.isEmpty(GameView.registrationId)) {
                registerGcm();
            }
        }

        serviceConnection = new ActivityServiceConnection(this);

        // IgawCommon starts here; its session then opens in onResume and closes in onPause and
        // onDestroy.
        IgawCommon.startApplication(this);
        IgawCommon.setDeferredLinkListener(this, new DeferredLinkHandler(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public void initPlatform() {
        // A Handler made without a Looper binds to the calling thread, which is the main thread
        // when called from onCreate. PPImpl receives it as its main-thread handler.
        final Handler mainThread = new Handler();

        // 인스턴스 얻기
        GameView.pmPlusUi = PPImpl.initialize(getBaseContext(), mainThread);

        PPDelegateAdapter delegate = new PPDelegateAdapter();
        GameView.pmPlusUi.setMainDelegate(delegate);
        GameView.storeType = 1;
        GameView.platformState = 0;

        JSONObject properties = new JSONObject();
        // A JSONException is only printed; setProperties still receives whatever keys were put
        // before the failure.
        try {
            properties.put("app_id", APP_ID);
            properties.put("app_key", APP_KEY);
            properties.put("app_secret", APP_SECRET);
            properties.put("android_target_market", 5);
            properties.put("android_onestore_application_id", "YOUR_ONESTORE_APP_ID");
            if (useTestServer) {
                properties.put("target_server", 1);
            } else {
                properties.put("target_server", 2);
            }
            properties.put("android_gcm_sender_id", GCM_SENDER_ID);
            properties.put("share_udid", false);
        } catch (JSONException e) {
            System.err.println(e);
        }

        GameView.pmPlusUi.setProperties(properties.toString());
    }

    private void registerGcm() {
        RegistrationTask task = new RegistrationTask(this);
        // The task runs off the main thread. The token reaches GameView.registrationId and storage
        // inside the task, not through the task's result.
        task.execute(null, null, null);
    }
    /**
     * Matches the decoded action against services in the com.android.vending package. Only exactly
     * one match yields an explicit intent naming that service's component. Zero or several
     * matches, or any exception, give null.
     */
    private Intent createBillingServiceIntent() {
        Intent serviceIntent = null;
        PackageManager pm = getPackageManager();
        try {
            String action = new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5iaWxsaW5nLkluQXBwQmlsbGluZ1NlcnZpY2UuQklORA==", Base64.DEFAULT));
            serviceIntent = new Intent(action);
            serviceIntent.setPackage("com.android.vending");

            List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
            if (services != null && services.size() == 1) {
                ResolveInfo si = services.get(0);
                String packageName = si.serviceInfo.packageName;
                String name = si.serviceInfo.name;
                ComponentName cn = new ComponentName(packageName, name);
                serviceIntent = new Intent();
                serviceIntent.setComponent(cn);
            } else {
                serviceIntent = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return serviceIntent;
    }
    /**
     * Returns empty when no token is stored or it was stored under another version code. For
     * example, a token saved at version 12 and read by version 13 returns empty, so onCreate
     * registers again.
     */
    private String loadRegistrationId() {
        final String EMPTY = "";
        String id = PreferenceStore.getInstance(getApplicationContext()).getRegistrationId();
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        int registeredVersion = PreferenceStore.getInstance(getApplicationContext()).getAppVersion();
        if (registeredVersion != getAppVersionCode()) {
            return EMPTY;
        }
        return id;
    }
    private int getAppVersionCode() {
        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is not recoverable here, so it is rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed even when no dialog appears; other keys fall through to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    showExitDialog();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void showExitDialog() {
        // The prompt appears only when the renderer reports it can leave. Yes ends the session
        // through QuitConfirmListener, and No only dismisses the dialog.
        if ( gameRenderer.isReadyToLeave() ) {
            AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
            a_builder
                    .setMessage("게임을 종료하시겠습니까?")
                    .setPositiveButton("예", new QuitConfirmListener(this))
                    .setNegativeButton("아니오", new CancelClickListener(this))
                    .show();
        }
    }
    /**
     * Saves the version code with the token so loadRegistrationId can detect an app update and
     * discard the old token.
     */
    final void storeRegistrationId(String id) {
        int appVersion = getAppVersionCode();
        PreferenceStore.getInstance(getApplicationContext()).setRegistrationId(id);
        PreferenceStore.getInstance(getApplicationContext()).setAppVersion(appVersion);
    }

    // Google Play Service를 사용할 수 있는 환경이지 체크
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // An error the user cannot resolve closes the activity. A recoverable one only skips
            // GCM setup, since false is returned.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Each step here is undone by its counterpart in onResume, in the same order.
        if (glView != null) {
            glView.onPause();
        }
        gameRenderer.pauseGame();
        if (MainActivity.xigncodeEnabled) {
            XigncodeClient.getInstance().onPause();
        }
        IgawCommon.endSession();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
        gameRenderer.resumeGame();
        if (MainActivity.xigncodeEnabled) {
            XigncodeClient.getInstance().onResume();
        }
        IgawCommon.startSession(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees all sounds, as the delayed exit thread also does, before Xigncode cleanup and
        // closing the tracking session.
        Sound.DeleteAllSoundByEnd();
        if (xigncodeEnabled) {
            XigncodeClient.getInstance().cleanup();
        }
        IgawCommon.endSession();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.create();
        alert.show();
        // The exit thread starts right after the dialog shows, so the session ends about three
        // seconds later whatever the user does with the dialog.
        new DelayedExitThread(this).start();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void OnHackDetected(int errorCode, String szServerMsg) {
        // Posting to the UI thread lets this callback be called from any thread. The error code
        // and server message are not shown; the dialog text is fixed.
        this.runOnUiThread(new HackDetectedRunnable(this));
    }
    @Override
    public void OnLog(String arg0) {
    }
    @Override
    public int SendPacket(byte[] bytes) {
        return 0;
    }

    /**
     * The Unity Ads callbacks here are accepted and take no action.
     */
    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String s) {
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }
}
