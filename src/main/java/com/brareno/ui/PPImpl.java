/*
 * Serves as the single entry point a host app calls for platform login, purchase, banners, push,
 * invitations, profile and consent settings. Most methods either start one of the platform
 * activities with an Intent, or call PPCore and turn its ApiCallback results into JSON strings for
 * the caller's PPCallback. Flows that finish later park their PPCallback in a CallbackManager
 * slot, and a second call while the slot is taken returns silently. initialize must run before
 * anything else: it builds the instance and starts PPCore with a default config, which
 * setProperties then rebuilds from JSON before scheduling cookie, crack-check and referrer tasks
 * on the core handler. Login and promotion banners both go through an inspection check that can
 * show a maintenance screen instead of going on.
 */
package com.brareno.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.MobileSession;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.CookieManager;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.activity.login.GamePlayLogin_DMQ;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.CheckDeviceContacts;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.LoginAsyncTask;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.sns.login.PPSnsOAuth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so initialize is the only way to get an instance, and each call to
 * it replaces the previous one.
 */
public final class PPImpl implements PP {
	// 이미 구매함 (정상 처리)
	public static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
	// 미완료 구매 처리 중 예기치 못 한 실패
	public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
	// 전자 결제 사용자 인증 토큰 요청 실패
	public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;

	/**
	 * checkCrackApps reads this static list and skips the listCrackApps request when it is
	 * non-null. It is shared by every instance and is not cleared by the constructor.
	 */
	static List<String> crackAppListCache;
	/**
	 * A non-null value lets checkInspection skip the inspectionCheck request. The constructor sets
	 * it back to null, so a freshly initialized instance queries the server again.
	 */
	static Inspection inspectionCache;
	
	/**
	 * Set only by initialize. Until then getInstanceIfValid returns null, and the casts in _login,
	 * loginProcess and loginPostProcessWithGlobal depend on it being set.
	 */
	private static PP instance;
	/**
	 * Still null while the constructor runs, so PPCore.init receives null. setMainDelegate hands
	 * the real delegate to the core later through setStatusListener.
	 */
	private PPDelegate delegate;
	/**
	 * initializePurchase replaces this reference outright, so store ids that setPropertiesToCore
	 * put into the old map are gone unless the new map carries them. Later puts go into whatever
	 * map the caller handed over.
	 */
	private Map<String, Object> purchaseInitMap = new HashMap<String, Object>();

	/**
	 * Set to true by _login and never reset in this class, so after the first login attempt it
	 * stays true for the life of the process.
	 */
	public static boolean loginAPICalled = false;

	/**
	 * Set only after openDashboard has confirmed a logged-in member, so a call that returns false
	 * leaves it unchanged.
	 */
	public static boolean dashboardAPIalled = false;

	/**
	 * Defaults to true and is overwritten only by the enable_camera_gallery_profile property in
	 * setPropertiesToCore.
	 */
	public static boolean enableCameraGalleryProfile = true;

	/**
	 * Synchronized on the class, like initialize, so a caller on another thread sees the instance
	 * that initialize assigned. The result is null before the first initialize.
	 */
	public static synchronized PP getInstanceIfValid() {
		return instance;
	}

	/**
	 * Joins the decimal nanoTime and a random int from 0 to 999 with no separator. For example,
	 * nanoTime 123456789 with Math.random() = 0.5 gives "123456789" + "500" = "123456789500". A
	 * random value of 5 adds only one digit, so the length varies.
	 */
	public String generateTransactionID() {
		return "" + System.nanoTime() + (int) (Math.random() * 1000.);
	}

	@Override
	public boolean openDashboard(Activity act, int selected) {
		if (!PPCore.getInstance().isLoggedIn()) {
			return false;
		}
		dashboardAPIalled = true;
		UIHelper.openDashboard(act);
		return true;
	}

