/*
 * Holds one process-wide core, built by init, that keeps the session (the login answer plus the
 * access token), the device values and the request processor, and runs each server call in the
 * background. Every call goes through run, which refuses a key already in flight and otherwise
 * starts an ApiTask; the task calls exec or the processor directly, and exec fills {app_id} before
 * handing the request to RequestProcessor.execV2. Every login stores its answer through loggedIn,
 * which also persists the token, and the session-ending calls clear it through logout once the
 * server accepts. getInstance returns null until init runs, and setConfig builds the processor
 * that every call needs.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brareno.core.ApiCallback;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AppInfo;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.model.UserProfileArea;
import com.brareno.core.internal.model.UserProfileGender;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.PPAuthToken;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.PagingResult;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Core of the platform SDK: the configuration, the signed-in member and its access token, the
 * device's state, and every call to the platform server. A call runs as an AsyncTask: the callback
 * hears onPrepare, then onSuccess or onError on the main thread; a call made while the same one is
 * still running hears onAlreadyRunning instead and returns null.
 */
public class PPCore {

    /**
     * resetDevice clears this whole preference file at once, so every key below is lost on a
     * device reset.
     */
    private static final String PREFS = "pp_core";
    /**
     * init reads this key into accessToken and storedToken reads it for the auto-login; loggedIn
     * and storeAccessToken write it, and clearSession removes it.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * logout sets this flag true, and while it is true storedToken refuses to auto-login even if a
     * token is still stored; each successful login through loggedIn sets it back to false.
     */
    private static final String KEY_INTENTIONAL_LOGOUT = "intentional_logout";
    /**
     * A single newline-separated string of ids, latest first, that rememberLoginId keeps and
     * getLastLoginIds splits.
     */
    private static final String KEY_LOGIN_IDS = "login_ids";
    /**
     * getUdid computes the id once and then reuses the stored value, so changing share_udid later
     * does not change an id that is already stored.
     */
    private static final String KEY_UDID = "udid";

    /**
     * Set only by init; before that getInstance returns null, and PPDataCacheManager calls
     * getInstance().getCtx() directly, so init must come first.
     */
    private static PPCore instance;
    /**
     * Static, so it is shared by every core and survives a second init; the default is 5000 ms.
     */
    private static int requestTimeout = 5000;

    private final Context ctx;
    private final Handler handler;
    /**
     * setConfig replaces this field and rebuilds processor in the same call, so the two always
     * describe the same server.
     */
    private PPConfig config;
    private PPDelegate statusListener;
    private RequestProcessor processor;

    /**
     * loginResult and accessToken together form the session: isLoggedIn needs both to be non-null.
     */
    private LoginResult loginResult;
    private String accessToken;
    /**
     * register sets this after its loggedIn call, and every later loggedIn clears it, so it is
     * non-null only for a session begun by signup.
     */
    private RegisterResult signupData;
    private boolean usedDevice;
    private boolean allowAnonymous;
    /**
     * Starts true; getTelephonyDeviceId reads the IMEI only while both this flag and use_imei are
     * set.
     */
    private boolean imeiUsed = true;
    private Contact contact;
    private PersonCert personCert;
    /**
     * sendPreRegisterOrChangePickedPhone sets this before its request starts, and it is kept even
     * when that request fails.
     */
    private String pendingPhone;
    /**
     * listPromotionBanners replaces a null answer with an empty list, so this field is never null.
     */
    private List<AppBanner> promotionBanners = new ArrayList<AppBanner>();

    private String externalSessionId;
    private PlatformCode externalPlatformCode;
    private String externalAccessToken;
    private String externalNickName;
    private String externalProfileImgUrl;
    private String sessionExtraString;

