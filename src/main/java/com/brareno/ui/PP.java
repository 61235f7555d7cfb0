/*
 * Declares the public contract of the SDK's UI layer: login variants that take an Activity and
 * report through a PPCallback, external-provider and SNS session calls, purchases, profile, policy
 * and customer-center screens, push and advertising settings, alarms and vibration. It also holds
 * the integer codes shared with callers. The PP_VIEW_KIND_* values are what screens pass to
 * JSONManager.invokeOnViewClose when they close, as PPCustomerCenter does in finish. The
 * PP_RESPONSE_CODE_* values classify results by kind of failure.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

public interface PP {

    void login(Activity activity, PPCallback callback);

    /**
     * Overloads of the same login flow differ only in extra inputs. This one also takes a member
     * id chosen by the caller, passed as a nullable Long.
     */
    void loginByMemberChoice(Activity activity, Long merberId, PPCallback callback);
    
    void loginByGuest(Activity activity, PPCallback callback);
    
    void loginByGuest_share(Activity activity, PPCallback callback);
    void loginByGuest_share_tq(Activity activity, PPCallback callback);

    void loginByGamePlayId(Activity activity, PPCallback callback);

	/**
	 * Marking a parameter final on an abstract interface method has no effect on callers or
	 * implementations. An implementing class may declare it either way.
	 */
	void loginByGamePlayId_DMQ(Activity activity, final PPCallback callback);
	void loginByGamePlayIdGuest_DMQ(Activity activity, final PPCallback callback);

	void loginByGamePlayIdGuest(Activity activity, final PPCallback callback);
	/**
	 * Unlike the void guest logins beside it, this variant returns a String directly as well as
	 * taking a callback.
	 */
	String loginByGamePlayIdGuestCache(Activity activity, final PPCallback callback);

	void logoutByExternProvider(String provider, PPCallback callback);

	void unregisterMemberByExternProvider(String provider, PPCallback callback);

	void revokeMemberByExternProvider(String provider, PPCallback callback);

	/**
	 * The only login that runs without an Activity. Every credential comes in as a plain argument,
	 * so nothing here can open a screen.
	 */
	void loginByExternProvider(String provider, String accessToken, String providerUserId, String email, String consumerKey, PPCallback callback);

    void loginBySNS(Activity activity, String snsType, PPCallback callback);

    void loginBySNS(Activity activity, String snsType, String extra, PPCallback callback);

    void loginBySNS_share(Activity activity, String snsType, PPCallback callback);

    void logoutWithSNS(Activity activity,PPCallback callback);

    void revokeBySNS(PPCallback callback);
    
    void logoutWithGooglePlay(Activity activity,PPCallback callback);
    
    void finishPurchase(String itemId);
    
    void finishPurchase(String itemId, String iapItemId);
    
    void retryUnfinishedPurchase(PPCallback callback);

    void logout(PPCallback callback);

    void resetDevice();

    void unregisterAnonymousUser(PPCallback callback);
    
    void unregisterBySNS(PPCallback callback);

    void autologinWithSNS(Activity activity, PPCallback callback);

    void autologinWithSNS_share(Activity activity, PPCallback callback);

    void loginPostProcessWithGlobal();

    Bitmap getContactsProfileImage(String sns_type);

    void getProfile(String nickname, PPCallback callback);

    void openProfile(Context context, String profileId, PPCallback callback);

    /**
     * The purchase overloads all return boolean. The third parameter's type selects between them:
     * String for an order id, boolean for the two flag-taking forms.
     */
    boolean purchase(Activity activity, String item_id);

    boolean purchase(Activity activity, String item_id, String order_id);
    
    boolean purchase(Activity activity, String package_nm, boolean bVitual);

    boolean purchase(Activity activity, String sku, boolean bPhon, String buyData, String custData, String extraInfo);
    
	void checkDeviceContacts(Activity activity);

	/**
	 * A generic request entry point. Method, path and content are passed as strings, and caching
	 * is chosen per call through bUseCache.
	 */
	void request(String method, String path, String content, boolean bUseCache,
			String errorMessage, PPCallback callback);

	long exportContacts(PPCallback callback);

	void logTrackingEvent(String event, String label);

    void checkPublisherPolicy(Activity activity, PPCallback callback);

    void checkPublisherPolicy(Activity activity, PPCallback callback, String kind);
    
    boolean isPushAllow();

    void setPushAllow(boolean onoff);

    void setLocalPushAllow(boolean onoff);

    boolean isLocalPushAllow();

    void getpushgroup(PPCallback callback);

    String getInfoFromDevice(String value);

    void setpushgroup(PPCallback callback, String categoryCodes, String phoneType);

	void getProfileAll(PPCallback callback);

	void getPriceLocalization(Activity activity, String[] list_str);
	
	String getTimeZoneOffset();

	void  openMemberApprove(Activity activity);

	void vibrate(long time);
	
	void vibratePattern(long[] vibrate, int repeat);
	
	void vibrateCancel();

	int checkNetworkStatus();

	String getGcmRegistrationId();


	void openTermsAndPolicy(Activity activity);

	void openMergeToPmangID(Activity activity);
	void openFriendBlock(final Context context);

	void setExternReferrer(Activity activity);
	void setProperties(String props);

	boolean openCustomerCenter(Activity activity, String memberId);
	boolean openCustomerCenter(Activity activity);

    boolean openDashboard(Activity activity, int screen_mode);

	/**
	 * Deprecated, so callers compiling against it get a warning. The overload below takes an extra
	 * market code.
	 */
	@Deprecated
	boolean openPromotionBanner(Activity activity, final String market_url);

    boolean openPromotionBanner(Activity activity , String market_url,final String maketCode);

    boolean checkSMSEnable(final Activity activity);

	void setMainDelegate(PPDelegate aobject);

    void checkOldMember(String email, String oldId, PPCallback callback);

	void sendInvitation(Activity activity, String messageId, String extras, String order_id, boolean login, PPCallback callback) ;

	void shareInvitation(Activity activity, boolean login, PPCallback callback);

	boolean isAdvertiseTerm();

	boolean isAdvertiseNightTerm();

	boolean isAvailableGuestLogin();

	void loginByAccessToken(String accessToken, PPCallback callback);

	/**
	 * The public modifier on these three methods is redundant, because interface methods are
	 * implicitly public and abstract.
	 */
	public void setAdvertisePolicy(boolean isAdmit , boolean isNightAdmit);
	public void setAdvertisePolicy(boolean isAdmitServer, boolean isNightAdmitServer, boolean andSetLocal);
	public void setAdvertisePolicyLocal(final boolean isAdmit, final boolean isNightAdmit);

	/**
	 * Response codes step by 100 from 0 to 600, so no two share a value. Success is the only zero.
	 */
	public static final int PP_RESPONSE_CODE_SUCCESS = 0;
	public static final int PP_RESPONSE_CODE_TIMEOUT = 100;
	public static final int PP_RESPONSE_CODE_HTTP_STATUS_FAIL = 200;
	public static final int PP_RESPONSE_CODE_LOGIC_FAIL = 300;
	public static final int PP_RESPONSE_CODE_MARKET_FAIL = 400;
	public static final int PP_RESPONSE_CODE_USER_CANCEL = 500;
	public static final int PP_RESPONSE_CODE_UNKNOWN = 600;

	/**
	 * Leaving out public changes nothing here: every interface field is implicitly public, static
	 * and final. This code is therefore as visible to callers as those above.
	 */
	static final int PP_RESPONSE_CODE_PERMISSION_REQUIRED = 900;
	
	/**
	 * View kinds run from 0 to 5 without gaps. PPCustomerCenter reports
	 * PP_VIEW_KIND_CUSTOMER_CENTER (3) on close. PPError reports whatever int arrives in its
	 * view_kind extra.
	 */
	public static final int PP_VIEW_KIND_DASHBOARD_LEADERBOARD_ACHIEVEMENT = 0;
	public static final int PP_VIEW_KIND_PROMOTION_BANNER = 1;
	public static final int PP_VIEW_KIND_INSPECTION_BANNER = 2;
	public static final int PP_VIEW_KIND_CUSTOMER_CENTER = 3;
	public static final int PP_VIEW_KIND_FRIEND_BLOCK = 4;
	public static final int PP_VIEW_KIND_PROFILE_CHANGE = 5;

	void SetGamePlayPopup(final boolean block);

	void setPublisherPolicy(final boolean setEnable);

	/**
	 * An alarm is identified by index. cancelAlarm takes the same index that was passed here.
	 */
	void registerAlarm(int index, long time, String message);
	
	void cancelAlarm(int index);
	
	void setSessionKey(String sessionKey);

	void setHermesToken(String token);
}