	public boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();
	}

	public PPDelegate getDelegate() {
		return delegate;
	}

	private PPImpl(Context ctx, Handler mainProcessHandler) {
		Log.i("pplus_ui", String.format("PP-Ui initialize, Version : %s", "1.8 180504"));
		errorHandlingForUnity();
		PPConfig.OptionalConfig ocfg = new PPConfig.OptionalConfig();
		PPConfig cfg = new PPConfig(1L,
				"test_app_key",
				"test_app_secret",
				PPConfig.ApiServer.QA, // default target server
				false,
				ocfg);
		PPCore.init(ctx, cfg, mainProcessHandler, delegate);
		ResourceUtil.init(ctx);
		inspectionCache = null;
	}

	public void initializePurchase(Map<String, Object> map) {
		this.purchaseInitMap = map;
	}

	public Map<String, Object> getPurchaseInitMap() {
		return this.purchaseInitMap;
	}

	@Override
	public boolean purchase(Activity act, String inAppCode) {
		return purchase(act, inAppCode, false);
	}

	@Override
	public boolean purchase(Activity act, String inAppCode, boolean isFirstPay) {
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		}

		Intent intent = new Intent(act, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inAppCode);
		intent.putExtra("FIRST_PAY_YN", isFirstPay);
		act.startActivity(intent);
		return true;
	}

	@Override
	public boolean purchase(Activity act, String inAppCode, String payload) {
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		}
		Intent intent = new Intent(act, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inAppCode);
		intent.putExtra("FIRST_PAY_YN", false);
		intent.putExtra("USER_PAYLOAD", payload);
		act.startActivity(intent);
		return true;
	}

	@Override
	public boolean purchase(Activity act, String inAppCode, boolean isFirstPay, String payload, String twoArgCi, String twoArgCiIssueDate) {
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		}

		Intent intent = new Intent(act, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inAppCode);
		intent.putExtra("FIRST_PAY_YN", isFirstPay);
		intent.putExtra("USER_PAYLOAD", payload);
		intent.putExtra("ci", twoArgCi);
		intent.putExtra("ci_issue_date", twoArgCiIssueDate);
		act.startActivity(intent);
		return true;
	}

    @Override
    @Deprecated
    public void finishPurchase(String transactionId) {
        finishPurchase(transactionId, null);
    }

    @Override
    public void retryUnfinishedPurchase(PPCallback callback) {
        if (callback == null) {
            Utility.checkUnfinishedTransaction();
        } else {
            Utility.checkUnfinishedTransaction(callback);
        }
    }

    @Override
    @Deprecated
    public boolean openPromotionBanner(Activity act, String bannerKeyword) {
        checkInspection(act, false, bannerKeyword);
        return true;
    }

    @Override
    public boolean openPromotionBanner(Activity act, String bannerKeyword, String payload) {
        // The payload is stored before the inspection check because that check may finish
        // asynchronously, or go through PPInspection, before _openPromotionBanner reads it back.
        Utility.setPromotionBannerPayload(payload);
        checkInspection(act, false, bannerKeyword);
        return true;
    }

    /**
     * Reached through doActionByCheckInspection once inspection lets the request through. Every
     * failure path calls JSONManager.invokeOnViewClose(1), so the host still gets a close event
     * when no banner appears.
     */
    public boolean _openPromotionBanner(Activity act, String bannerKeyword) {
        if (act == null) {
            PPLog.d("pplus", "act is null in openPromotionBanner");
            return false;
        }

        PPCore.getInstance().listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>() {
            @Override
            public void onSuccess(List<AppBanner> result) {
                processPromotionBanner(act, result, bannerKeyword);
            }

            @Override
            public void onApiFail(int errCode, JSONObject errObj) {
                PPLog.w("listPromotionBanners api fail errorcode=" + errCode);
                JSONManager.invokeOnViewClose(1);
            }

            @Override
            public void onException(Throwable e) {
                PPLog.w("listPromotionBanners Exception" + e.toString());
                JSONManager.invokeOnViewClose(1);
            }
        }, Utility.getPromotionBannerPayload());

        return true;
    }

    /**
     * An empty or null list, a failure to build the Intent, or a keyword with no matching banner
     * all end in invokeOnViewClose(1) without starting an activity. The fetched list is only
     * checked for emptiness here; it is not put into the Intent.
     */
    final void processPromotionBanner(Activity act, List<AppBanner> banners, String bannerKeyword) {
        if (banners == null || banners.size() == 0) {
            JSONManager.invokeOnViewClose(1);
            PPLog.w("[openPromotionBanner]. there isn't banner.");
            return;
        }
        
		Intent i = null;
		try {
            i = new Intent(act, PPPromotionBanner.class);
		} catch (Exception e) {
            PPLog.w("in processPromotionBanner : " + e.toString());
            JSONManager.invokeOnViewClose(1);
            return;
		}

        // With no keyword the banner activity opens without APPBANNER_IDX. With a keyword,
        // getKeywordBannerIdx must return 0 or more; a negative index ends the request.
        if (bannerKeyword != null && bannerKeyword.length() > 0) {
            int idx = UIHelper.getKeywordBannerIdx(act, bannerKeyword);
            if (idx < 0) {
                JSONManager.invokeOnViewClose(1);
                PPLog.w("[openPromotionBanner]. there isn't matched banner.");
                return;
            }
            i.putExtra("APPBANNER_IDX", idx);
        }

        act.startActivity(i);
    }

	@Override
	public boolean openCustomerCenter(Activity act) {
		Intent intent = new Intent(act, PPCustomerCenter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent);
		return true;
	}

	@Override
	public boolean openCustomerCenter(Activity act, String nationCd) {
		Intent intent = new Intent(act, PPCustomerCenter.class);
		intent.putExtra("nation_cd", nationCd);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent);
		return true;
	}

    @Override
    public void resetDevice() {
        PPConfig.ApiServer server = PPCore.getInstance().getConfig().targetServer;
        if ((server == PPConfig.ApiServer.REAL || server == PPConfig.ApiServer.REAL_GLOBAL) && !PPLog.checkForcedDebugMode()) {
            return;
        }
        Utility.setAgreePublisherPolicy(false);
        PPCore.getInstance().resetDevice();
    }

    /**
     * A null callback is replaced with a PPImplRegisterTokenLogCallback, so registerGCM always
     * receives a callback.
     */
    public void registerDeviceTokenToPushServer(String deviceToken, ApiCallback<RegisterTokenResult> apiCallback) {
        if (apiCallback == null) {
            apiCallback = new PPImplRegisterTokenLogCallback(this);
        }
        PPCore.getInstance().registerGCM(deviceToken, true, apiCallback);
    }

    /**
     * Checks the sender id from the current optional config. doGCMService repeats the check, so it
     * is also safe to call on its own.
     */
    public void startGCMService(final Context context) {
        if (TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
            // if you want use GCM, set Sender ID
            Log.v("pplus", "GCM: senderID is null");
        } else {
            doGCMService(context);
        }
    }

    /**
     * An empty registration id starts a new GCM registration, and its result does not come back
     * through this method. A stored id is sent to the push server again on every call. Every
     * exception is only logged at verbose level and never reaches the caller.
     */
    public void doGCMService(final Context context) {
        if (TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
            Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
            return;
        }

        try {
            GCMRegistrar.checkDevice(context);
            String regId = GCMRegistrar.getRegistrationId(context);
            PPLog.d("pplus", "reg ID." + regId);
            // A null id would throw NullPointerException here, which the final catch logs like the
            // other failures.
            if (regId.equals("")) {
                GCMRegistrar.register(context, PPCore.getInstance().getConfig().optionalConfig.gcmSenderId);
            } else {
                Log.v("pplus", "GCM: Already registered : " + regId);
                registerDeviceTokenToPushServer(GCMRegistrar.getRegistrationId(context), new PPImplRegisterTokenCallback(this));
            }
        } catch (UnsupportedOperationException e) {
            Log.v("pplus", "GCM: Check Device");
        } catch (IllegalStateException e) {
            Log.v("pplus", "GCM: Check Manifest");
        } catch (Exception e) {
            Log.v("pplus", "GCM: do you include GCM jar to the project classpath?");
        }
    }

    /**
     * Returns the user-visible release string of the OS, such as "8.1.0".
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public long exportContacts(final PPCallback callback) {
		return PPCore.getInstance().exportContacts(
				new ApiCallbackAdapter<Long>() {

					@Override
					public void onSuccess(Long result) {
						callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
                    }
                    
					@Override
					public void onException(Throwable e) {
						callback.onError(JSONManager.composeDelegateMsg(e, null));
                    }

                    @Override
                    public void onApiFail(int errCode, JSONObject errObj) {
                        PPLog.w("exportContact api fail errorcode=" + errCode);
                        callback.onError(Util.getErrorMessage(errCode, errObj, "exportContacts"));
                    }
				});
	}

	@Override
	public void request(String api, String params, String method, boolean authentication, String fetchedData, final PPCallback callback) {
		Map<String, Object> paramsMap = Utility.convertJSONStrimg(params);

		PPCore.getInstance().request(api, paramsMap, method, authentication, fetchedData, new PPCallback() {
			@Override
			public void onSuccess(String msg) {
				if (TextUtils.isEmpty(fetchedData)) {
					callback.onSuccess(msg);
				} else {
					try {
						JSONObject json = new JSONObject(msg);
						JSONObject result = json.getJSONObject("value");

						// special response case.
						if ("detail".equals(fetchedData)) {
							if (!result.has("platform_code")) {
								result.put("platform_code", PlatformCode.ACCOUNT.val());
							}
						}

						// getJSONObject hands back the nested object itself, so this put stores
						// the same instance that was just changed.
						json.put("value", result);
						msg = json.toString();
						PPLog.d("pplus", "field : " + fetchedData + " of result json, request callback return " + msg.toString());
					} catch (JSONException e) {
						callback.onError(JSONManager.composeDelegateMsg(e, null));
						return;
					}
					callback.onSuccess(msg);
				}
			}

			@Override
			public void onError(String error) {
				callback.onError(error);
			}
		});
	}

	@Override
	public Bitmap getContactsProfileImage(String phoneNumber) {
		return PPCore.getInstance().getContactsProfileImage(phoneNumber);
	}

	/**
	 * Static, so it can be called before initialize. It goes to the same core setting as the
	 * request_timeout property.
	 */
	public static void setRequestTimeout(int requestSoTimeout) {
		PPCore.setRequestTimeout(requestSoTimeout);
	}

	/**
	 * The branch point after an inspection check: loginAction true continues the login, otherwise
	 * the banner request runs with its keyword.
	 */
	final void doActionByCheckInspection(Activity act, boolean loginAction, String bannerKeyword) {
        if (loginAction) {
            _login(act);
        } else {
            _openPromotionBanner(act, bannerKeyword);
        }
	}

    /**
     * With a cached inspection the decision is made at once on this thread. Otherwise the request
     * goes out, and PPImplInspectionCallback carries the same action and keyword.
     */
    private void checkInspection(final Activity act, final boolean loginAction, final String bannerKeyword) {
        if (inspectionCache != null) {
            checkInspection(act, loginAction, bannerKeyword, inspectionCache);
        } else {
            ApiCallback<Inspection> callback = new PPImplInspectionCallback(this, act, loginAction, bannerKeyword);

            PPCore.getInstance().inspectionCheck(callback);
        }
    }

	/**
	 * The maintenance screen opens only when openYn is Y and this app is not on the disabled list.
	 * It gets the original action and keyword so it can carry on from there, and this method
	 * returns without acting. For example, openYn Y with this app id disabled skips the screen and
	 * goes straight on.
	 */
	final void checkInspection(Activity act, boolean loginAction, String bannerKeyword, Inspection inspection) {
        // The numeric app id becomes its decimal string, such as "1" under the constructor's
        // default config, to match the lists inside Inspection.
        String thisAppId = PPCore.getInstance().getConfig().appId + "";
        try {
            if (inspection.getOpenYn() == YN.Y && !inspection.isDisableApps(thisAppId)) {
                Intent intent = new Intent(act, PPInspection.class);
                intent.putExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", loginAction);
                intent.putExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD", bannerKeyword);
                intent.putExtra("BUNDLE_KEY_INSPECTION_NOTI_URL", inspection.getNotiUrl());
                intent.putExtra("BUNDLE_KEY_INSPECTION_NON_KILL", inspection.isNonKillApps(thisAppId));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                act.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            PPLog.d("inspectionCheck error:" + e);
        }

        doActionByCheckInspection(act, loginAction, bannerKeyword);
	}

    @Override
    public void login(final Activity act, final PPCallback listener) {
        if (!hasPermission(act, "android.permission.GET_ACCOUNTS")) {
            listener.onError(JSONManager.composeDelegateMsg(900, Util.newMap("permission", "android.permission.GET_ACCOUNTS")));
            return;
        }
        if (CallbackManager.inUse(CallbackManager.LOGIN)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGIN, listener);

        // When virtual machines are not allowed and one is detected, the login stops at a dialog.
        // Both closing the dialog and cancelling it report -997.
        if (PPCore.getInstance().getConfig().optionalConfig.allowVm == false &&
                Util.isVM() == true) {
            Dialog diag = UIHelper.makeConfirmDiag(act, "[비정상 접속 안내]\n" + "정상적인 접근 경로로 접속하세요.", false,
                    new Util.Runnable() {
                        @Override
                        public void run() {
                            // release callback
                            PPCallback callback = CallbackManager.takeIfExists(CallbackManager.LOGIN);
                            // takeIfExists empties the LOGIN slot, so only the first of confirm or
                            // cancel reaches the callback and later logins are no longer blocked.
                            if (callback != null) {
                                callback.onError(JSONManager.composeDelegateMsg(-997, null));
                            }
                        }
                    }, R.string.pp_close);
            // Without this listener, dismissing the dialog with back would leave the LOGIN slot
            // taken, and every later login call would return silently.
            diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // release callback
                    PPCallback callback = CallbackManager.takeIfExists(CallbackManager.LOGIN);
                    if (callback != null) {
                        callback.onError(JSONManager.composeDelegateMsg(-997, null));
                    }
                }
            });
            diag.show();
        } else {
            checkInspection(act, true, null);
        }
    }

	/**
	 * A non-empty external session id switches to autoLoginExternal on the singleton and skips the
	 * device check entirely. Otherwise a device already marked as used locally goes straight to
	 * UIHelper.loginFlow, and the server is asked only when it is not.
	 */
	public void _login(final Activity act) {
		loginAPICalled = true;
		String externalSessionId = PPCore.getInstance().getExternalSessionId();
		if (externalSessionId != null && externalSessionId.length() > 0) {
			((PPImpl) getInstanceIfValid()).autoLoginExternal(act);
		} else {
			LoginControllerDataStore.saveLoginCallerActivity(act);
			Boolean deviceUsed = Utility.isDeviceUsed();
			if (deviceUsed) {
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
				UIHelper.loginFlow();
			} else {
				PPLog.d("pplus_login", "getDeviceUsed");
				PPCore.getInstance().getDeviceUsed(new ApiCallbackAdapter<DeviceUsed>() {
					@Override
					public void onSuccess(DeviceUsed result) {
						loginProcess(act, result);
					}

					@Override
					public void onApiFail(int errCode, JSONObject errObj) {
						PPLog.w("deviceUsed api fail errorcode=" + errCode);
						// Both failure paths release the LOGIN slot before reporting, so the next
						// login call can register again.
						PPCallback callback = CallbackManager.takeIfExists(CallbackManager.LOGIN);
						if (callback != null) {
							callback.onError(Util.getErrorMessage(errCode, errObj, "getDeviceUsed"));
						}
					}

					@Override
					public void onException(Throwable e) {
						PPLog.w("deviceUsed Exception" + e.toString());
						PPCallback callback = CallbackManager.takeIfExists(CallbackManager.LOGIN);
						if (callback != null) {
							callback.onError(Util.getErrorMessage(e, "getDeviceUsed"));
						}
					}
				});
			}
		}
	}

	/**
	 * Copies the server's device answer into core flags, then picks a flow. For example,
	 * (anonymous Y, used N, imei Y) shows the restore dialog; (Y, Y, Y) marks the device used and
	 * auto-logs in; used N without that combination goes on with a fresh login.
	 */
	final void loginProcess(final Activity act, DeviceUsed deviceUsed) {
		if (deviceUsed.getAllowAnonymousRegister() == YN.Y) {
			PPCore.getInstance().setAllowAnonymous(true);
			PPLog.d("pplus_login", "PPWelcome with anonymous signup button");
		} else {
			PPCore.getInstance().setAllowAnonymous(false);
			PPLog.d("pplus_login", "PPWelcome without anonymous signup button");
		}

		// Only an explicit N changes the core value; Y leaves the core's current setting alone.
		if (deviceUsed.getImeiUsed() == YN.N) {
			PPCore.getInstance().setImeiUsed(false);
		}

		if (deviceUsed.getAllowAnonymousRegister() == YN.Y && deviceUsed.getUsed() == YN.N && deviceUsed.getImeiUsed() == YN.Y) {
			Dialog diag = UIHelper.makeConfirmDiag(act, act.getString(R.string.pp_login_restore_used_info), true,
					new Util.Runnable() {
						@Override
						public void run() {
							Utility.setDeviceUsed(true);
							PPCore.getInstance().setUsedDevice(true);
							UIHelper.loginFlow();
						}
					}, R.string.pp_confirm);
			// The dialog can't be dismissed, so the confirm action is the only way on to loginFlow
			// and to the stored used-device mark.
			diag.setCanceledOnTouchOutside(false);
			diag.setCancelable(false);
			diag.show();
		} else {
			// Only a used device is saved through Utility.setDeviceUsed. An unused device changes
			// just the core flag, so the next _login asks the server again.
			if (deviceUsed.getUsed() == YN.Y) {
				Utility.setDeviceUsed(true);
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
			} else {
				PPCore.getInstance().setUsedDevice(false);
				PPLog.d("pplus_login", "will be PPLogin()");
			}
			UIHelper.loginFlow();
		}
	}

    /**
     * The caller activity is saved even when the permission check then fails. That failure goes to
     * the delegate through invokeOnLoginFail, not to a PPCallback.
     */
    public void autoLogin(Activity act) {
        LoginControllerDataStore.saveLoginCallerActivity(act);
        if (!hasPermission(act, "android.permission.GET_ACCOUNTS")) {
            String msg = JSONManager.composeDelegateMsg(900, null);
            JSONManager.invokeOnLoginFail(msg);
            return;
        }

        PPCore.getInstance().autoLogin(new PPImplAutoLoginActivityCallback(this, act), UIHelper.getSDKVersion());
    }

    @Override
    public void checkPublisherPolicy(Activity act, PPCallback callback) {
        if (Utility.isAgreeAllEula()) {
            if (callback != null)
                callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
        } else {
            if (callback != null) {
                if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY))
                    return;
                CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
            }
            Intent intent = new Intent(act, PPPublisherPolicy.class);
            act.startActivity(intent);
        }
    }

	@Override
	public void checkPublisherPolicy(Activity act, PPCallback callback, String nation_cd) {
		if (Utility.isAgreeAllEula()) {
			if(callback != null)
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
		} else {
			if (callback != null)
			{
				if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY))
					return;
				CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
			}
			Intent intent = new Intent(act, PPPublisherPolicy.class);
			intent.putExtra("nation_cd", nation_cd);
			act.startActivity(intent);
		}
	}

    @Override
    public void setPublisherPolicy(boolean isAgree) {
        Utility.setAgreePolicyMobilePrivacy(isAgree);
    }

    /**
     * Only _login calls this, when an external session id is set. It mirrors autoLogin but uses
     * the external callback, which does not receive the activity.
     */
    private void autoLoginExternal(Activity act) {
        LoginControllerDataStore.saveLoginCallerActivity(act);
        if (!hasPermission(act, "android.permission.GET_ACCOUNTS")) {
            String msg = JSONManager.composeDelegateMsg(900, null);
            JSONManager.invokeOnLoginFail(msg);
            return;
        }

        PPCore.getInstance().autoLogin(new PPImplExternalAutoLoginCallback(this), UIHelper.getSDKVersion());
    }

    @Override
    public void loginByExternProvider(String extProvider, String extId, String extAccessToken, String extNickname, String extProfileImgUrl, final PPCallback callback) {
        boolean ppMktgReq = Utility.isAdvertiseTerm();
        boolean ppNightMktgReq = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginByExternProvider(new PPImplLoginByExternalCallback(this, callback), UIHelper.getSDKVersion(), extProvider, extId, extAccessToken, extNickname, extProfileImgUrl, ppMktgReq, ppNightMktgReq);
    }

    @Override
    public void logoutByExternProvider(String extProvider, final PPCallback callback) {
        // logout 시 push allow flag 변경 (false/false -> true/true)
        Utility.setAgreeAllPolicy(false);
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        PPCore.getInstance().logoutByExternProvider(extProvider, new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(
                        JSONManager.composeDelegateMsgWithValue(0, String.valueOf(1)));
            }

            @Override
            public void onApiFail(int errCode, JSONObject errObj) {
                callback.onError(Util.getErrorMessage(errCode, errObj, "logoutByExternProvider"));
            }

            @Override
            public void onException(Throwable e) {
                callback.onError(Util.getErrorMessage(e, "logoutByExternProvider"));
            }
        });
    }

    @Override
    public void unregisterMemberByExternProvider(String extProvider, final PPCallback callback) {
        PPCore.getInstance().unregisterMemberByExternProvider(extProvider, new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = new JSONObject();
                JSONManager.putSafe(json, "code", 0);
                PPLog.d("pplus_profile", "unregisterMemberByExternProvider - onSuccess : " + json.toString());
                callback.onSuccess(json.toString());
            }

            @Override
            public void onApiFail(int errCode, JSONObject errObj) {
                callback.onError(Util.getErrorMessage(errCode, errObj, "unregisterMemberByExternProvider"));
            }

            @Override
            public void onException(Throwable e) {
                callback.onError(Util.getErrorMessage(e, "unregisterMemberByExternProvider"));
            }
        });
    }

    @Override
    public void revokeMemberByExternProvider(String accessToken, final PPCallback callback) {
        PPCore.getInstance().revokeMemberByExternProvider(accessToken, new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = new JSONObject();
                JSONManager.putSafe(json, "code", 0);
                callback.onSuccess(json.toString());
            }

            @Override
            public void onApiFail(int errCode, JSONObject errObj) {
                callback.onError(Util.getErrorMessage(errCode, errObj, "revokeMemberByExternProvider"));
            }

            @Override
            public void onException(Throwable e) {
                callback.onError(Util.getErrorMessage(e, "revokeMemberByExternProvider"));
            }
        });
    }

    /**
     * The post-login steps run before the delegate hears of the login, so GCM registration,
     * purchase retry and the referrer send have already been started when invokeOnLogin fires.
     */
    public void callDelegateLoginSuccess() {
        loginProcess();
        JSONManager.invokeOnLogin();
    }

    /**
     * Clears the intentional-logout flag, passes the logged-in member to UIHelper's cookie helper,
     * then starts GCM. When useRetryUnfinishedPurchaseOnlogin is set, it retries unfinished
     * purchases with no callback, and finally sends any stored invitation referrer.
     */
    private void loginProcess() {
        PPCore.getInstance().setIntentionalLogout(false);
        Member member = PPCore.getInstance().getLoginMember();
        UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), member);
        ((PPImpl) getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());

        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();
    }

    /**
     * Any non-null external session id, even an empty one, suppresses the toast. _login treats an
     * empty id as absent, so an empty id still logs in normally but gets no welcome toast.
     */
    public void welcomeToast() {
        Member member = PPCore.getInstance().getLoginMember();
        if (PPCore.getInstance().getExternalSessionId() != null)
            return;
        String msg = PPCore.getInstance().getCtx().getString(R.string.pp_login_success, member.getNickname());
        ExtendedToastInfo toastInfo = new ExtendedToastInfo(R.drawable.pp_user_icon_small, msg, member.getProfileImgUrl(), true);
        showToast(toastInfo);
    }

    /**
     * Reads the invitation preference file, which is separate from the install-referrer file
     * sendReferrer uses. Nothing is sent while timestamp is empty, and the results are only
     * logged.
     */
    private void invitationReferrer() {
        SharedPreferences prefs = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
        String ts = prefs.getString("timestamp", "");
        // The preferences are not cleared here, so every login with a stored timestamp sends the
        // same referrer again.
        if (ts.length() > 0) {
            String referrer = prefs.getString("referrer", "");
            PPLog.d("invitation referrer: " + referrer + ", timestamp: " + ts);
            PPCore.getInstance().sendInvitationReferrer(referrer, new ApiCallbackAdapter<Object>() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onApiFail(int errCode, JSONObject errObj) {
                    PPLog.w("Failed to send receiver api fail=" + errCode);
                }

                @Override
                public void onException(Throwable e) {
                    PPLog.w("Failed to send receiver Exception=" + e.toString());
                }
            });
        }
    }

    public void callDelegateLoginFail(Throwable e) {
        JSONManager.invokeOnLoginFail(e);
    }

	@Override
	public void setMainDelegate(final PPDelegate delegate) {
		this.delegate = delegate;
		PPCore.getInstance().setStatusListener(delegate);
	}

    /**
     * The handler is posted to the main looper, so it is installed after the constructor returns,
     * not during it. It logs the throwable and each stack frame, and does not pass the error on to
     * the handler it replaces.
     */
    private void errorHandlingForUnity() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        PPLog.e(throwable.toString());
                        StackTraceElement[] stackTrace = throwable.getStackTrace();
                        if (stackTrace != null) {
                            for (StackTraceElement ste : stackTrace) {
                                PPLog.e(ste.toString());
                            }
                        }
                    }
                });
            }
        });
    }

	/**
	 * @param ctx
	 *            Application context
	 * @param mainThreadHandler
	 *            main/ui thread handler. it will be used for messaging main
	 *            thread. ex@ handler.postDelyaed()
	 */
	public static synchronized PP initialize(final Context ctx, Handler mainThreadHandler) {
        // Each call resets the orientation and builds a new instance, which runs PPCore.init again
        // with the default config and drops the previous instance and its delegate.
        UIHelper.resetScreenOrientation();

        instance = new PPImpl(ctx, mainThreadHandler);

        return instance;
    }

    /**
     * Uses the cached list when present; otherwise listCrackApps fetches it and
     * PPImplCrackAppListCallback gets the context and handler it needs to carry on.
     */
    final void checkCrackApps(final Context ctx, final Handler mainThreadHandler) {
        if (crackAppListCache != null) {
            this.checkCrackApps(ctx, mainThreadHandler, crackAppListCache);
        } else {
            ApiCallback<List<String>> callback = new PPImplCrackAppListCallback(this, ctx, mainThreadHandler);
            PPCore.getInstance().listCrackApps(callback);
        }
    }

    /**
     * A package counts as found when the package manager returns a launch Intent for it. The first
     * match shows a long toast and schedules PPImplKillProcessTask 5000 ms later, then the loop
     * stops; with no match nothing happens.
     */
    final void checkCrackApps(final Context ctx, final Handler mainThreadHandler, List<String> crackApps) {
        PackageManager pm = ctx.getPackageManager();
        for (String crackApp : crackApps) {
            Intent crackAppIntent = pm.getLaunchIntentForPackage(crackApp);
            if (crackAppIntent != null) {
                Toast.makeText(ctx, crackApp + " " + ctx.getString(R.string.pp_error_crackapp), Toast.LENGTH_LONG).show();
                mainThreadHandler.postDelayed(new PPImplKillProcessTask(this), 5000);
                return;
            }
        }
    }

    @Override
    public void setProperties(String jsonProperties) {
        PPLog.d("pplus", "setProperties : " + jsonProperties);
        Map<String, Object> properties = new HashMap<String, Object>();
        try {
            JSONObject jobj = new JSONObject(jsonProperties);
            Iterator<String> keysItr = jobj.keys();

            while (keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jobj.get(key);

                properties.put(key, Utility.checkEnumProperties(key, value));
            }
        } catch (JSONException e) {
            PPLog.e("setProperties exception : ", e);
        }
        // checkReferrerReceiver can throw RuntimeException, and if it does, setPropertiesToCore
        // never runs and no property is applied.
        checkReferrerReceiver(properties);
        setPropertiesToCore(properties);

        UIHelper.resetScreenOrientation();
        // The cookie is set 300 ms later from the config current at that moment. A null
        // sessionConfig skips it.
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileSession.Config config = PPCore.getInstance().getConfig().sessionConfig;
                if (config == null) {
                    return;
                }
                String cookieValue = config.sessionKey + "=" + config.sessionVal + "; path=/;";
                CookieManager.setCookieValue(PPCore.getInstance().getCtx(),
                        config.baseUrl, cookieValue);
            }
        }, 300);
    }

    private void checkReferrerReceiver(Map<String, Object> properties) {
        // The flag must be a Boolean because of the cast. When it is true the manifest check is
        // skipped entirely.
        if (properties.containsKey("android_disable_referrer_receiver_check") &&
                (Boolean) properties.get("android_disable_referrer_receiver_check")) {
            return;
        }

        Context ctx = PPCore.getInstance().getCtx();
        ComponentName cn = new ComponentName(ctx, ReferrerReceiver.class);
        try {
            ActivityInfo ai = ctx.getPackageManager().getReceiverInfo(cn, 0);
            // A receiver declared as not exported aborts setProperties with RuntimeException. A
            // receiver missing from the manifest throws NameNotFoundException instead, which is
            // only logged.
            if (!ai.exported) {
                throw new RuntimeException(ReferrerReceiver.class.getName() +
                        " doesn't have android:exported attribute or android:exported = false");
            }
        } catch (PackageManager.NameNotFoundException e) {
            PPLog.e("Install Referrer Receiver check : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts from the current config and overrides only the keys present. For example, properties
     * holding just log_level keep the current app id, key, secret, server and age flag.
     */
    public void setPropertiesToCore(Map<String, Object> properties) {
        PPConfig pconfig = PPCore.getInstance().getConfig();
        long appId = pconfig.appId;
        String appKey = pconfig.appKey;
        String appSecret = pconfig.appSecret;
        PPConfig.ApiServer targetServer = pconfig.targetServer;
        boolean adultAuthRequired = pconfig.adultAuthRequired;

		// This is the live OptionalConfig of the current config, so its fields change right away,
		// while app id, key, secret, server and the age flag take effect only when the new
		// PPConfig is set below.
		PPConfig.OptionalConfig ocfg = pconfig.optionalConfig;
		
        if (properties.containsKey("app_id")) {
            appId = (Integer) properties.get("app_id");
        }
        if (properties.containsKey("app_key")) {
            appKey = (String) properties.get("app_key");
        }
        if (properties.containsKey("app_secret")) {
            appSecret = (String) properties.get("app_secret");
        }
        if (properties.containsKey("target_server")) {
            targetServer = (PPConfig.ApiServer) properties.get("target_server");
        }
        if (properties.containsKey("require_age_verification")) {
            adultAuthRequired = (Boolean) properties.get("require_age_verification");
        }
        if (properties.containsKey("log_level")) {
            ocfg.logLevel = (LogLevel) properties.get("log_level");
        }
        if (properties.containsKey("android_screen_orientation")) {
            ocfg.screenOrientation = (PPConfig.ScreenOrientation) properties.get("android_screen_orientation");
            // Devices below API 9 fall back to plain LANDSCAPE. For example, SENSOR_LANDSCAPE on
            // API 8 is stored as LANDSCAPE.
            if (ocfg.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE &&
                    Build.VERSION.SDK_INT < 9) {
                ocfg.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
            }
        }
        if (properties.containsKey("allow_vm")) {
            ocfg.allowVm = (Boolean) properties.get("allow_vm");
        }
        if (properties.containsKey("share_udid")) {
            ocfg.shareUdid = (Boolean) properties.get("share_udid");
        }
        if (properties.containsKey("use_analytics")) {
            ocfg.useAnalytics = (Boolean) properties.get("use_analytics");
        }
        if (properties.containsKey("use_imei")) {
            ocfg.useImei = (Boolean) properties.get("use_imei");
        }
        if (properties.containsKey("android_csboard_orientation")) {
            ocfg.csboardOrientation = (PPConfig.ScreenOrientation) properties.get("android_csboard_orientation");
            if (ocfg.csboardOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE &&
                    Build.VERSION.SDK_INT < 9) {
                ocfg.csboardOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
            }
        } else if (properties.containsKey("android_screen_orientation")) {
            ocfg.csboardOrientation = ocfg.screenOrientation;
        }
        if (properties.containsKey("android_gcm_sender_id")) {
            ocfg.gcmSenderId = (String) properties.get("android_gcm_sender_id");
        }
        if (properties.containsKey("android_target_market")) {
            ocfg.pg = (PPConfig.PG) properties.get("android_target_market");
        }
        // The two store application ids go into purchaseInitMap rather than the config, so a later
        // initializePurchase that swaps the map drops them.
        if (properties.containsKey("android_tstore_application_id")) {
            this.purchaseInitMap.put("android_tstore_application_id", properties.get("android_tstore_application_id"));
        }
        if (properties.containsKey("android_onestore_application_id")) {
            this.purchaseInitMap.put("android_onestore_application_id", properties.get("android_onestore_application_id"));
        }
        // The external platform values are set on the core directly. A non-empty
        // external_platform_session_id sends the next _login down the external auto-login path.
        if (properties.containsKey("external_platform_session_id")) {
            PPCore.getInstance().setExternalSessionId((String) properties.get("external_platform_session_id"));
        }
        if (properties.containsKey("external_platform_code")) {
            PPCore.getInstance().setExternalPlatformCode((PlatformCode) properties.get("external_platform_code"));
        }
        if (properties.containsKey("external_access_token")) {
            PPCore.getInstance().setExternalAccessToken((String) properties.get("external_access_token"));
        }
        if (properties.containsKey("external_nickname")) {
            PPCore.getInstance().setExternalNickName((String) properties.get("external_nickname"));
        }
        if (properties.containsKey("external_profile_img_url")) {
            PPCore.getInstance().setExternalProfileImgUrl((String) properties.get("external_profile_img_url"));
        }
        if (properties.containsKey("request_timeout")) {
            PPCore.setRequestTimeout((Integer) properties.get("request_timeout"));
        }
        if (properties.containsKey("display_sdk_version")) {
            UIHelper.displaySDKVersion((Boolean) properties.get("display_sdk_version"));
        }
        if (properties.containsKey("extra_session_info")) {
            PPCore.getInstance().setSessionExtraString((String) properties.get("extra_session_info"));
        }
        if (properties.containsKey("android_check_crack_tools")) {
            ocfg.checkCrackTools = (Boolean) properties.get("android_check_crack_tools");
        }
        if (properties.containsKey("use_retry_unfinished_purchase_onlogin")) {
            ocfg.useRetryUnfinishedPurchaseOnlogin = (Boolean) properties.get("use_retry_unfinished_purchase_onlogin");
        }
        if (properties.containsKey("enable_camera_gallery_profile")) {
            enableCameraGalleryProfile = (Boolean) properties.get("enable_camera_gallery_profile");
        }
        if (properties.containsKey("develop_env_server_host")) {
            ocfg.developEnvServerHost = (String) properties.get("develop_env_server_host");
        }
        if (properties.containsKey("develop_env_server_port")) {
            ocfg.developEnvServerPort = (Integer) properties.get("develop_env_server_port");
        }
        if (properties.containsKey("develop_env_server_urlprefix")) {
            ocfg.developEnvUrlPrefix = (String) properties.get("develop_env_server_urlprefix");
        }

        // The new config reuses the mutated OptionalConfig and replaces the core's config, so code
        // that reads the config from now on sees both kinds of change.
        PPConfig pcfg = new PPConfig(appId, appKey, appSecret,
                targetServer, adultAuthRequired, ocfg);
        PPCore.getInstance().setConfig(pcfg);
        // The three tasks run on the core handler after this method returns, in the order they
        // were posted: server toast, crack check, then referrer send.
        PPCore.getInstance().getHandler().post(new PPImplServerToastTask(this, targetServer));
        PPCore.getInstance().getHandler().post(new PPImplCrackCheckTask(this));
        PPCore.getInstance().getHandler().post(new PPImplSendReferrerTask(this));
        // The cookie values are read when the task runs, not now. On REAL_GLOBAL the AP session
        // cookie is written as well.
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileSession.Config config = PPCore.getInstance().getConfig().sessionConfig;
                String cookie = config.sessionKey + "=" + config.sessionVal + "; path=/;";
                CookieManager.setCookieValue(PPCore.getInstance().getCtx(), config.baseUrl, cookie);
                if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
                    config = PPCore.getInstance().getConfig().sessionApConfig;
                    cookie = config.sessionKey + "=" + config.sessionVal + "; path=/;";
                    CookieManager.setCookieValue(PPCore.getInstance().getCtx(),
                            config.baseUrl, cookie);
                }
            }
        }, 300);

        // Strips spaces and dots from the SDK version before joining it with the server name and
        // log level. For example, a version "1.8 180504" becomes "18180504".
        Log.d("pplus", "135A"
                + UIHelper.getSDKVersion().replace(" ", "").replace(".", "")
                + targetServer.name() + ocfg.logLevel + "ED");

        // applies the session cookies once more after a delay
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileSession.Config config = PPCore.getInstance().getConfig().sessionConfig;

                String cookie = config.sessionKey + "=" + config.sessionVal + "; path=/;";
                CookieManager.setCookieValue(PPCore.getInstance().getCtx(), config.baseUrl, cookie);
                if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
                    config = PPCore.getInstance().getConfig().sessionApConfig;
                    cookie = config.sessionKey + "=" + config.sessionVal + "; path=/;";
                    CookieManager.setCookieValue(PPCore.getInstance().getCtx(),
                            config.baseUrl, cookie);
                }
            }
        }, 5000);
    }

    /**
     * The install referrer is sent once a timestamp is stored. Until then, a count below 5
     * schedules another try 5000 ms later through PPImplRetrySendReferrerTask, and a count of 5 or
     * more stops trying.
     */
    final void sendReferrer(final int cnt) {
        SharedPreferences prefs = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
        String ts = prefs.getString("timestamp", "");
        if (ts.length() > 0) {
            PPLog.d("got install referrer");
            String referrer = prefs.getString("referrer", "");
            PPLog.d("referrer: " + referrer + ", timestamp: " + ts);
            PPCore.getInstance().sendReferrer(referrer, ts, new PPImplSaveReferrerCallback(this));
        } else {
            PPLog.d("no install referrer");
            if (cnt < 5) {
                PPCore.getInstance().getHandler().postDelayed(new PPImplRetrySendReferrerTask(this, cnt), 5000);
            }
        }
    }

    /**
     * The message is shown unchanged on REAL and REAL_GLOBAL. On other servers it gets a prefix,
     * so "hi" on QA with app id 1 reads "[QA, 1] hi".
     */
    public void showToast(ExtendedToastInfo toastInfo) {
        Context ctx = PPCore.getInstance().getCtx();
        View v = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
        TextView text = (TextView) v.findViewById(R.id.pp_noti_welcome_text);

        PPConfig.ApiServer server = PPCore.getInstance().getConfig().targetServer;
        if (server == PPConfig.ApiServer.REAL || server == PPConfig.ApiServer.REAL_GLOBAL) {
            text.setText(toastInfo.msg);
        } else {
            text.setText("[" + server.name() + ", " + PPCore.getInstance().getConfig().appId + "] " + toastInfo.msg);
        }
		ImageView profileImg = (ImageView) v.findViewById(R.id.pp_noti_welcome_img);
        profileImg.setImageDrawable(ctx.getResources().getDrawable(toastInfo.imgRes));

        final Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        // The inflated view is wrapped in a vertical LinearLayout so the side and top padding
        // dimensions can be applied around it before it becomes the toast's view.
        LinearLayout parent = new LinearLayout(ctx);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        int dp = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_side_padding);
        int topdp = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding);
        parent.setPadding(dp, topdp, dp, 0);
        toast.setView(parent);

        // With an image URL, showing the toast is left to PPImplProfileImageCallback, which gets
        // the image view and the toast. Without one, the toast is shown at once with only the
        // drawable icon.
        if (toastInfo.imgUrl != null) {
			ImageGetter.getImage(new PPImplProfileImageCallback(this, profileImg, toast), toastInfo.imgUrl, true);
        } else {
            toast.show();
        }
    }

	@Override
	public String getGcmRegistrationId() {
		String regId = GCMRegistrar.getRegistrationId(PPCore.getInstance()
				.getCtx());

		return regId;
	}

    @Override
    public void sendInvitation(Activity act, String msg, String sender, String link0, boolean showToplist, PPCallback callback) {
        if (!hasPermission(act, "android.permission.READ_CONTACTS")) {
            String msgobj = JSONManager.composeDelegateMsg(900, null);
            callback.onError(msgobj);
            return;
        }

        if (CallbackManager.inUse(CallbackManager.SEND_INVITATION))
            return;
        CallbackManager.put(CallbackManager.SEND_INVITATION, callback);
        Utility.sendInvitation(act, msg, sender, link0, showToplist);
    }

    /**
     * Changes the live optional config in place. Unlike setPropertiesToCore, it sets no new
     * PPConfig and does not reset the screen orientation.
     */
    public void changeOrientation(PPConfig.ScreenOrientation orientation){
        PPCore.getInstance().getConfig().optionalConfig.screenOrientation = orientation;
    }

    @Override
    public void shareInvitation(Activity act, boolean showToplist, PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.SHARE_INVITATION))
            return;
        CallbackManager.put(CallbackManager.SHARE_INVITATION, callback);

        Utility.shareInvitation(act, showToplist);
    }

    @Override
    public boolean checkSMSEnable(Activity act) {
        if (!hasPermission(act, "android.permission.READ_PHONE_STATE"))
            return false;

        return Utility.checkSMSEnabled(act);
    }

    @Override
    public int checkNetworkStatus() {
        return Utility.checkNetworkStatus();
    }

    /* 로컬 푸시 */
    @Override
    public void registerAlarm(int minuteDelay, long pushGroubiId, String message) {
        // The alarm is registered only when getInstance returns a core, since its context is
        // needed.
        PPCore core = PPCore.getInstance();
        if (core != null) {
            Utility.registerAlarm(core.getCtx(), minuteDelay, pushGroubiId, message);
        }
    }

    @Override
    public void cancelAlarm(int pushGroupId) {
        Utility.cancelAlarm(pushGroupId);
    }

    @Override
    public void vibratePattern(long[] pattern, int repeat) {
        Utility.vibratePattern(pattern, repeat);
    }

    @Override
    public void vibrate(long millisec) {
        Utility.vibrate(millisec);
    }

    @Override
    public void vibrateCancel() {
        Utility.vibrateCancel();
    }

    @Override
    public void setPushAllow(boolean pushAllow) {
        PPLog.d("setPushAllow " + Boolean.toString(pushAllow));
        Utility.savePushAllow(pushAllow);
        PPCore.getInstance().setPushAllow(new PPImplSetAllowCallback(this), pushAllow);
    }

    @Override
    public boolean isPushAllow() {
        return Utility.isPushAllow();
    }

    @Override
    public void setLocalPushAllow(boolean localPushAllow) {
        PPLog.d("setLocalPushAllow " + Boolean.toString(localPushAllow));
        Utility.saveLocalPushAllow(localPushAllow);
    }

    @Override
    public boolean isLocalPushAllow() {
        return Utility.isLocalPushAllow();
    }

    @Override
    public void openProfile(Context ctx, final String profileType, PPCallback callback) {
        if (!PPCore.getInstance().isLoggedIn()) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
        } else {
            if (CallbackManager.inUse(CallbackManager.OPEN_PROFILE))
                return;
            UIHelper.openProfile(ctx, profileType, callback);
        }
    }

    @Override
    public void getProfile(String profileCd, PPCallback cb) {
        if (TextUtils.isEmpty(profileCd))
            throw new IllegalArgumentException("profileType must required.");

        Utility.getProfile(profileCd, cb);
    }

    @Override
    public void getProfileAll(PPCallback cb) {
        Utility.getProfileAll(cb);
    }

    @Override
    public void openFriendBlock(Context ctx) {
        UIHelper.openFriendBlock(ctx);
    }

    @Override
    public void openTermsAndPolicy(Activity act) {
        UIHelper.resetScreenOrientation();
        Intent intent = new Intent(act, PPTermsAndPolicy.class);
        act.startActivity(intent);
    }

    @Override
    public void openMergeToPmangID(final Activity act) {
        if (!PPCore.getInstance().isLoggedIn())
            JSONManager.invokeOnLoginFail(new ApiFailException(ErrorCode.API_ERR_CONDITION.code,
                    ErrorCode.API_ERR_CONDITION.name(), null, ""));
        else if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N)
            UIHelper.showAlertDialogInvokeLoginFail(act,
                    new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, ""),
                    act.getString(R.string.pp_pmang_error_msg_already_pmang_loggedin));
        else
            PPCore.getInstance().requireAuthInfo(new PPImplMemberMergeCallback(this, act));
    }

    @Override
    public void checkDeviceContacts(Activity act) {
        CheckDeviceContacts.run(act);
    }

    @Override
    public void openMemberApprove(Activity act) {
		Intent intent = new Intent(act, PPMemberApprove.class);
		intent.putExtra("state", "custom");
		act.startActivity(intent);
	}

    @Override
    public void logout(final PPCallback callback) {
        Utility.logout(callback);
    }

    @Override
    public String getInfoFromDevice(String name) {
        if (TextUtils.isEmpty(name))
            throw new IllegalArgumentException("itemKey must required.");

        String info = null;

        if (name.equalsIgnoreCase("udid"))
            info = PPCore.getInstance().getUdid();
        else if (name.equalsIgnoreCase("imei"))
            info = PPCore.getInstance().getTelephonyDeviceId();
        else if (name.equalsIgnoreCase("phone"))
            info = PPCore.getInstance().getPhoneNumber();

        return info;
    }

    @Override
    public String getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getRawOffset();

        PPLog.d("pplus", "[getTimeZoneOffset] timezone:" + timeZone.getDisplayName() +
                ",offset(in seconds):" + offset / 1000 +
                ",offset(in hours):" + (offset / 1000) / 3600
        );

        return Long.toString(offset / 1000);
    }

    @Override
    public void unregisterAnonymousUser(final PPCallback callback) {
        Utility.unsetDeviceUsed();
        PPCore.getInstance().setUsedDevice(false);
        Utility.setAgreeAllPolicy(false);
        // logout 시 push allow flag 변경 (false/false -> true/true)
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        PPCore.getInstance().unRegisterUserData(new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
            }

            @Override
            public void onApiFail(int errCode, JSONObject errObj) {
                PPLog.d("unregisterAnonymousUser : " + errCode);
                callback.onError(Util.getErrorMessage(errCode, errObj, "unregisterAnonymousUser"));
            }

            @Override
            public void onException(Throwable e) {
                PPLog.printStackTrace(e);
                callback.onError(Util.getErrorMessage(e, "unregisterAnonymousUser"));
            }
        });
    }

    @Override
    public void finishPurchase(String transactionId, String transactionId2) {
		PPLog.w("pplus", "called finishPurchase transaction_id: " + transactionId
                + ", pay_id:" + transactionId2);

		if (TextUtils.isEmpty(transactionId) && TextUtils.isEmpty(transactionId2))
			throw new IllegalArgumentException("Transaction id or payId must required.");

		PPCore pp = PPCore.getInstance();
		if (pp == null) {
			PPLog.w("pplus", "PPCore is null");
			return;
		}

        // Google Play receives both ids. ONESTORE removes only the pay id, so a call carrying only
        // the transaction id does nothing there. Any other store does nothing.
        switch (pp.getConfig().optionalConfig.pg) {
            case GOOGLEPLAY:
                GoogleplayUtil.finishPurchase(transactionId, transactionId2);
                break;
            case ONESTORE:
                Utility.removeTransaction(transactionId2);
                break;
            default:
                break;
        }
    }

    @Override
    public void getPriceLocalization(Activity activity, String[] inappids) {
        final ArrayList<String> array = new ArrayList<String>(Arrays.asList(inappids));

        Intent intent = new Intent(activity, PPPurchaseGoogleLocalPrice.class);
        intent.putExtra("INAPP_ID", array);
        activity.startActivity(intent);
    }

    @Override
    public void setExternReferrer(Activity activity) {
        Class<?> classType = loadClass("com.brareno.sns.ExternReferrer");
        if (classType == null)
            return;

        try {
            Method meth = classType.getMethod("setExternReferrer", new Class[]{Activity.class});
            if (meth != null) {
                meth.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdvertisePolicy(boolean agreeAdvertise, boolean agreeNightAdvertise) {
        setAdvertisePolicy(agreeAdvertise, agreeNightAdvertise, true);
    }

    @Override
	public void setAdvertisePolicy(final boolean agreeAdvertise, boolean agreeNightAdvertise, final boolean showToast) {
		if (!agreeAdvertise) {
			agreeNightAdvertise = false;
		}
        PPCore.getInstance().setAdvertisePolicy(agreeAdvertise, agreeNightAdvertise,
				new PPImplAdAgreeCallback(this, agreeAdvertise, agreeNightAdvertise, showToast));
	}

    @Override
    public void setAdvertisePolicyLocal(boolean agreeAdvertise, boolean agreeNightAdvertise) {
        if (!agreeAdvertise) {
            agreeNightAdvertise = false;
        }
        long now = System.currentTimeMillis();
        Utility.setAgreeAdvertiseLocal(agreeAdvertise, agreeNightAdvertise, now / 1000);
    }

    @Override
    public boolean isAdvertiseTerm() {
        return Utility.isAdvertiseTerm();
    }

    @Override
    public boolean isAdvertiseNightTerm() {
        return Utility.isAdvertiseNightTerm();
    }

	/**
	 * Returns null, after printing the stack trace, when the class is not on the classpath.
	 * Callers must check for null.
	 */
	private Class<?> loadClass(final String className) {
		Class<?> classType = null;
		try {
			classType = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return classType;
	}

    @Override
    public void autologinWithSNS(Activity act, PPCallback callback) {
        ApiCallbackAdapter<Member> apical = new PPImplAutoLoginSnsCallback(this, callback);
        /* 자동로그인 시도 */
        PPCore.getInstance().autoLoginWithSNS(apical, UIHelper.getSDKVersion());
    }

    @Override
    public void autologinWithSNS_share(Activity act, final PPCallback cb) {
        /* 자동로그인 시도 */
        ApiCallbackAdapter<Member> apical = new PPImplAutoLoginSnsGuestCallback(this, cb, act);
        PPCore.getInstance().autologinWithSNS_share(apical, UIHelper.getSDKVersion());
    }

    @Override
	public void loginByGuest_share(Activity act, final PPCallback cb) {
		boolean ppMobileReq = Utility.isAgreeMobileServiceEula(); // 이용약관 필수 동의 여부
		boolean ppPrivacyReq = Utility.isAgreePrivacyEula(); // 개인정보 수집 및 이용 동의
																// 여부
		boolean ppMktgReq = Utility.isAdvertiseTerm(); // 광고성 정보 필수 수신 동의
		boolean ppNightMktgReq = Utility.isAdvertiseNightTerm(); // 야간 광고성 정보 수신 동의

		/* 게스트 로그인 시도 */
		PPCore.getInstance().loginByGuest_share(new PPImplRegisterSnsGuestShareCallback(this, cb), UIHelper.getSDKVersion(), ppMobileReq, ppPrivacyReq, ppMktgReq,
				ppNightMktgReq);
	}

	@Override
	public void loginByGuest_share_tq(Activity act, final PPCallback cb) {
		boolean ppMobileReq = Utility.isAgreeMobileServiceEula(); // 이용약관 필수 동의 여부
		boolean ppPrivacyReq = Utility.isAgreePrivacyEula(); // 개인정보 수집 및 이용 동의
																// 여부
		boolean ppMktgReq = Utility.isAdvertiseTerm(); // 광고성 정보 필수 수신 동의
		boolean ppNightMktgReq = Utility.isAdvertiseNightTerm(); // 야간 광고성 정보 수신 동의
		/* 게스트 로그인 시도 */
		PPCore.getInstance().loginByGuest_share_tq(new PPImplRegisterSnsGuestShareTqCallback(this, cb), UIHelper.getSDKVersion(), ppMobileReq, ppPrivacyReq, ppMktgReq, ppNightMktgReq);
	}

    @Override
    public void loginByGuest(final Activity act, final PPCallback callback) {
        boolean ppMobileReq = Utility.isAgreeMobileServiceEula();   // 이용약관 필수 동의 여부
        boolean ppPrivacyReq = Utility.isAgreePrivacyEula();        // 개인정보 수집 및 이용 동의 여부
        boolean ppMktgReq = Utility.isAdvertiseTerm();              // 광고성 정보 필수 수신 동의
        boolean ppNightMktgReq = Utility.isAdvertiseNightTerm();    // 야간 광고성 정보 수신 동의
        /* 게스트 로그인 시도 */
        PPCore.getInstance().loginByGuest(new PPImplRegisterSnsGuestCallback(this, callback), UIHelper.getSDKVersion(), ppMobileReq, ppPrivacyReq, ppMktgReq,
				ppNightMktgReq);
	}

    @Override
    public void loginByMemberChoice(final Activity act, Long memberNo, final PPCallback callback) {
        String extProvider = Utility.getSnsOAuthProvider("snsOAuthProvider");
        String extAccessToken = Utility.getSnsOAuthProvider("snsOAuthProviderAccessToken");

        if (extProvider == null || extAccessToken == null) {
            PPLog.d("pplus_login", "fail to call loginByMemberChoice: no provider or provider access token!");
            callback.onError(JSONManager.composeDelegateMsg(
                    new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null));
            return;
        }
        PPCore.getInstance().loginByMemberChoice(new PPImplRegisterMemberChoiceCallback(this, callback), UIHelper.getSDKVersion(), extProvider, extAccessToken, memberNo);
	}

    @Override
    public void loginBySNS(final Activity act, String provider, PPCallback callback) {
        if ("google".equals(provider) &&
                !hasPermission(act, "android.permission.GET_ACCOUNTS")) {
            String msgobj = JSONManager.composeDelegateMsg(900, Util.newMap("permission", "android.permission.GET_ACCOUNTS"));
            callback.onError(msgobj);
            return;
        }

        if (CallbackManager.inUse(CallbackManager.SNS_OAUTH))
            return;
        CallbackManager.put(CallbackManager.SNS_OAUTH, callback);

        Intent intent = new Intent(act, PPSnsOAuth.class);
        intent.putExtra("SNS_PROVIDER", provider);
        intent.putExtra("SNS_ACTION", "register");
        act.startActivity(intent);
    }

    @Override
    public void loginBySNS_share(final Activity act, String provider, PPCallback cb) {
        if ("google".equals(provider) &&
                !hasPermission(act, "android.permission.GET_ACCOUNTS")) {
            String msgobj = JSONManager.composeDelegateMsg(900, Util.newMap("permission", "android.permission.GET_ACCOUNTS"));
            cb.onError(msgobj);
            return;
        }

        if (CallbackManager.inUse(CallbackManager.SNS_OAUTH))
            return;
        CallbackManager.put(CallbackManager.SNS_OAUTH, cb);

        Intent intent = new Intent(act, PPSnsOAuth.class);
        intent.putExtra("SNS_PROVIDER", provider);
        intent.putExtra("SNS_ACTION", "register");
        act.startActivity(intent);
    }

    @Override
    public void loginBySNS(final Activity act, final String extProvider, final String extAccessToken, final PPCallback callback) {
        PPLog.d("pplus_login", "loginBySNS with access token! provider:" + extProvider);
        Utility.setSnsOAuthProvider("snsOAuthProvider", extProvider);
        Utility.setSnsOAuthProvider("snsOAuthProviderAccessToken", extAccessToken);

        boolean ppMobileReq = Utility.isAgreeMobileServiceEula();
        boolean ppPrivacyReq = Utility.isAgreePrivacyEula();
        boolean ppMktgReq = Utility.isAdvertiseTerm();
        boolean ppNightMktgReq = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginWithSNS(new PPImplRegisterSnsCallback(this, callback), UIHelper.getSDKVersion(), extProvider, extAccessToken, ppMobileReq, ppPrivacyReq, ppMktgReq, ppNightMktgReq);
    }

    @Override
    public void loginByAccessToken(String accessToken, final PPCallback callback) {
        PPCore.getInstance().loginByAccessToken(new PPImplLoginByAccessTokenCallback(this, callback), UIHelper.getSDKVersion(), accessToken);
    }

    @Override
    public void logoutWithSNS(Activity act, PPCallback callback) {
        // logout 시 push allow flag 변경 (false/false -> true/true)
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        // logout
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        if (CallbackManager.inUse(CallbackManager.LOGOUT))
            return;
        CallbackManager.put(CallbackManager.LOGOUT, callback);

        PPCore.getInstance().logoutWithSNS(new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                // takeIfExists empties the LOGOUT slot, so a later logout can register again
                // whichever way this request ends.
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
                }
            }

            @Override
            public void onApiFail(int errCode, JSONObject errorJson) {
                PPLog.w("logout api fail errorcode=" + errCode);
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onError(Util.getErrorMessage(errCode, errorJson, "loginWithSNS"));
                }
            }

            @Override
            public void onException(Throwable e) {
                PPLog.w("logout Exception" + e.toString());
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onError(Util.getErrorMessage(e, "loginWithSNS"));
                }
            }
        });
    }

    @Override
    public void logoutWithGooglePlay(Activity act, PPCallback callback) {
        // logout 시 push allow flag 변경 (false/false -> true/true)
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        // logout
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        if (CallbackManager.inUse(CallbackManager.LOGOUT))
            return;
        CallbackManager.put(CallbackManager.LOGOUT, callback);

        PPCore.getInstance().logoutWithGooglePlay(new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
                }
            }

            @Override
            public void onApiFail(int errCode, JSONObject errorJson) {
                PPLog.w("logout api fail errorcode=" + errCode);
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onError(Util.getErrorMessage(errCode, errorJson, "loginWithSNS"));
                }
            }

            @Override
            public void onException(Throwable e) {
                PPLog.w("logout Exception" + e.toString());
                PPCallback logoutCallback = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
                if (logoutCallback != null) {
                    logoutCallback.onError(Util.getErrorMessage(e, "loginWithSNS"));
                }
            }
        });
    }

    @Override
    public void unregisterBySNS(final PPCallback callback) {
        // unregister
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        PPCore.getInstance().unregisterBySNS(new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = new JSONObject();
                JSONManager.putSafe(json, "code", 0);
                PPLog.d("pplus_profile", "unregisterBySNS onSuccess : " + json.toString());
                callback.onSuccess(json.toString());
            }

            @Override
            public void onApiFail(int errCode, JSONObject errorJson) {
                PPLog.w("unregister api fail errorcode=" + errCode);
                callback.onError(Util.getErrorMessage(errCode, errorJson, "unregisterBySNS"));
            }

            @Override
            public void onException(Throwable e) {
                PPLog.w("unregister Exception" + e.toString());
                callback.onError(Util.getErrorMessage(e, "unregisterBySNS"));
            }
        });
    }

    @Override
    public void revokeBySNS(final PPCallback callback) {
        PPCore.getInstance().revokeBySNS(new ApiCallbackAdapter<Object>() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = new JSONObject();
                JSONManager.putSafe(json, "code", 0);
                callback.onSuccess(json.toString());
            }

            @Override
            public void onApiFail(int errCode, JSONObject errorJson) {
                PPLog.w("revoke api fail errorcode=" + errCode);
                callback.onError(Util.getErrorMessage(errCode, errorJson, "revokeBySNS"));
            }

            @Override
            public void onException(Throwable e) {
                PPLog.w("revoke Exception" + e.toString());
                callback.onError(Util.getErrorMessage(e, "revokeBySNS"));
            }
        });
    }

    @Override
    public boolean isAvailableGuestLogin() {
        if (Utility.getSnsOAuthProvider("snsOAuthProvider") == null)
            return true;

        return false;
    }

    @Override
    public void SetGamePlayPopup(boolean use_gamePlay) {
        SharedPreferences prefs = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = prefs.edit();

        if (use_gamePlay == false) {
            sharedPrefsEditor.putBoolean("googleplay_huddle", false);
            sharedPrefsEditor.commit();
            Log.d("googleplay_huddle", "google-play huddle : false");
        }

        if (use_gamePlay == true) {
            sharedPrefsEditor.putBoolean("googleplay_huddle", true);
            sharedPrefsEditor.commit();
            Log.d("googleplay_huddle", "google-play huddle : true");
        }
    }

    @Override
    public void checkOldMember(String googleplay_id, String google_idFamily, PPCallback callback) {
        PPCore.getInstance().checkOldMember(new PPImplCheckOldMemberCallback(this, callback), googleplay_id, google_idFamily);
    }

    @Override
    public void loginByGamePlayIdGuest_DMQ(final Activity act, final PPCallback callback) {
        Utility.setDeviceUsed(true);
        loginByGamePlayId_DMQ(act, new PPImplGuestLoginFallbackCallback(this, callback, act));
    }

    @Override
    public void loginByGamePlayIdGuest(final Activity act, final PPCallback callback) {
        Utility.setDeviceUsed(true);
        loginByGamePlayId(act, new PPImplGuestLoginShareFallbackCallback(this, callback, act));
    }

    @Override
    public String loginByGamePlayIdGuestCache(final Activity act, final PPCallback callback) {
        String info = PPDataCacheManager.getString("KEY_SHARED_LOGIN_INFO", null);
      if (Build.VERSION.SDK_INT >= 11) {
          new LoginAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Util.newMap("activity", act, "callback", callback));
      } else {
          new LoginAsyncTask().execute(Util.newMap("activity", act, "callback", callback));
      }
        return info;
    }

    @Override
    public void loginByGamePlayId_DMQ(Activity act, final PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.LOGIN))
            return;
        CallbackManager.put(CallbackManager.LOGIN, callback);

        Intent intent = new Intent(act, GamePlayLogin_DMQ.class);
        intent.putExtra("loginout", "login");
        act.startActivity(intent);
    }

    @Override
    public void loginByGamePlayId(Activity act, final PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.LOGIN))
            return;
        CallbackManager.put(CallbackManager.LOGIN, callback);

        Intent intent = new Intent(act, GamePlayLogin.class);
        intent.putExtra("loginout", "login");
        act.startActivity(intent);
    }

    @Override
    public void loginPostProcessWithGlobal() {
        PPLog.d("pplus_login", "loginPostProcessWithGlobal called!");
        ((PPImpl) getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());

        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();
    }

    @Override
    public void setpushgroup(final PPCallback callback, String groupid, String state) {
        PPCore.getInstance().setpushgroup(new PPImplSetPushGroupCallback(this, callback), PPCore.getInstance().getAccessToken(), groupid, state);
    }

    @Override
    public void getpushgroup(final PPCallback callback) {
        PPCore.getInstance().getpushgroup(new PPImplGetPushGroupCallback(this, callback), PPCore.getInstance().getAccessToken());
    }

    /**
     * Below API 23 permissions are granted at install, so the answer is always true. From 23 on it
     * asks checkCallingOrSelfPermission at run time.
     */
    private boolean hasPermission(Activity act, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return act.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void logTrackingEvent(final String eventName, final String payload) {
        if (TextUtils.isEmpty(eventName)) {
            PPLog.d("pplus", "logTrackingEvent no category");
            return;
        }

        Thread thread = new Thread(new PPImplTrackingEventTask(this, eventName, payload));

        thread.start();
    }

    /** The session's key: the token that each request carries. */
    @Override
    public void setSessionKey(String sessionKey) {
        PPCore.getInstance().setAccessToken(sessionKey);
    }

    /** The platform token, kept for the auto-login of the next start. */
    @Override
    public void setHermesToken(String token) {
        PPCore.getInstance().storeAccessToken(token);
    }
}