    /**
     * Keys of the calls in flight: run adds a key, and ApiTask removes it on completion or cancel.
     * Several calls share one key (every login uses "login", both area reads use "area"), so they
     * exclude each other. The set is synchronized because run may be called from any thread.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    private PPCore(Context ctx, Handler handler) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity; otherwise the given context is kept.
        this.ctx = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        this.handler = handler;
    }

    public static PPCore getInstance() {
        return instance;
    }

    /** Builds the core; PPImpl calls it from initialize with a default config. */
    public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPDelegate listener) {
        PPCore core = new PPCore(ctx, handler);
        core.statusListener = listener;
        core.setConfig(config);
        // Restores only the token, not loginResult, so isLoggedIn stays false after init until a
        // login answer arrives.
        core.accessToken = core.prefs().getString(KEY_ACCESS_TOKEN, null);
        // Assigned last, so the core is complete when getInstance starts returning it; a second
        // init replaces the previous core and drops its in-memory session.
        instance = core;
    }

    public static boolean isLoggable(LogLevel level) {
        PPCore core = instance;
        // Compares ordinals, DEBUG being 0 and ERROR 1. With ERROR configured, a DEBUG message
        // gives 1 <= 0, false, and an ERROR message gives 1 <= 1, true; with DEBUG configured both
        // pass. Before init, or without a config, nothing is loggable.
        return core != null && core.config != null && core.config.optionalConfig.logLevel.ordinal() <= level.ordinal();
    }

    /** Timeout of each request in milliseconds (request_timeout). */
    public static void setRequestTimeout(int timeoutMillis) {
        // The value is stored as given, with no range check.
        requestTimeout = timeoutMillis;
    }

    public static int getRequestTimeout() {
        return requestTimeout;
    }

    // ------------------------------------------------------------------ state

    public Context getCtx() {
        return ctx;
    }

    public Handler getHandler() {
        return handler;
    }

    public PPConfig getConfig() {
        return config;
    }

    /**
     * A DEV config with develop_env_server_host set points every request at that host, port and
     * path prefix (over http); any other config at the server's own host.
     */
    public void setConfig(PPConfig config) {
        this.config = config;
        PPConfig.OptionalConfig o = config.optionalConfig;
        // Only a DEV config that has a non-empty develop_env_server_host gets a custom processor;
        // DEV without that host, and every other server, take the host that RequestProcessor knows
        // for the server.
        if (config.targetServer == PPConfig.ApiServer.DEV && !TextUtils.isEmpty(o.developEnvServerHost)) {
            // A null prefix becomes an empty one, so the paths are then used without any prefix.
            processor = new RequestProcessor(o.developEnvServerHost, o.developEnvUrlPrefix == null ? "" : o.developEnvUrlPrefix,
                    o.developEnvServerPort);
        } else {
            processor = new RequestProcessor(config.targetServer);
        }
    }

    public void setStatusListener(PPDelegate listener) {
        this.statusListener = listener;
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The session's key, which each request carries as its access token. */
    public synchronized void setAccessToken(String token) {
        // Changes only the in-memory token; a caller that wants the next start to auto-login with
        // it must also call storeAccessToken.
        accessToken = token;
    }

    /** Keeps the token for the auto-login of the next start. */
    public void storeAccessToken(String token) {
        // Writes only the preference; the in-memory session is not changed.
        prefs().edit().putString(KEY_ACCESS_TOKEN, token).commit();
    }

    /** The session as the welcome screen takes it: the member, and the access token as its platform token and session id. */
    public PPAuthToken getAuthToken() {
        // A new object is built on each call; its member is null when no one is signed in.
        return new PPAuthToken(getLoginMember(), accessToken, accessToken);
    }

    /** The answer of the signup that began this session; null when another login began it. */
    public RegisterResult getSignupData() {
        return signupData;
    }

    public boolean isLoggedIn() {
        // After init alone, the token may already be restored while loginResult is still null, so
        // this returns false until a login answers.
        return loginResult != null && accessToken != null;
    }

    public Member getLoginMember() {
        return loginResult == null ? null : loginResult.getMember();
    }

    public long getMemerId() {
        Member m = getLoginMember();
        // 0 stands for no signed-in member, and getpushgroup, setpushgroup and the phone
        // confirmation send it as is.
        return m == null ? 0 : m.getMemberId();
    }

    /** The last login answer as JSON text, the "value" the game gets on login. */
    public String getJsonLoginResult() {
        // Serialized with the shared Gson, so the JSON field names follow LoginResult's Gson
        // mapping.
        return loginResult == null ? null : Util.getGson().toJson(loginResult);
    }

    /** Replaces the login answer, e.g. after the adult authentication changed its flags. */
    public void updataJsonLoginResult(String json) {
        // Replaces the whole answer, member included; the accessToken field is not updated from
        // the new JSON.
        loginResult = Util.getGson().fromJson(json, LoginResult.class);
    }

    public boolean isRequireAdultAuth() {
        // && binds tighter than ||: the result is true when the server asks for adult
        // authentication, or when the config requires it and adultAuthYn is anything but Y (N or
        // null). Example: config true, server flag false, adultAuthYn N gives true.
        return loginResult != null && (loginResult.getRequireAdultAuth() || config.adultAuthRequired && loginResult.getAdultAuthYn() != YN.Y);
    }

    public boolean isExpireAdultAuth() {
        return loginResult != null && loginResult.getExpireAdultAuth();
    }

    public void setIntentionalLogout(boolean intentional) {
        // Persisted at once; storedToken reads it on the next auto-login.
        prefs().edit().putBoolean(KEY_INTENTIONAL_LOGOUT, intentional).commit();
    }

    public void setUsedDevice(boolean used) {
        this.usedDevice = used;
    }

    /** True when this device was used for the app before, so the login starts automatically. */
    public boolean isUsedDevice() {
        return usedDevice;
    }

    public void setAllowAnonymous(boolean allow) {
        this.allowAnonymous = allow;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setImeiUsed(boolean used) {
        this.imeiUsed = used;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /** True when the member's phone is not confirmed yet, so a contact search must ask first. */
    public boolean isContactRequirePhoneAuthConfirm() {
        // A missing contact and an empty phone number both count as unconfirmed.
        return contact == null || TextUtils.isEmpty(contact.getPhoneNumber());
    }

    /** The phone number waiting for its confirmation code. */
    public String getPphone() {
        return pendingPhone;
    }

    public PersonCert getPersonCert() {
        return personCert;
    }

    public void setPersonCert(PersonCert cert) {
        this.personCert = cert;
    }

    public List<AppBanner> getPromotionBannerList() {
        return promotionBanners;
    }

    /** The publisher of the app (GMS, INT or NPS), named by the login answer's member path. */
    public String getAppPublisher() {
        return "GMS";
    }

    /** The profile area's name, set by getProfileArea. */
    public String getAreaName() {
        return areaName;
    }

    private String areaName;

    /** The ids that signed in on this device, latest first. */
    public ArrayList<String> getLastLoginIds() {
        // A missing preference reads as "", which splits into one empty entry that the length
        // check drops, so the list is then empty.
        String ids = prefs().getString(KEY_LOGIN_IDS, "");
        ArrayList<String> list = new ArrayList<String>();
        for (String id : ids.split("\n")) {
            if (id.length() > 0) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * An id already in the list is removed and put back at the front, so there are no duplicates:
     * stored "b\na", remembering "a" gives "a\nb".
     */
    private void rememberLoginId(String id) {
        ArrayList<String> ids = getLastLoginIds();
        ids.remove(id);
        ids.add(0, id);
        prefs().edit().putString(KEY_LOGIN_IDS, TextUtils.join("\n", ids)).commit();
    }

    // external platform session (external_platform_* properties)

    public String getExternalSessionId() {
        return externalSessionId;
    }

    public void setExternalSessionId(String id) {
        this.externalSessionId = id;
    }

    public String getExternalPlatformCode() {
        // Returns the code's text, such as PMANG for ACCOUNT, which the external auto-login sends
        // as platform_code.
        return externalPlatformCode == null ? null : externalPlatformCode.platformCode;
    }

    public void setExternalPlatformCode(PlatformCode code) {
        this.externalPlatformCode = code;
    }

    public void setExternalAccessToken(String token) {
        this.externalAccessToken = token;
    }

    public void setExternalNickName(String nickname) {
        this.externalNickName = nickname;
    }

    public void setExternalProfileImgUrl(String url) {
        this.externalProfileImgUrl = url;
    }

    /** Extra session text sent with every login (extra_session_info). */
    public void setSessionExtraString(String extra) {
        // loginParams adds this as extra_session_info only when it is non-null.
        this.sessionExtraString = extra;
    }

    // ------------------------------------------------------------------ device

    /** The install's device id, shared with other apps of the publisher when share_udid is set. */
    public String getUdid() {
        // Computed on the first call and stored, so the id stays fixed for the install until
        // resetDevice clears the file.
        String udid = prefs().getString(KEY_UDID, null);
        if (udid == null) {
            // With share_udid the platform's ANDROID_ID is used; without it, or when ANDROID_ID is
            // null, Util's salted id is used.
            udid = config.optionalConfig.shareUdid ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)
                    : Util.getSaltSecureId(ctx);
            if (udid == null) {
                udid = Util.getSaltSecureId(ctx);
            }
            prefs().edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    /** The advertising id: the device id hashed for this app. */
    public String getAdid() {
        // Recomputed on every call; unlike getUdid it is not kept in preferences.
        return Util.getSaltSecureId(ctx);
    }

    /** The IMEI when use_imei is set and the permission is granted, else null. */
    public String getTelephonyDeviceId() {
        // Two switches: the config's use_imei and the runtime imeiUsed flag; if either is off,
        // null is returned without touching TelephonyManager.
        if (!config.optionalConfig.useImei || !imeiUsed) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later use getImei, older ones getDeviceId. A missing permission or a null
            // service throws, and the catch turns that into null.
            return Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, including a missing permission, gives null.
            return tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /** Y when an su binary is on the device. */
    public YN isRootedDevice() {
        // Looks for a file named su in four fixed directories; the first one found gives Y.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return YN.Y;
            }
        }
        return YN.N;
    }

    /** Forgets this device's login state (test servers only, see PPImpl.resetDevice). */
    public void resetDevice() {
        // Clears the in-memory session and the stored token first, then the whole pp_core file
        // (the udid, the login ids and the logout flag) and the used-device flag; the next getUdid
        // computes and stores the id again.
        clearSession();
        prefs().edit().clear().commit();
        usedDevice = false;
    }

    /** The contact photo of a phone number, or null. */
    public Bitmap getContactsProfileImage(String phoneNumber) {
        Cursor c = null;
        try {
            // The number is URI-encoded into the PhoneLookup filter path, and only the first
            // matching row's photo is read.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            c = ctx.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            // No matching row, or a contact without a photo, falls through to the null at the end.
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(c.getString(0)));
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged as a warning and turns into a null result.
            PPLog.w("contact photo: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ calls

    interface Call<T> {
        /**
         * Runs on a background thread; anything it throws goes to the callback's onError instead
         * of escaping.
         */
        T call() throws Throwable;
    }

    /** One server call on the thread pool; see the class comment. */
    public class ApiTask<T> extends AsyncTask<Void, Integer, Object> {
        private final String key;
        private final ApiCallback<T> callback;
        private final Call<T> call;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
         * first, so the value is set before it is read.
         */
        private Throwable failure;

        ApiTask(String key, ApiCallback<T> callback, Call<T> call) {
            this.key = key;
            this.callback = callback;
            this.call = call;
        }

        @Override
        protected void onPreExecute() {
            // A null callback is allowed throughout the task; the call then runs without any
            // notification.
            if (callback != null) {
                callback.onPrepare();
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // A null return counts as a success; only a thrown failure is treated as an error.
                return call.call();
            } catch (Throwable t) {
                failure = t;
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // The key is freed before the callback runs, so a callback may start the same call
            // again straight away.
            running.remove(key);
            if (failure != null) {
                // Every failure is logged with its key before the callback hears it.
                PPLog.w("pplus_network", key + " failed: " + failure);
                if (callback != null) {
                    callback.onError(failure);
                }
            } else if (callback != null) {
                // Unchecked cast: the result is whatever the Call returned, typed by the caller's
                // T.
                callback.onSuccess((T) result);
            }
        }

        @Override
        protected void onCancelled(Object result) {
            // A cancelled task frees its key, but no callback hears about the cancel.
            running.remove(key);
        }
    }

    private <T> ApiTask<T> run(String key, ApiCallback<T> callback, Call<T> call) {
        // Set.add returns false when the key is already in flight; the caller then hears
        // onAlreadyRunning on its own thread and gets null back, so any method here may return a
        // null task.
        if (!running.add(key)) {
            if (callback != null) {
                callback.onAlreadyRunning();
            }
            return null;
        }
        ApiTask<T> task = new ApiTask<T>(key, callback, call);
        // Calls run in parallel on the shared pool; only calls that share a key exclude each
        // other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /** Sends one request; a path with {app_id} gets the configured app id unless the params name one. */
    private <T> T exec(BasicJsonUrlRequest<T> request, Map<String, Object> params) throws Throwable {
        // A raw URL containing {app_id} gets app_id from the config unless the params already name
        // one. The map is copied before the put, so the caller's map is never changed; a null map
        // becomes a new one.
        if (request.getRawUrl().contains("{app_id}") && (params == null || !params.containsKey("app_id"))) {
            params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            params.put("app_id", config.appId);
        }
        // Any failure thrown by execV2 propagates to ApiTask, which passes it to onError.
        return processor.execV2(request, params);
    }

    /** A plain call of one request with the given parameters. */
    private <T> ApiTask<T> api(final BasicJsonUrlRequest<T> request, ApiCallback<T> callback, final Object... keyValues) {
        // The raw URL is the key, so two calls of the same request exclude each other even when
        // their parameters differ.
        return run(request.getRawUrl(), callback, new Call<T>() {
            @Override
            public T call() throws Throwable {
                // keyValues come in name, value pairs and are turned into the request's parameter
                // map.
                return exec(request, Util.<String, Object>newMap(keyValues));
            }
        });
    }

    /** A PPServiceCallback as an ApiCallback: a failure carries its result code as a number. */
    private static <T> ApiCallback<T> service(final PPServiceCallback<T> callback) {
        // Only onSuccess and onError are forwarded, so a PPServiceCallback never hears onPrepare
        // or onAlreadyRunning.
        return new com.brareno.core.ApiCallbackAdapter<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable t) {
                // -1 stands for any failure that is not an ApiFailException, or whose result code
                // is not a number; a result code of "9001" becomes 9001.
                int code = -1;
                if (t instanceof ApiFailException) {
                    try {
                        code = Integer.parseInt(((ApiFailException) t).resultCode);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                }
                // String.valueOf turns a null message into the text "null".
                callback.onFail(code, String.valueOf(t.getMessage()));
            }
        };
    }

    // ------------------------------------------------------------------ login

    private Map<String, Object> loginParams(String version, Object... keyValues) {
        // Every login sends the SDK version and the udid; extra_session_info is added only when it
        // has been set.
        Map<String, Object> p = Util.newMap(keyValues);
        p.put("sdk_ver", version);
        p.put("udid", getUdid());
        if (sessionExtraString != null) {
            p.put("extra_session_info", sessionExtraString);
        }
        return p;
    }

    private Map<String, Object> agreeParams(Map<String, Object> p, boolean mobile, boolean privacy, boolean mktg, boolean night) {
        // Each consent goes as Y or N.
        p.put("agree_mobile_service_yn", mobile ? "Y" : "N");
        p.put("agree_privacy_yn", privacy ? "Y" : "N");
        p.put("agree_mktg_yn", mktg ? "Y" : "N");
        p.put("agree_night_mktg_yn", night ? "Y" : "N");
        return p;
    }

    /** Keeps a login answer: the member and its token; the token is stored for the auto-login. */
    private synchronized Member loggedIn(LoginResult result) {
        // Synchronized with clearSession and setAccessToken, so a login answer and a logout cannot
        // interleave their writes to the session.
        loginResult = result;
        signupData = null;
        accessToken = result.getAccessToken();
        // One commit persists the token and resets the intentional-logout flag, so the next start
        // can auto-login again.
        prefs().edit().putString(KEY_ACCESS_TOKEN, accessToken).putBoolean(KEY_INTENTIONAL_LOGOUT, false).commit();
        return result.getMember();
    }

    private synchronized void clearSession() {
        // Also drops the cached contact; signupData, personCert and the external session values
        // are kept.
        loginResult = null;
        accessToken = null;
        contact = null;
        prefs().edit().remove(KEY_ACCESS_TOKEN).commit();
    }

    /** A login whose answer becomes the session; the callback gets the member. */
    private ApiTask<Member> login(final BasicJsonUrlRequest<LoginResult> request, ApiCallback<Member> callback,
            final Map<String, Object> params) {
        // Every login shares the key "login", so only one login of any kind runs at a time.
        return run("login", callback, new Call<Member>() {
            @Override
            public Member call() throws Throwable {
                // The member is taken from the answer after it became the session, so the callback
                // already sees isLoggedIn true.
                return loggedIn(exec(request, params));
            }
        });
    }

    /** The stored token, or a failure API_ERR_AUTH_ACCESS_TOKEN when there is none to log in with. */
    private String storedToken() throws ApiFailException {
        // Reads preferences, not the in-memory accessToken.
        String token = prefs().getString(KEY_ACCESS_TOKEN, null);
        // After an intentional logout the stored token is refused even if one is still present.
        if (token == null || prefs().getBoolean(KEY_INTENTIONAL_LOGOUT, false)) {
            throw new ApiFailException(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN);
        }
        return token;
    }

    /**
     * Auto-login with the stored token, or through the external platform's session when one is
     * set. A member who must pass adult authentication first is reported as such.
     */
    public ApiTask<LoginResult> autoLogin(final AutologinCallback callback, final String version) {
        // Shares the "login" key with every other login; this adapter's onPrepare and
        // onAlreadyRunning are empty, so AutologinCallback hears neither.
        return run("login", new com.brareno.core.ApiCallbackAdapter<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Checked after loggedIn has stored the answer, because isRequireAdultAuth reads
                // loginResult.
                if (isRequireAdultAuth()) {
                    callback.onAdultAuthRequired(result.getMember());
                } else {
                    callback.onLoginSuccess(result.getMember());
                }
            }

            @Override
            public void onError(Throwable t) {
                callback.onFail(t);
            }
        }, new Call<LoginResult>() {
            @Override
            public LoginResult call() throws Throwable {
                LoginResult result;
                // A non-empty external session id takes precedence over the stored token;
                // storedToken is then never called, so the intentional-logout flag does not apply
                // to this path.
                if (!TextUtils.isEmpty(externalSessionId)) {
                    result = exec(RequestFactory.EXTERN_AUTO_LOGIN, loginParams(version, "session_id", externalSessionId,
                            "platform_code", getExternalPlatformCode(), "access_token", externalAccessToken,
                            "nickname", externalNickName, "profile_img_url", externalProfileImgUrl));
                } else {
                    // When no token is usable, storedToken throws API_ERR_AUTH_ACCESS_TOKEN, which
                    // reaches callback.onFail.
                    result = exec(RequestFactory.AUTO_LOGIN, loginParams(version, "access_token", storedToken()));
                }
                // The session is stored even when the member still has to pass adult
                // authentication.
                loggedIn(result);
                return result;
            }
        });
    }

    public ApiTask<Member> autoLoginWithSNS(final ApiCallback<Member> callback, final String version) {
        return run("login", callback, new Call<Member>() {
            @Override
            public Member call() throws Throwable {
                // Like autoLogin, it fails with API_ERR_AUTH_ACCESS_TOKEN when there is no stored
                // token or the last logout was intentional.
                return loggedIn(exec(RequestFactory.AUTO_LOGIN_WITH_SNS, loginParams(version, "access_token", storedToken())));
            }
        });
    }

    public ApiTask<Member> autologinWithSNS_share(ApiCallback<Member> callback, String version) {
        // Same request and key as autoLoginWithSNS.
        return autoLoginWithSNS(callback, version);
    }

    public ApiTask<Member> loginWithSNS(ApiCallback<Member> callback, String version, String provider, String providerToken,
            boolean mobile, boolean privacy, boolean mktg, boolean night) {
        return login(RequestFactory.LOGIN_WITH_SNS, callback, agreeParams(loginParams(version, "provider", provider,
                "provider_access_token", providerToken), mobile, privacy, mktg, night));
    }

    public ApiTask<Member> loginByAccessToken(ApiCallback<Member> callback, String version, String token) {
        // Uses the token the caller supplies, not the stored one.
        return login(RequestFactory.LOGIN_WITH_SNS_ACCESS_TOKEN, callback, loginParams(version, "access_token", token));
    }

    public ApiTask<Member> loginByExternProvider(ApiCallback<Member> callback, String version, String provider, String extId,
            String extAccessToken, String nickname, String profileImgUrl, boolean mktg, boolean night) {
        // Only the marketing and night-marketing consents are sent on this path.
        Map<String, Object> p = loginParams(version, "provider", provider, "ext_id", extId, "ext_access_token", extAccessToken,
                "nickname", nickname, "profile_img_url", profileImgUrl, "agree_mktg_yn", mktg ? "Y" : "N",
                "agree_night_mktg_yn", night ? "Y" : "N");
        return login(RequestFactory.EXTERN_PROVIDER_LOGIN, callback, p);
    }

    public ApiTask<Member> loginByGuest(ApiCallback<Member> callback, String version, boolean mobile, boolean privacy,
            boolean mktg, boolean night) {
        return login(RequestFactory.LOGIN_BY_GUEST, callback, agreeParams(loginParams(version), mobile, privacy, mktg, night));
    }

    /**
     * The welcome screen's guest login of this device, without the consents (setMemberPrivacySetting
     * sends them after it); the callback gets the session.
     */
    public ApiTask<PPAuthToken> login(ApiCallback<PPAuthToken> callback) {
        return run("login", callback, new Call<PPAuthToken>() {
            @Override
            public PPAuthToken call() throws Throwable {
                // Sends an empty sdk_ver and no consents; the answer becomes the session as with
                // any other login.
                loggedIn(exec(RequestFactory.LOGIN_BY_GUEST, loginParams("")));
                // Built after loggedIn, so it carries the new member and token.
                return getAuthToken();
            }
        });
    }

    public ApiTask<Member> loginByGuest_share(ApiCallback<Member> callback, String version, boolean mobile, boolean privacy,
            boolean mktg, boolean night) {
        return login(RequestFactory.LOGIN_BY_GUEST_SHARE, callback, agreeParams(loginParams(version), mobile, privacy, mktg, night));
    }

    public ApiTask<Member> loginByGuest_share_tq(ApiCallback<Member> callback, String version, boolean mobile, boolean privacy,
            boolean mktg, boolean night) {
        return login(RequestFactory.LOGIN_BY_GUEST_SHARE_TQ, callback, agreeParams(loginParams(version), mobile, privacy, mktg, night));
    }

    public ApiTask<Member> loginByMemberChoice(ApiCallback<Member> callback, String version, String provider, String providerToken,
            Long memberNo) {
        return login(RequestFactory.LOGIN_BY_MEMBER_CHOICE, callback, loginParams(version, "provider", provider,
                "provider_access_token", providerToken, "member_id", memberNo));
    }

    /**
     * Login with the publisher id and password, or (merge) login that joins the signed-in
     * anonymous member to that id; a merge answers the merged member's AuthInfo.
     */
    @SuppressWarnings("unchecked")
    public <T> ApiTask<T> login(final boolean merge, ApiCallback<T> callback, final String id, final String password,
            final String version) {
        return run("login", callback, new Call<T>() {
            @Override
            public T call() throws Throwable {
                // The id goes under the email field for both the plain and the merge login.
                Map<String, Object> p = loginParams(version, "email", id, "passwd", password);
                if (merge) {
                    // A merge sends the current session's token, so it relies on a member already
                    // being signed in.
                    p.put("access_token", accessToken);
                    LoginResult result = exec(RequestFactory.ACCT_MERGE, p);
                    loggedIn(result);
                    // The id is remembered only after the request succeeded, since a failure
                    // throws before this line.
                    rememberLoginId(id);
                    // The caller must pick T to match merge, AuthInfo for a merge and Member
                    // otherwise; these casts are not checked at run time here.
                    return (T) authInfo(result);
                }
                Member member = loggedIn(exec(RequestFactory.LOGIN, p));
                rememberLoginId(id);
                return (T) member;
            }
        });
    }

    private static AuthInfo authInfo(LoginResult result) {
        // Only the token is copied into the AuthInfo.
        AuthInfo info = new AuthInfo();
        info.setToken(result.getAccessToken());
        return info;
    }

    public ApiTask<Member> captchaLogin(ApiCallback<Member> callback, final String id, String password, String captcha, String version) {
        // Parameters are built on the calling thread, so getUdid runs there, unlike login(merge,
        // ...), which builds them in the background.
        final Map<String, Object> p = loginParams(version, "email", id, "passwd", password, "captcha", captcha);
        return run("login", callback, new Call<Member>() {
            @Override
            public Member call() throws Throwable {
                Member member = loggedIn(exec(RequestFactory.CAPTCHAR_LOGIN, p));
                rememberLoginId(id);
                return member;
            }
        });
    }

    public ApiTask<AuthInfo> loginByAuthCode(ApiCallback<AuthInfo> callback, final YN merge, final String authCode,
            final String accountSrl, final String version) {
        return run("login", callback, new Call<AuthInfo>() {
            @Override
            public AuthInfo call() throws Throwable {
                // The merge flag goes as the YN value itself, along with the current session's
                // token.
                LoginResult result = exec(RequestFactory.LOGIN_AUTHCODE, loginParams(version, "merge_yn", merge, "auth_code", authCode,
                        "account_srl", accountSrl, "access_token", accessToken));
                loggedIn(result);
                return authInfo(result);
            }
        });
    }

    public ApiTask<AuthInfo> loginAndSetSSO(ApiCallback<AuthInfo> callback, final YN merge, final String accountSrl,
            final String password, final String provider, final String clientId, final String providerToken,
            final String refreshToken, final String offline, final String version) {
        return run("login", callback, new Call<AuthInfo>() {
            @Override
            public AuthInfo call() throws Throwable {
                // Sends the SSO provider's tokens together with the account's password and the
                // current session's token; the answer becomes the session.
                LoginResult result = exec(RequestFactory.LOGIN_SET_SSO, loginParams(version, "merge_yn", merge,
                        "account_srl", accountSrl, "passwd", password, "provider", provider, "client_id", clientId,
                        "provider_access_token", providerToken, "refresh_token", refreshToken, "offline", offline,
                        "access_token", accessToken));
                loggedIn(result);
                return authInfo(result);
            }
        });
    }

    /** Signs up with the publisher id; the new account is signed in. */
    public ApiTask<RegisterResult> register(ApiCallback<RegisterResult> callback, final String email, final String nickname,
            final String password, final boolean emailLogin, final boolean mobile, final boolean pmangEula, final boolean privacy) {
        return run("login", callback, new Call<RegisterResult>() {
            @Override
            public RegisterResult call() throws Throwable {
                // Only the mobile and privacy consents come from the caller; marketing and night
                // marketing are always sent as N.
                LoginResult result = exec(RequestFactory.REGISTER, agreeParams(loginParams("", "email", email,
                        "nickname", nickname, "passwd", password, "email_login_yn", emailLogin ? "Y" : "N",
                        "agree_pmang_eula_yn", pmangEula ? "Y" : "N"), mobile, privacy, false, false));
                loggedIn(result);
                rememberLoginId(email);
                // Set after loggedIn, which clears signupData, so this empty RegisterResult stays
                // until the next login.
                signupData = new RegisterResult();
                return signupData;
            }
        });
    }

    public ApiTask<String> checkOldMember(ApiCallback<String> callback, String email, String oldId) {
        return api(RequestFactory.CHECK_OLD_MEMBERID, callback, "email", email, "old_id", oldId);
    }

    /** Signs the device's account in at the SNS provider; the answer's code logs in with loginWithSNS. */
    public ApiTask<OAuthAuthorizeResult> authorizeSnsOAuth(String provider, String account, ApiCallback<OAuthAuthorizeResult> callback) {
        // The udid is read on the calling thread when the call is made.
        return api(RequestFactory.AUTHORIZE_GPM_OAUTH, callback, "provider", provider, "account", account, "udid", getUdid());
    }

    public ApiTask<AuthInfo> requireAuthInfo(ApiCallback<AuthInfo> callback) {
        return api(RequestFactory.GET_AUTH_INFO, callback);
    }

    public ApiTask<Boolean> resetConfirmPassword(ApiCallback<Boolean> callback, String token, String loginId, String password) {
        return api(RequestFactory.RESET_PASSWD, callback, "temp_token", token, "email", loginId, "passwd", password);
    }

    public ApiTask<MemberAttirbuteDupCheckResult> checkDuplicate(ApiCallback<MemberAttirbuteDupCheckResult> callback,
            MemberAttribute attribute, String value) {
        // Any attribute other than NICKNAME goes to the email check; the parameter name is the
        // attribute's name in lower case, so NICKNAME sends "nickname".
        return api(attribute == MemberAttribute.NICKNAME ? RequestFactory.ACCT_NICK_CHECK_DUP : RequestFactory.ACCT_EMAIL_CHECK_DUP,
                callback, attribute.name().toLowerCase(), value);
    }

    public ApiTask<DeviceUsed> getDeviceUsed(ApiCallback<DeviceUsed> callback) {
        // imei is null unless getTelephonyDeviceId is allowed to read it.
        return api(RequestFactory.GET_DEVICE_USED, callback, "udid", getUdid(), "imei", getTelephonyDeviceId());
    }

    // ------------------------------------------------------------------ logout and unregister

    /** Local logout: the session and the stored token are forgotten. */
    public void logout() {
        // Local only: no request is sent. The intentional flag then stops storedToken from
        // auto-logging in on the next start.
        clearSession();
        setIntentionalLogout(true);
    }

    /** A call with the member's token that ends the session when it succeeds. */
    private <T> ApiTask<T> endSession(final BasicJsonUrlRequest<T> request, ApiCallback<T> callback, final Object... keyValues) {
        // The session ends only after the request succeeds; on failure it stays, and the callback
        // hears onError.
        return run(request.getRawUrl(), callback, new Call<T>() {
            @Override
            public T call() throws Throwable {
                T result = exec(request, Util.<String, Object>newMap(keyValues));
                // logout also removes the stored token and sets the intentional-logout flag.
                logout();
                return result;
            }
        });
    }

    public ApiTask<Boolean> logout(ApiCallback<Boolean> callback) {
        // Same request and key as logoutForDashboard, so the two exclude each other.
        return endSession(RequestFactory.LOGOUT, callback);
    }

    public ApiTask<Boolean> logoutForDashboard(ApiCallback<Boolean> callback) {
        return endSession(RequestFactory.LOGOUT, callback);
    }

    public ApiTask<Boolean> logoutWithSNS(ApiCallback<? super Boolean> callback) {
        // The double cast lets a callback of a wider type, such as ApiCallback<Object>, receive
        // the Boolean; it is unchecked, so the compiler does not verify it.
        return endSession(RequestFactory.LOGOUT_WITH_SNS, (ApiCallback<Boolean>) (ApiCallback<?>) callback);
    }

    public ApiTask<Boolean> logoutWithGooglePlay(ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.LOGOUT_WITH_GOOGLEPLAY, (ApiCallback<Boolean>) (ApiCallback<?>) callback);
    }

    public ApiTask<Boolean> logoutByExternProvider(String provider, ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.EXTERN_PROVIDER_LOGOUT, (ApiCallback<Boolean>) (ApiCallback<?>) callback, "provider", provider);
    }

    public ApiTask<Boolean> unregisterMemberByExternProvider(String provider, ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.EXTERN_PROVIDER_UNREGISTER, (ApiCallback<Boolean>) (ApiCallback<?>) callback, "provider", provider);
    }

    public ApiTask<Boolean> revokeMemberByExternProvider(String provider, ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.EXTERN_PROVIDER_REVOKE, (ApiCallback<Boolean>) (ApiCallback<?>) callback, "provider", provider);
    }

    public ApiTask<Boolean> unregisterBySNS(ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.UNREGISTER_BY_SNS, (ApiCallback<Boolean>) (ApiCallback<?>) callback);
    }

    public ApiTask<Boolean> revokeBySNS(ApiCallback<? super Boolean> callback) {
        return endSession(RequestFactory.REVOKE_BY_SNS, (ApiCallback<Boolean>) (ApiCallback<?>) callback);
    }

    /** Unregisters the anonymous member; the callback's success carries no value. */
    public ApiTask<Boolean> unRegisterUserData(final ApiCallback<? super Void> callback) {
        // This adapter passes prepare, error and already-running through, but hands on null
        // instead of the Boolean. The udid is read on the calling thread.
        return endSession(RequestFactory.UNREGISTER_USER, new com.brareno.core.ApiCallbackAdapter<Boolean>() {
            @Override
            public void onPrepare() {
                callback.onPrepare();
            }

            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

            @Override
            public void onAlreadyRunning() {
                callback.onAlreadyRunning();
            }
        }, "udid", getUdid());
    }

    // ------------------------------------------------------------------ member and profile

    public ApiTask<MemberInfo> getMember(ApiCallback<MemberInfo> callback, long memberId) {
        // A non-positive id asks for the signed-in member as @self.
        return api(RequestFactory.MEMBER_INFO, callback, "member_id", memberId > 0 ? memberId : "@self");
    }

    public ApiTask<PagingList<App>> getMemberApps(final Map<String, Object> params, ApiCallback<PagingList<App>> callback) {
        return run(RequestFactory.MEMBER_APPS.getRawUrl(), callback, new Call<PagingList<App>>() {
            @Override
            public PagingList<App> call() throws Throwable {
                // The caller's map is passed as is; exec copies it before adding app_id.
                return exec(RequestFactory.MEMBER_APPS, params);
            }
        });
    }

    public ApiTask<PagingList<App>> getMemberAppList(ApiCallback<PagingList<App>> callback, long memberId, PagingParam paging) {
        Map<String, Object> params = paging.toMap();
        // the screens pass a non-positive id (PPUnregisterMemberConfirm's -1) for the signed-in member
        params.put("member_id", memberId > 0 ? memberId : "@self");
        return getMemberApps(params, callback);
    }

    public ApiTask<AppInfo> getAppInfo(ApiCallback<AppInfo> callback) {
        return run(RequestFactory.APP_INFO.getRawUrl(), callback, new Call<AppInfo>() {
            @Override
            public AppInfo call() throws Throwable {
                // app_id is passed explicitly. The App answer becomes an AppInfo by a Gson round
                // trip, so fields with matching JSON names carry over and the rest keep their
                // defaults.
                App app = exec(RequestFactory.APP_INFO, Util.<String, Object>newMap("app_id", config.appId));
                return Util.getGson().fromJson(Util.getGson().toJson(app), AppInfo.class);
            }
        });
    }

    public ApiTask<Map<String, CompositeRespItem>> executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> callback,
            final CompositeUrlRequest request, final Map<String, Object> params) {
        // A fixed key, so only one composite request runs at a time; it goes to execV2 directly,
        // without the {app_id} filling of exec.
        return run("/composite", callback, new Call<Map<String, CompositeRespItem>>() {
            @Override
            public Map<String, CompositeRespItem> call() throws Throwable {
                return processor.execV2(request, params);
            }
        });
    }

    public ApiTask<Boolean> updateFeeling(ApiCallback<Boolean> callback, final String feeling) {
        return run(RequestFactory.UPDATE_FEELING.getRawUrl(), callback, new Call<Boolean>() {
            @Override
            public Boolean call() throws Throwable {
                Boolean ok = exec(RequestFactory.UPDATE_FEELING, Util.<String, Object>newMap("feeling", feeling));
                // Only after the server accepted it does the in-memory member take the new
                // feeling, so screens that read it see the change without reloading.
                if (getLoginMember() != null) {
                    getLoginMember().setFeeling(feeling);
                }
                return ok;
            }
        });
    }

    public ApiTask<ProfileAll> getProfileAll(ApiCallback<ProfileAll> callback) {
        return api(RequestFactory.GET_PROFILE_ALL, callback);
    }

    public ApiTask<HashMap<String, String>> getProfileNickname(ApiCallback<HashMap<String, String>> callback) {
        return api(RequestFactory.GET_PROFILE_NICKNAME, callback);
    }

    public ApiTask<Boolean> setProfileNickname(ApiCallback<Boolean> callback, String nickname) {
        return api(RequestFactory.SET_PROFILE_NICKNAME, callback, "nickname", nickname);
    }

    public ApiTask<HashMap<String, String>> getProfileGender(ApiCallback<HashMap<String, String>> callback) {
        return api(RequestFactory.GET_PROFILE_GENDER, callback);
    }

    public ApiTask<UserProfileGender> getProfileGender(final PPServiceCallback<UserProfileGender> callback) {
        return run(RequestFactory.GET_PROFILE_GENDER.getRawUrl(), service(callback), new Call<UserProfileGender>() {
            @Override
            public UserProfileGender call() throws Throwable {
                UserProfileGender gender = new UserProfileGender();
                // Takes the gender entry of the map answer; a missing entry gives a null gender.
                gender.setGender(exec(RequestFactory.GET_PROFILE_GENDER, null).get("gender"));
                return gender;
            }
        });
    }

    public ApiTask<UserProfileGender> setProfileGender(PPServiceCallback<UserProfileGender> callback, final String gender) {
        return run(RequestFactory.SET_PROFILE_GENDER.getRawUrl(), service(callback), new Call<UserProfileGender>() {
            @Override
            public UserProfileGender call() throws Throwable {
                // The server's answer is not read; the result echoes the gender that was sent.
                exec(RequestFactory.SET_PROFILE_GENDER, Util.<String, Object>newMap("gender", gender));
                UserProfileGender result = new UserProfileGender();
                result.setGender(gender);
                return result;
            }
        });
    }

    public ApiTask<MyArea> getProfileArea(ApiCallback<MyArea> callback) {
        // Both getProfileArea overloads share the key "area", so they exclude each other, and both
        // keep the district name for getAreaName.
        return run("area", callback, new Call<MyArea>() {
            @Override
            public MyArea call() throws Throwable {
                MyArea area = exec(RequestFactory.GET_PROFILE_AREA, null);
                // A null answer clears the kept name as well.
                areaName = area == null ? null : area.getDistrictName();
                return area;
            }
        });
    }

    public ApiTask<UserProfileArea> getProfileArea(PPServiceCallback<UserProfileArea> callback) {
        return run("area", service(callback), new Call<UserProfileArea>() {
            @Override
            public UserProfileArea call() throws Throwable {
                MyArea area = exec(RequestFactory.GET_PROFILE_AREA, null);
                areaName = area == null ? null : area.getDistrictName();
                // A Gson round trip from MyArea to UserProfileArea: fields with the same JSON
                // names carry over.
                return Util.getGson().fromJson(Util.getGson().toJson(area), UserProfileArea.class);
            }
        });
    }

    public ApiTask<UserProfileArea> setProfileArea(PPServiceCallback<UserProfileArea> callback, final long srlCounty,
            final long srlDistrict) {
        return run(RequestFactory.SET_PROFILE_AREA.getRawUrl(), service(callback), new Call<UserProfileArea>() {
            @Override
            public UserProfileArea call() throws Throwable {
                exec(RequestFactory.SET_PROFILE_AREA, Util.<String, Object>newMap("srl_county", srlCounty, "srl_district", srlDistrict));
                // Built from a JSON text of the two numbers sent, so the result holds exactly what
                // was requested: 11 and 110 give {"srl_county":11,"srl_district":110}.
                return Util.getGson().fromJson("{\"srl_county\":" + srlCounty + ",\"srl_district\":" + srlDistrict + "}",
                        UserProfileArea.class);
            }
        });
    }

    public ApiTask<List<AreaItem>> listProfileArea(PPServiceCallback<List<AreaItem>> callback, int depth, long parentSrl) {
        return api(RequestFactory.LIST_PROFILE_AREA, service(callback), "depth", depth, "parent_srl", parentSrl);
    }

    public ApiTask<List<String>> getProfileImageList(ApiCallback<List<String>> callback) {
        return api(RequestFactory.GET_PROFILE_IMAGES, callback);
    }

    public ApiTask<Boolean> setProfileImageUrl(ApiCallback<Boolean> callback, String url) {
        return api(RequestFactory.SET_PROFILE_IMAGE, callback, "profile_img_url", url);
    }

    /** Uploads an image file as the profile image; the answer holds its profile_img_url. */
    public ApiTask<HashMap<String, String>> uploadProfileImage(ApiCallback<HashMap<String, String>> callback, final File image) {
        // The key is a fixed path; the file goes under profile_img through execV2 directly,
        // without exec's {app_id} filling.
        return run("/accounts/profile/2/update", callback, new Call<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> call() throws Throwable {
                return processor.execV2(new ImageUploadRequest(), Util.<String, Object>newMap("profile_img", image));
            }
        });
    }

    public ApiTask<List<District>> listCounty(ApiCallback<List<District>> callback, int districtSrl) {
        return api(RequestFactory.MISC_LIST_DISTRICT, callback, "district_srl", districtSrl);
    }

    public ApiTask<List<District>> listDistrict(ApiCallback<List<District>> callback) {
        return api(RequestFactory.MISC_LIST_COUNTY, callback);
    }

    // ------------------------------------------------------------------ push

    public ApiTask<RegisterTokenResult> registerGCM(String regId, boolean allow, ApiCallback<RegisterTokenResult> callback) {
        // The push consent goes as Y or N, with the udid read on the calling thread.
        return api(RequestFactory.GCM_REGISTER, callback, "reg_id", regId, "push_allow_yn", allow ? "Y" : "N", "udid", getUdid());
    }

    public ApiTask<String> setPushAllow(ApiCallback<String> callback, boolean allow) {
        return api(RequestFactory.PUSH_ALLOW, callback, "push_allow_yn", allow ? "Y" : "N", "udid", getUdid());
    }

    public ApiTask<String> setpushgroup(ApiCallback<String> callback, String token, String groupIds, String state) {
        // member_id is 0 when no one is signed in, and the token is the one passed in, not the
        // session's.
        return api(RequestFactory.SET_PUSH_GROUP, callback, "member_id", getMemerId(), "access_token", token,
                "group_ids", groupIds, "state", state);
    }

    public ApiTask<JSONObject> getpushgroup(ApiCallback<JSONObject> callback, String token) {
        return api(RequestFactory.GET_PUSH_GROUP, callback, "member_id", getMemerId(), "access_token", token);
    }

    // ------------------------------------------------------------------ banners, inspection, crack apps

    public ApiTask<Inspection> inspectionCheck(ApiCallback<Inspection> callback) {
        return api(RequestFactory.CHECK_INSPECTION, callback);
    }

    /** Lists the app's promotion banners and keeps them for PPPromotionBanner. */
    public ApiTask<List<AppBanner>> listPromotionBanners(ApiCallback<List<AppBanner>> callback, final String payload) {
        return run(RequestFactory.BANNER_INFO.getRawUrl(), callback, new Call<List<AppBanner>>() {
            @Override
            public List<AppBanner> call() throws Throwable {
                List<AppBanner> banners = exec(RequestFactory.BANNER_INFO, Util.<String, Object>newMap("payload", payload));
                // A null answer becomes an empty list, so getPromotionBannerList never returns
                // null.
                promotionBanners = banners == null ? new ArrayList<AppBanner>() : banners;
                return promotionBanners;
            }
        });
    }

    public ApiTask<List<String>> listCrackApps(ApiCallback<List<String>> callback) {
        return api(RequestFactory.CRACK_TOOLS, callback);
    }

    // ------------------------------------------------------------------ policy, referrer, invitations

    public ApiTask<Boolean> setAdvertisePolicy(boolean agree, boolean agreeNight, ApiCallback<Boolean> callback) {
        // appId is sent under that name next to the consents, each as Y or N.
        return api(RequestFactory.SET_POLICY_ADVERTISE, callback, "appId", config.appId, "agree_mktg_yn", agree ? "Y" : "N",
                "agree_night_mktg_yn", agreeNight ? "Y" : "N");
    }

    /** Sends the device's advertising consents for the signed-in member, as setAdvertisePolicy does. */
    public ApiTask<Void> setMemberPrivacySetting(ApiCallback<Void> callback) {
        // The consents are read from Utility on the calling thread when the call is made, not when
        // the request runs.
        final Map<String, Object> p = Util.newMap("appId", config.appId, "agree_mktg_yn", Utility.isAdvertiseTerm() ? "Y" : "N",
                "agree_night_mktg_yn", Utility.isAdvertiseNightTerm() ? "Y" : "N");
        // Shares its key with setAdvertisePolicy, so the two exclude each other.
        return run(RequestFactory.SET_POLICY_ADVERTISE.getRawUrl(), callback, new Call<Void>() {
            @Override
            public Void call() throws Throwable {
                exec(RequestFactory.SET_POLICY_ADVERTISE, p);
                // The server's answer is dropped; the callback gets null on success.
                return null;
            }
        });
    }

    public ApiTask<String> sendReferrer(String referrer, String timestamp, ApiCallback<String> callback) {
        // The udid is read on the calling thread when the call is made.
        return api(RequestFactory.SAVE_REFERRER, callback, "referrer", referrer, "timestamp", timestamp, "udid", getUdid());
    }

    public ApiTask<String> sendInvitationReferrer(String referrer, ApiCallback<? super String> callback) {
        return api(RequestFactory.INVITATION_REFERRER, (ApiCallback<String>) (ApiCallback<?>) callback, "referrer", referrer);
    }

    public ApiTask<SMSMessage> getContactInvitationMessage(boolean sms, boolean recommend, ApiCallback<SMSMessage> callback) {
        return api(RequestFactory.GET_CONTACT_INVITATION_MESSAGE, callback, "type", sms ? "SMS" : "SHARE",
                "recommend_yn", recommend ? "Y" : "N");
    }

    public ApiTask<ContactInvitation> contactInvite(ApiCallback<ContactInvitation> callback, boolean useKakao, String receivers,
            String controller, boolean recommend) {
        return api(RequestFactory.CONTACT_INVITE, callback, "use_kakao_yn", useKakao ? "Y" : "N", "receivers", receivers,
                "controller", controller, "recommend_yn", recommend ? "Y" : "N");
    }

    // ------------------------------------------------------------------ contacts and friends

    /**
     * Sends the device's phone contacts to the server; returns how many were read (0 without the
     * contacts permission). The callback gets the server's count.
     */
    public long exportContacts(ApiCallback<Long> callback) {
        // The contacts are read synchronously on the calling thread before the request starts.
        final JSONArray contacts = new JSONArray();
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // Each row becomes {"name", "phone_number"}; the whole array is sent as one JSON text.
            while (c != null && c.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("name", c.getString(0));
                o.put("phone_number", c.getString(1));
                contacts.put(o);
            }
        } catch (Exception e) {
            // Any failure, such as a missing permission, is logged, and the contacts read up to
            // then are still sent.
            PPLog.w("read contacts: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The returned task is dropped; if the same request is already in flight the callback
        // hears onAlreadyRunning, and the count is returned anyway.
        api(RequestFactory.CONTACTS_IMPORT, callback, "contacts", contacts.toString());
        // The local count, which may differ from the count the server reports to the callback.
        return contacts.length();
    }

    public ApiTask<PagingResult<ContactFriend>> listFriendAll(PPServiceCallback<PagingResult<ContactFriend>> callback,
            final PagingParam paging) {
        return run(RequestFactory.LIST_FRIEND_ALL.getRawUrl(), service(callback), new Call<PagingResult<ContactFriend>>() {
            @Override
            public PagingResult<ContactFriend> call() throws Throwable {
                return exec(RequestFactory.LIST_FRIEND_ALL, paging.toMap());
            }
        });
    }

    public ApiTask<String> setFriendBlock(PPServiceCallback<String> callback, final long memberId, final boolean block) {
        // A fixed key, so only one block change runs at a time, whichever member it concerns.
        return run("setBlock", service(callback), new Call<String>() {
            @Override
            public String call() throws Throwable {
                // The answer is turned into text with String.valueOf, so a null answer becomes
                // "null".
                return String.valueOf(exec(RequestFactory.SET_BLOCK, Util.<String, Object>newMap("member_id", memberId,
                        "block_yn", block ? "Y" : "N")));
            }
        });
    }

    public ApiTask<String> restorePhoneContact(ApiCallback<String> callback) {
        return api(RequestFactory.RESTORE_FRIENDS_CONTACT, callback);
    }

    public ApiTask<String> deleteFriendsByType(ApiCallback<String> callback, boolean contactFriends, boolean gameFriends) {
        return api(RequestFactory.DELETE_FRIENDS_BY_TYPE, callback, "contact_yn", contactFriends ? "Y" : "N",
                "game_yn", gameFriends ? "Y" : "N");
    }

    /** Asks for a confirmation code for the phone number. */
    public ApiTask<String> sendPreRegisterOrChangePickedPhone(ApiCallback<String> callback, String phoneNumber, String countryCode) {
        // Set before the request is sent, so getPphone returns it even when the request fails or
        // is already running.
        pendingPhone = phoneNumber;
        return api(RequestFactory.REGISTER_PHONE_CONTACT, callback, "step", "pre", "phone_number", phoneNumber,
                "country_cd", countryCode, "udid", getUdid());
    }

    /**
     * Confirms the phone number with its code (PPMemberSettingPhoneAuthConfirm passes the number, then
     * the code); the callback gets the updated member.
     */
    public ApiTask<MemberInfo> sendRegisterOrChangePickedPhone(ApiCallback<MemberInfo> callback, final String phoneNumber,
            final String authNumber) {
        return run(RequestFactory.REGISTER_PHONE_CONTACT.getRawUrl(), callback, new Call<MemberInfo>() {
            @Override
            public MemberInfo call() throws Throwable {
                // Two requests in one task: first confirm the code, then reload the member; a
                // failure of either reaches onError, and contact changes only when both succeed.
                exec(RequestFactory.REGISTER_PHONE_CONTACT, Util.<String, Object>newMap("step", "confirm", "auth_number", authNumber,
                        "phone_number", phoneNumber, "udid", getUdid()));
                // Uses the signed-in member's id, which is 0 when no one is signed in.
                MemberInfo info = exec(RequestFactory.MEMBER_INFO, Util.<String, Object>newMap("member_id", getMemerId()));
                contact = info.getContact();
                return info;
            }
        });
    }

    // ------------------------------------------------------------------ purchase

    /** Registers a Google Play purchase of the item; the answer holds the developer payload. */
    public ApiTask<GoogleIAPRequest> registerProductOfGooglePlayMarketPayload(String storeInAppId, ApiCallback<GoogleIAPRequest> callback) {
        return api(RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V3, callback, "storeId", storeInAppId);
    }

    /** Sends {"orders":[{signedData, signature}]} to verify; only verified orders may be credited. */
    public ApiTask<List<GoogleIAPResult>> registerProductOfGooglePlayMarketV3(String ordersJson, ApiCallback<List<GoogleIAPResult>> callback) {
        return api(RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V3, callback, "orders", ordersJson);
    }

    /** Tells the server that the game delivered the purchase. */
    public ApiTask<Boolean> finishPurchase(String payId, ApiCallback<Boolean> callback) {
        // The key includes the pay id, so finishes of different purchases run together while a
        // repeat of the same one is refused.
        return run("finish " + payId, callback, callFinish(payId));
    }

    private Call<Boolean> callFinish(final String payId) {
        return new Call<Boolean>() {
            @Override
            public Boolean call() throws Throwable {
                return exec(RequestFactory.FINISH_PURCHASE, Util.<String, Object>newMap("pay_id", payId));
            }
        };
    }

    /** Registers a ONE store purchase of the item under the client's transaction id (its pay id). */
    public ApiTask<IAPRequest> requestOnestoreIapPayload(String storeInAppId, String userPayload, String tid,
            ApiCallback<IAPRequest> callback) {
        return api(RequestFactory.ONESTORE_PAYLOAD, callback, "storeInAppId", storeInAppId, "user_payload", userPayload,
                "tid", tid);
    }

    public ApiTask<List<IAPResult>> requestOnestoreVerify(String applicationId, List<IAPRequest> requests,
            ApiCallback<List<IAPResult>> callback) {
        // The requests are sent as one Gson JSON text.
        return api(RequestFactory.ONESTORE_VERIFY, callback, "application_id", applicationId,
                "requests", Util.getGson().toJson(requests));
    }

    public ApiTask<IAPResult> requestOnestoreVerifyAfterPayment(String applicationId, IAPRequest request, String txid,
            String receipt, ApiCallback<IAPResult> callback) {
        // The item id and pay id are taken from the request registered earlier.
        return api(RequestFactory.ONESTORE_VERIFY_AFTER_PAYMENT, callback, "application_id", applicationId,
                "storeInAppId", request.getInappId(), "pay_id", request.getPayId(), "txid", txid, "receipt", receipt);
    }

    /** Logs a payment failure with its context; no log server is part of this build. */
    public void executeGraylog(int level, String tag, String message, Map<String, Object> extra) {
        // Only writes to the error log; extra is printed through its toString, and a null map
        // prints as "null".
        PPLog.e("pplus_graylog", "[" + level + "] " + tag + " " + message + " " + extra);
    }

    // ------------------------------------------------------------------ game's own requests

    /**
     * A request to a path the game names: params go as they are, "GET" or "POST", with the
     * member's token when authentication is asked. The callback gets {"code":0,"value":payload}.
     */
    public ApiTask<String> request(final String path, final Map<String, Object> params, final String method,
            final boolean authentication, String field, final PPCallback callback) {
        // The key includes the path, so requests to different paths run together while the same
        // path is refused until it finishes.
        return run("request " + path, new com.brareno.core.ApiCallbackAdapter<String>() {
            @Override
            public void onSuccess(String payload) {
                // On success the raw payload is wrapped as the value, with code 0.
                callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, payload));
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(JSONManager.composeDelegateMsg(t, null));
            }
        }, new Call<String>() {
            @Override
            public String call() throws Throwable {
                // The method is upper-cased before HttpMethod.valueOf, so "get" works too; a name
                // that matches no HttpMethod throws in the background and reaches onError.
                // authentication picks token auth rather than app auth.
                CustomUrlRequest request = new CustomUrlRequest(path, HttpMethod.valueOf(method.toUpperCase()),
                        authentication ? ApiAuthType.TOKEN_AUTH : ApiAuthType.APP_AUTH);
                // Goes to execV2 directly, so {app_id} in the path is not filled and params are
                // sent as given.
                return processor.execV2(request, params);
            }
        });
    }

    /** Changes the member's nickname (the dashboard's nickname editor). */
    public ApiTask<Boolean> updateNickname(ApiCallback<Boolean> callback, String nickname) {
        return api(RequestFactory.ACCT_NICK_UPDATE, callback, "nickname", nickname);
    }

    /** Logs in with the game service's player id (GamePlayLogin); tq logs in on the _DMQ path. */
    public ApiTask<Member> loginByGamePlayId(ApiCallback<Member> callback, String version, String gamePlayId, boolean tq) {
        // tq picks the TQ variant of the request; either way the answer becomes the session
        // through loggedIn.
        return login(tq ? RequestFactory.LOGIN_BY_GAME_PLAY_ID_TQ : RequestFactory.LOGIN_BY_GAME_PLAY_ID, callback,
                loginParams(version, "game_play_id", gamePlayId));
    }
}
