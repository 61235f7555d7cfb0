/*
 * Hosts the game on Android. onCreate locks landscape on newer SDKs, sizes the GameView renderer
 * from the longer and shorter screen edges, and loads the save data. It prepares the intro video
 * unless statValues[0] is 1, then sets up the Google Games client, the platform SDK, Xigncode and
 * GCM registration. Lifecycle methods pass pause, resume and destroy on to the renderer and the
 * SDKs. Sign-in failures run from onConnectionFailed through resolveConnectionFailure and return
 * to onActivityResult under RC_SIGN_IN. State is shared mostly through GameView statics such as
 * saveData, pmPlusUi, language and registrationId.
 */
package com.obreto.ms.battle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.landetix.sound.Sound;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.igaworks.IgawCommon;
import com.brareno.ui.PPImpl;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import gcm.store.PreferenceStore;

/*
 * Main Android activity.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks , GoogleApiClient.OnConnectionFailedListener , IUnityAdsListener, XigncodeClientSystem.Callback {
	
	/**
	 * Gates every Xigncode call in this class: initialize in onCreate, onPause, onResume and
	 * cleanup in onDestroy. It is a mutable static, so flipping it after onCreate would put later
	 * calls out of step with whether initialize ran.
	 */
	public static boolean XIGNCODE_ENABLED = true;
	
	/**
	 * Read only by initPlatformSdk: true sends target_server 1, false sends 2.
	 */
	public static boolean TARGET_TEST_SERVER = false;
	
	/**
	 * APP_ID, APP_KEY and APP_SECRET reach the platform SDK as app_id, app_key and app_secret in
	 * initPlatformSdk.
	 */
	public static final int APP_ID = 616;
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	
	/**
	 * Only touched behind null checks in onPause and onResume; the renderer actually added to the
	 * layout is gameRenderer.
	 */
	private GLSurfaceView glView = null;
	/**
	 * Created in onCreate. onPause, onResume, onStop and the sign-in callbacks use it without null
	 * checks, so they rely on onCreate having run.
	 */
	GameView gameRenderer = null;
	/**
	 * Static, and set only when onCreate finds statValues[0] different from 1; otherwise it keeps
	 * whatever value it already held.
	 */
	public static VideoView introVideo;
	/**
	 * Sent as android_gcm_sender_id in the platform SDK properties.
	 */
	static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	boolean gcmRegistered = false;
	ServiceConnection serviceConnection = null;
	/**
	 * Request code for the sign-in resolution; onActivityResult acts only on results carrying this
	 * value.
	 */
	private static int RC_SIGN_IN=9001;
	/**
	 * Request code that onRequestPermissionsResult matches for the accounts permission.
	 */
	public static final int PERMISSION_REQUEST_ACCOUNTS=100;
	/**
	 * resolvingConnection stays true while a sign-in resolution is pending, so onConnectionFailed
	 * does not start a second one; onActivityResult clears it together with intentInFlight.
	 */
	private boolean
    	resolvingConnection = false,
    	signInAttempted = true,
    	intentInFlight = false;
    
	public static final int SDK_FOR_ORIENTATION = 9;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(android.os.Build.VERSION.SDK_INT >= SDK_FOR_ORIENTATION){
			setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);		
		}

		setContentView(R.layout.activity_main);

		// Create our OpenGL view (gameRenderer).
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int width, height;
		// Width always gets the longer edge, so the renderer is sized for landscape even if the
		// metrics are read in portrait; a 1080x1920 reading gives width 1920 and height 1080.
		if(displaymetrics.widthPixels > displaymetrics.heightPixels){
			width = displaymetrics.widthPixels;
			height = displaymetrics.heightPixels;
		}else{
			width = displaymetrics.heightPixels;
			height = displaymetrics.widthPixels;
		}

		gameRenderer = new GameView(this,this,this,width,height);

		// Initiate our save data
		GameView.saveData = new BattleSettings();
		GameView.saveData.reset();
		GameView.loadGame();
		
		// Intro videoView
		
		if(GameView.saveData.statValues[0]!=1){
			introVideo = (VideoView)findViewById(R.id.videoView1);

	    	// Points at res/raw/intro of this package through an android.resource URI.
	    	Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/intro");  
	    	introVideo.setVideoURI(uri);
		}
		

		// Create an instance of GoogleAPIClient.
		
		gameRenderer.googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
		
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.surfaceframe);	
		
		// Uses the same test as the video setup above, so setIntroVideo only gets the view
		// configured there; the two conditions have to change together.
		if(GameView.saveData.statValues[0]!=1){
			gameRenderer.setIntroVideo(introVideo, frameLayout);
		}
 
		// The renderer joins the frame after the intro video has been handed to it.
		frameLayout.addView(gameRenderer);
		this.setVisible(true);

		// Initialize states		
		GameView.connectState = 0;
		// Language is forced to 0 on each creation, so the dialog tasks use their Korean texts
		// until something changes GameView.language.
		GameView.language = 0;		
		
		// Assigns GameView.pmPlusUi, which the permission result and onAccountPermission call
		// later, so this has to run before either can fire.
		initPlatformSdk();
        
        // GameView.appContext has to be set by this point. Any result other than PERMISSION_DENIED
        // marks SplashScreen.permissionAsked.
        if(ActivityCompat.checkSelfPermission(GameView.appContext, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_DENIED){
        	SplashScreen.permissionAsked = true;
        }
		
		// Initialize and check Xigncode
		if(XIGNCODE_ENABLED){
			// initialize returns 0 on success; any other code goes to OnHackDetected with the
			// message InitFail, which shows the alert on the UI thread.
			int error = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE_KEY", "", this);
			if (error != 0) {
				OnHackDetected(error, "InitFail");
			}
		}

        // Registering for GCM
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // The cached id is empty when none was stored or when the app version changed since;
            // either case starts a fresh background registration.
            GameView.registrationId = getStoredRegistrationId();
            if (TextUtils.isEmpty(GameView.registrationId)) {
                registerGcmInBackground();
            }
        }
        
        serviceConnection = new MainServiceConnection(this);

        
        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	

    /**
     * Builds a fresh platform SDK instance and stores it in GameView.pmPlusUi, replacing any
     * earlier one, then gives it a delegate and its JSON properties. new Handler() binds to the
     * calling thread's Looper, so the caller needs one; onCreate and onRequestPermissionsResult
     * both run on the UI thread.
     */
    public void initPlatformSdk(){
    	Handler handler = new Handler();
    	GameView.pmPlusUi = PPImpl.initialize(getBaseContext(), handler);
    	PPDelegateAdapter adapter = new PPDelegateAdapter();
    	GameView.pmPlusUi.setMainDelegate(adapter);
    	JSONObject jsonObj = new JSONObject();
    	try {
    		jsonObj.put("app_id", APP_ID);
    		jsonObj.put("app_key", APP_KEY);
    		jsonObj.put("app_secret", APP_SECRET);
    		jsonObj.put("android_target_market", 0);
    		if(TARGET_TEST_SERVER){
    			jsonObj.put("target_server", 1);
    		}else{
    			jsonObj.put("target_server", 2);
    		}

    		jsonObj.put("android_gcm_sender_id", GCM_SENDER_ID);
    		jsonObj.put("share_udid", false);
    	} catch (JSONException e) {
    		// A failed put is only printed; the object, possibly missing keys, is still passed to
    		// setProperties below.
    		System.err.println(e);
    	}
    	GameView.pmPlusUi.setProperties(jsonObj.toString());
    }
	  
@Override
public void onRequestPermissionsResult(int requestCode,
                                       String permissions[], int[] grantResults) {
    // A granted accounts permission either re-runs initPlatformSdk or starts the Google login. A
    // refusal or an empty result shows a Korean toast.
    switch (requestCode) {
        case PERMISSION_REQUEST_ACCOUNTS: // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            	// While SelectScreen.permissionRequested is false, the grant only re-creates the
            	// platform SDK; otherwise Google login starts with the renderer's pPCallback.
            	if(!SelectScreen.permissionRequested){
            		GameView.mainActivity.initPlatformSdk();
            		break;
            	}
                	GameView.pmPlusUi.loginBySNS(GameView.activityRef, "google",gameRenderer.pPCallback);      
            } else {
            	// The toast text is Korean whatever GameView.language holds.
            	Toast.makeText(GameView.appContext, 
            			"구글 로그인 하려면 주소록 권한이 필요합니다.\n" +
            			"단말기의 설정 메뉴에서 허용이 가능합니다.", Toast.LENGTH_LONG).show();    
            }
        default:
            break;
        }
    }

    /** With the accounts permission granted, the Google login starts. */
    public void onAccountPermission() {
        // Same login call as the granted branch of onRequestPermissionsResult; it needs pmPlusUi
        // from initPlatformSdk.
        GameView.pmPlusUi.loginBySNS(GameView.activityRef, "google", gameRenderer.pPCallback);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
	private void registerGcmInBackground() {
		new GcmTokenTask(this).execute(null, null, null);
	
	}

	/**
	 * Returns an explicit intent for the billing service found in the com.android.vending package.
	 * It returns null when no service or several services match, and when any exception occurs.
	 */
	private Intent findBillingServiceIntent(){
		PackageManager cManager = getPackageManager();
		Intent intent = null;
		try{
			// The intent action is decoded from a Base64 literal with default flags.
			Intent newIntent = new Intent(new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5iaWxsaW5nLkluQXBwQmlsbGluZ1NlcnZpY2UuQklORA==", 0)));
		
			newIntent.setPackage("com.android.vending");
			
			List<ResolveInfo> list = cManager.queryIntentServices(newIntent, 0);
			
			// Exactly one match is required; zero or several leave intent null.
			if(list != null && list.size() == 1){
				ResolveInfo info = list.get(0);
				String pkgName = info.serviceInfo.packageName;
				String className = info.serviceInfo.name;
				ComponentName sname = new ComponentName(pkgName, className);
				Intent ni = new Intent();
				ni.setComponent(sname);
				intent = ni;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return intent;
	}
	
    
	
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getStoredRegistrationId() {
    	String registrationId = PreferenceStore.getInstance(getApplicationContext()).getRegistrationId();
        // The missing case and the stale case both return an empty string, which onCreate takes as
        // the cue to call registerGcmInBackground.
        if (TextUtils.isEmpty(registrationId)) {

            return "";
        }
        // Check if app was updated; if so, the stored registration id is no longer valid
        else if(PreferenceStore.getInstance(getApplicationContext()).getAppVersion() != getAppVersionCode()){
        	return "";
        }
        return registrationId;
        
    }
    
    /**
     * @return int - version code for current application version
     */
    private int getAppVersionCode() {
        // A NameNotFoundException for the app's own package becomes a RuntimeException, so
        // getStoredRegistrationId and saveRegistrationId fail hard rather than use a fallback
        // version.
        try {
        	
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed: the flag is set for whatever reads GameView.pendingBackKey, and
    	// returning true keeps the default handling from finishing the activity. Other keys go to
    	// the superclass.
    	if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
    		GameView.pendingBackKey = true;
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * @param regId - register ID received from GCM
     */
    final void saveRegistrationId(String regId) {
        // The id is stored with the current versionCode, so getStoredRegistrationId accepts it
        // until that code changes.
        int appVersion = getAppVersionCode();

        PreferenceStore.getInstance(getApplicationContext()).setRegistrationId(regId);
        PreferenceStore.getInstance(getApplicationContext()).setAppVersion(appVersion);
    }
    
    
    
    /**
     * Returns true only for SUCCESS. A user-recoverable error just returns false; any other error
     * also calls finish, and onCreate still carries on with the steps after the GCM block.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Assigned in onCreate only when checkPlayServices passes, so otherwise it stays null.
     */
    private GoogleCloudMessaging gcm;
	
	@Override
	protected void onPause() {
		super.onPause();
		if (glView != null) {
			glView.onPause();
		}
		gameRenderer.pauseGame();
		
		if(XIGNCODE_ENABLED){
			XigncodeClient.getInstance().onPause();
		}
		// Closes the IgawCommon session; onDestroy calls endSession again.
		IgawCommon.endSession();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (glView != null){ 
			glView.onResume();
		}
		gameRenderer.resumeGame();	
		
		// Wellbia XigncodeClient
		if(XIGNCODE_ENABLED){
			XigncodeClient.getInstance().onResume();
		}
		
		// UnityAds
		UnityAds.setListener(this);
		
		// -1 is the value of PackageManager.PERMISSION_DENIED, so the IgawCommon session starts
		// only when READ_EXTERNAL_STORAGE is granted.
		if(ActivityCompat.checkSelfPermission(GameView.appContext,"android.permission.READ_EXTERNAL_STORAGE") != -1){
			
			IgawCommon.startSession(this);

		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases all sounds through the Sound library when the activity is destroyed.
		Sound.DeleteAllSoundByEnd();
		
		// release XigncodeClient
		if(XIGNCODE_ENABLED){
			XigncodeClient.getInstance().cleanup();
		}
		
		IgawCommon.endSession();
		
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        // Nothing in onStart reconnects. In this class connect is called only in three cases:
        // after an OK sign-in result, after a suspension, or when a resolution intent could not be
        // sent.
        gameRenderer.googleApiClient.disconnect();
    }
	
	@Override
    public void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Both flags are cleared for any result under RC_SIGN_IN. An OK result reconnects the
        // client; a cancel stores statValues[10] = 1 and saves the game; any other response code
        // does nothing more.
        if (requestCode == RC_SIGN_IN) {
            intentInFlight = false;
            resolvingConnection = false;

            if (responseCode == RESULT_OK) {
            	gameRenderer.googleApiClient.connect();
            } else if (responseCode == RESULT_CANCELED) {
                GameView.saveData.statValues[10]=1;
                GameView.saveGame();
            }
        }
    }
	
	@Override
    public void onConnectionFailed(ConnectionResult result) {

    	
        // resolvingConnection is set before the attempt, so a failure reported in the meantime is
        // ignored. It is reset when resolveConnectionFailure returns false, meaning no resolution
        // activity started, so the next failure can try again.
        if (!resolvingConnection) {
              signInAttempted = false;
              intentInFlight = false;
              resolvingConnection = true;
        	if(resolveConnectionFailure(this, gameRenderer.googleApiClient, result, RC_SIGN_IN))
        		;
        	else resolvingConnection = false;
        }
    }
	
    public static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
	
	/**
	 * Returns true only when a resolution activity was started for requestCode. If its intent
	 * cannot be sent, the client reconnects and false is returned. If the result has no
	 * resolution, Play Services' error dialog is shown when one exists, and false is returned too.
	 */
	public static boolean resolveConnectionFailure(Activity activity,
            GoogleApiClient client, ConnectionResult result, int requestCode) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent; try connecting again.
                client.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent for some
            // error types, so we show the default Google Play services error
            // dialog which may still start an intent on our behalf if the
            // user can resolve the issue.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    result.getErrorCode(), activity, requestCode);
            
            // getErrorDialog can return null, and then nothing is shown.
            if (dialog != null) {
                dialog.show();
            }
            
        }
        return false;
    }
	
		@Override
		public void onConnected(Bundle bundle) {
			
		}
	
		@Override
		public void onConnectionSuspended(int i) {
			 // A suspended connection is reconnected at once, with no delay or retry limit.
			 gameRenderer.googleApiClient.connect();
			
	    }
	
	/************************************************************************************
	 * A simple dialog to show any string message to users	                        
	 ************************************************************************************
	 */
	public static Dialog createMessageDialog(Activity activity, String string) {
		return new AlertDialog.Builder(activity)
		.setMessage(string)
		.setNeutralButton(android.R.string.ok, null)
		.create();
	}
	
	public static void showPlayServicesError(Activity activity, int internalStatusCode,
			int statusCode, int stringId) {
		// A null activity only logs and returns.
		if (activity == null) {
			Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
			return;
		}
		// The dialog is chosen from the device's current Play Services availability code, with
		// internalStatusCode as its request code. When no standard dialog exists, a plain message
		// dialog shows the string resource stringId instead.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity), activity, internalStatusCode, null);
		if (errorDialog == null) {
			Log.e("BaseGamesUtils", "No standard error dialog available. Making "
					+ "fallback dialog.");
			errorDialog = createMessageDialog(activity,activity.getString(stringId));
		}
		errorDialog.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows an alert with the given title and message, then starts a new SplashDelayThread for
	 * this activity on every call.
	 */
	public void showMessageDialog(String title, String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(title);
		dlg.setMessage(message);
		dlg.create();
		dlg.show();
		SplashDelayThread mSplashThread = new SplashDelayThread(this);
		mSplashThread.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		
		if(finishState == UnityAds.FinishState.COMPLETED){

			
		}else{

			
		}
		
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		
	}
	
	@Override
	public void onUnityAdsStart(String placement) {
	}
	
	@Override
	public void OnHackDetected(int errorCode, String message) {
		// runOnUiThread lets the alert appear whatever thread reports the detection; errorCode and
		// message are not passed to it.
		this.runOnUiThread(new MemoryHackAlertRunnable(this));

	}

	@Override
	public void OnLog(String message) {
		
	}

	@Override
	public int SendPacket(byte[] packet) {
		// Returns 0 without sending anything.
		return 0;
	}
}
