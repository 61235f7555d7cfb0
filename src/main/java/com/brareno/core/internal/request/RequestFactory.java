/*
 * Declares one request descriptor per server endpoint as static fields, all created once when the
 * class is initialized. Each descriptor bundles a URL scheme, an HTTP method, a path template, the
 * Gson type of the expected JSON envelope and an auth kind. Every field is built through one of
 * two package-private helpers, which unwrap a TypeToken into its reflected Type and pass all parts
 * to the BasicJsonUrlRequest constructor. Fields initialize in declaration order, so a shared
 * value such as booleanToken must be declared above any field that passes it. The descriptors are
 * shared instances, and the class itself holds no other state and sends nothing.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Define Requests that send http requests to server.
 *
 */
public class RequestFactory {

	/**
	 * The path keeps a braced {version} segment as literal text; this class never fills it in, and
	 * ACCT_MERGE, REGISTER and several fields below store such placeholders the same way. The
	 * trailing {} makes an anonymous TypeToken subclass, which is how Gson captures
	 * JsonResult<LoginResult> at runtime despite generic erasure.
	 */
	public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
		 "/accounts/{version}/auto_login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH);
									
	/**
	 * Same response type and auth kind as AUTO_LOGIN, but with a fixed path that carries no
	 * placeholder.
	 */
	public static final BasicJsonUrlRequest<LoginResult> EXTERN_AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/extern_auto_login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	
	/**
	 * The four extern provider fields share the {provider} placeholder and differ only in the
	 * final path segment. Login is sent with APP_AUTH, while the logout, unregister and revoke
	 * entries below use TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<LoginResult> EXTERN_PROVIDER_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/extern/{provider}/1/login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	/**
	 * Logout, unregister and revoke here expect only a Boolean payload inside the JsonResult
	 * envelope, not a LoginResult.
	 */
	public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_LOGOUT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/extern/{provider}/1/logout", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH );
	public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_UNREGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/extern/{provider}/1/unregister", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH );
	public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_REVOKE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/extern/{provider}/1/revoke", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH );
	
	/**
	 * The sns login group below mixes path versions: these entries use sns/2, while
	 * LOGIN_WITH_SNS_ACCESS_TOKEN uses sns/1. Changing a digit in a path therefore targets a
	 * different endpoint, not a different copy of the same one.
	 */
	public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v2/sns/2/auto_login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v2/sns/2/login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	/**
	 * Guest login is separated from LOGIN_WITH_SNS only by the extra /guest segment; the method,
	 * scheme, type and auth kind are identical.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v2/sns/2/login/guest", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	/**
	 * Holds the same path, method, type and auth kind as LOGIN_BY_GAME_PLAY_ID below, so the two
	 * fields build equal descriptors as separate instances.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v3/global/login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	/**
	 * Pairs with LOGIN_BY_GAME_PLAY_ID_TQ, which stores the identical login_dmq path.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE_TQ = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v3/global/login_dmq", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_MEMBER_CHOICE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v2/sns/2/login/choice", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS_ACCESS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																"/accounts/v2/sns/1/login/token", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );

	/**
	 * Duplicates the descriptor of LOGIN_BY_GUEST_SHARE field for field; editing one path leaves
	 * the other unchanged.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																		  "/accounts/v3/global/login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );

	/**
	 * Same path and settings as LOGIN_BY_GUEST_SHARE_TQ.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID_TQ = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																		  "/accounts/v3/global/login_dmq", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );

    /**
     * The response envelope is typed as JsonResult<String>, so whatever this endpoint returns is
     * read as a plain string.
     */
    public static final BasicJsonUrlRequest<String> CHECK_OLD_MEMBERID= newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/v3/global/authorize_pmang_dmq", new TypeToken<JsonResult<String>>(){}, ApiAuthType.APP_AUTH);

    /**
     * SET_PUSH_GROUP and GET_PUSH_GROUP share one path with two placeholders and differ only in
     * HTTP method and result type. Both are built with RequestScheme.HTTP rather than HTTPS.
     */
    public static final BasicJsonUrlRequest<String> SET_PUSH_GROUP= newBasicURLRequest(RequestScheme.HTTP, HttpMethod.POST,
            "/pushgroup/{app_id}/{member_id}", new TypeToken<JsonResult<String>>(){}, ApiAuthType.APP_AUTH);

    /**
     * The result type is org.json's JSONObject, the only field here whose payload type comes from
     * that library rather than from a model class or a plain Java type.
     */
    public static final BasicJsonUrlRequest<JSONObject> GET_PUSH_GROUP= newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
          "/pushgroup/{app_id}/{member_id}", new TypeToken<JsonResult<JSONObject>>(){}, ApiAuthType.APP_AUTH);

	/**
	 * Unlike AUTO_LOGIN, REGISTER and ACCT_MERGE, this path hard-codes its version segment as 3
	 * instead of keeping a placeholder.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																		  "/accounts/3/login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	public static final BasicJsonUrlRequest<LoginResult> CAPTCHAR_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																			  "/accounts/captcha_login", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	/**
	 * Returns a LoginResult like the login fields, so a merge is typed to answer with the same
	 * payload as a login.
	 */
	public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																	"/accounts/{version}/merge", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );
	public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																	"/accounts/{version}/register", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );

	/**
	 * Shared Boolean envelope token reused by several fields below instead of a new anonymous
	 * subclass each time. It must stay above every field that passes it: a field declared earlier
	 * cannot name it by simple name, and reaching it before this line runs would see null and fail
	 * in getType() during class initialization.
	 */
	static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() { };
	/**
	 * The first user of booleanToken. Its type matches new TypeToken<JsonResult<Boolean>>(){},
	 * which other Boolean fields, such as ACCT_NICK_UPDATE, still create inline.
	 */
	public static final BasicJsonUrlRequest<Boolean> RESET_PASSWD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																	"/accounts/reset_password", booleanToken, ApiAuthType.TOKEN_AUTH );

	/**
	 * One of the few entries whose payload is an OAuthAuthorizeResult; it is sent with APP_AUTH
	 * even though later sns ssotoken calls use TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<OAuthAuthorizeResult> AUTHORIZE_GPM_OAUTH = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/sns/gpmoauth/authorize", new TypeToken<JsonResult<OAuthAuthorizeResult>>(){}, ApiAuthType.APP_AUTH);
	
	public static final BasicJsonUrlRequest<LoginResult> LOGIN_AUTHCODE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
																	"/accounts/login/code", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH );

	public static final BasicJsonUrlRequest<LoginResult> LOGIN_SET_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/sns/login/sso", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH);
			
	public static final BasicJsonUrlRequest<LoginResult> REGISTER_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/sns/register", new TypeToken<JsonResult<LoginResult>>(){}, ApiAuthType.APP_AUTH);
			
	/**
	 * GET_SNS_SSO_TOKEN and REGISTER_SNS_SSO store the same /accounts/sns/ssotoken path and are
	 * told apart only by GET versus POST and by their result types.
	 */
	public static final BasicJsonUrlRequest<SnsSsoResult> GET_SNS_SSO_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, 
			"/accounts/sns/ssotoken", new TypeToken<JsonResult<SnsSsoResult>>(){}, ApiAuthType.TOKEN_AUTH);
			
	/**
	 * The unregister variant adds one path segment to the shared ssotoken path and reuses
	 * booleanToken.
	 */
	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/sns/ssotoken/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);
			
	public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/sns/ssotoken", booleanToken, ApiAuthType.TOKEN_AUTH);
			
	/**
	 * The {app_id} placeholder also appears in BANNER_INFO, GCM_REGISTER, PUSH_ALLOW and the
	 * contact invitation fields; those fields differ in auth kind.
	 */
	public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, 
			"/apps/{app_id}", new TypeToken<JsonResult<App>>(){}, ApiAuthType.TOKEN_AUTH);
			
	public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, 
			"/members/{member_id}", new TypeToken<JsonResult<MemberInfo>>(){}, ApiAuthType.TOKEN_AUTH);
			
	/**
	 * The nested type JsonResult<PagingList<App>> is captured whole by the TypeToken, so the
	 * element type App is still known when the list is parsed.
	 */
	public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, 
			"/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, 
			"/accounts/feeling/update", booleanToken, ApiAuthType.TOKEN_AUTH);
		
	/**
	 * Both duplicate-check fields use RequestScheme.HTTP and ApiAuthType.NO_AUTH, unlike the
	 * update fields just below, which use HTTPS and TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
			"/accounts/{version}/nickname/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>(){}, ApiAuthType.NO_AUTH);
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
			"/accounts/{version}/email/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>(){}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/{version}/nickname/update", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);
	public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/email/update", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The area lookups are the other HTTP and NO_AUTH pair. MISC_LIST_DISTRICT adds a
	 * {district_srl} segment to this same path, and both return List<District>.
	 */
	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, 
			"/miscs/areas", new TypeToken<JsonResult<List<District>>>(){}, ApiAuthType.NO_AUTH );
	
	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, 
			"/miscs/areas/{district_srl}", new TypeToken<JsonResult<List<District>>>(){}, ApiAuthType.NO_AUTH );

     /**
      * This field and the four after it are public static but not final, so any code can reassign
      * them after class initialization. All five reuse booleanToken with TOKEN_AUTH.
      */
     public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/accounts/logout", booleanToken, ApiAuthType.TOKEN_AUTH);

     public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/accounts/v2/sns/2/logout", booleanToken, ApiAuthType.TOKEN_AUTH);

     public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_GOOGLEPLAY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/accounts/v3/global/logout", booleanToken, ApiAuthType.TOKEN_AUTH);

     public static BasicJsonUrlRequest<Boolean> UNREGISTER_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/accounts/v2/sns/1/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);

     public static BasicJsonUrlRequest<Boolean> REVOKE_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/accounts/v2/sns/1/revoke", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * The V4 payment fields below use /global/pay/.../market paths, while the V3 ones use
	 * /market/v3; both return the same GoogleIAPRequest and GoogleIAPResult types.
	 */
	public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V4 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/global/pay/payload/market", new TypeToken<JsonResult<GoogleIAPRequest>>(){}, ApiAuthType.TOKEN_AUTH);

    /**
     * Verification is typed to return a list of results, so one call yields a
     * List<GoogleIAPResult> rather than a single entry.
     */
    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V4 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
        "/global/pay/verify/market", new TypeToken<JsonResult<List<GoogleIAPResult>>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * PAY_EFFECTUATE2 and FINISH_PURCHASE2 have counterparts PAY_EFFECTUATE and FINISH_PURCHASE
	 * with different paths; the numbered names belong to the /global/pay group.
	 */
	public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE2 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/global/pay/effectuate/market", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE2 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/global/pay/finish/market", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

     /**
      * The only payment path with a {storeId} placeholder; the matching V3 verify and finish
      * fields store fixed paths.
      */
     public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/market/v3/sid/{storeId}/payload", new TypeToken<JsonResult<GoogleIAPRequest>>(){}, ApiAuthType.TOKEN_AUTH);

     public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                        "/market/v3/verify", new TypeToken<JsonResult<List<GoogleIAPResult>>>(){}, ApiAuthType.TOKEN_AUTH);

     public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                "/market/v3/finish", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Returns List<AppBanner> and is built with APP_AUTH, while APP_INFO on the same {app_id}
	 * prefix uses TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<List<AppBanner>> BANNER_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, 
			"/apps/{app_id}/banners", new TypeToken<JsonResult<List<AppBanner>>>(){}, ApiAuthType.APP_AUTH);
	
	/**
	 * Registration responds with a RegisterTokenResult, and the trailing /2 is a fixed part of the
	 * stored path.
	 */
	public static final BasicJsonUrlRequest<RegisterTokenResult> GCM_REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/gcm/{app_id}/register/2", new TypeToken<JsonResult<RegisterTokenResult>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The payload is typed Long, so the JsonResult data is parsed as a number rather than a model
	 * object.
	 */
	public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/import", new TypeToken<JsonResult<Long>>(){}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Here the {version} placeholder sits in the middle of the path, between fixed segments,
	 * rather than after /accounts/.
	 */
	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_USER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/unregister/{version}/anonymous", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Sent as POST with APP_AUTH even though it returns data, in the form of a DeviceUsed result.
	 */
	public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/device/used/{version}", new TypeToken<JsonResult<DeviceUsed>>(){}, ApiAuthType.APP_AUTH);
	
	/**
	 * GET_POLICY_STATUS uses a {version} placeholder while SET_POLICY_ADVERTISE uses {appId}.
	 * Placeholder spelling varies across fields ({app_id} versus {appId}, {member_id}), and each
	 * name is kept exactly as written.
	 */
	public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			 "/eula/{version}/status", new TypeToken<JsonResult<PolicyStatus>>(){}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Boolean> SET_POLICY_ADVERTISE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/eula/{appId}/agree", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Built through newBasicURLRequestExt with external set to true. Only this field and
	 * CHECK_INSPECTION take that route, and both point at a .json resource with NO_AUTH.
	 */
	public static final BasicJsonUrlRequest<List<String>> CRACK_TOOLS = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET,
			"/resource/rooting_app.json", new TypeToken<JsonResult<List<String>>>(){}, ApiAuthType.NO_AUTH, true);

	/**
	 * GET_PAY_LIMIT and GET_CI_PAY_LIMIT share PayLimitResult as their result type and differ only
	 * in path.
	 */
	public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/pay/paylimit", new TypeToken<JsonResult<PayLimitResult>>(){}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<PayLimitResult> GET_CI_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/pay/ci_paylimit", new TypeToken<JsonResult<PayLimitResult>>(){}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * The /pay/effectuate path belongs to the same family as PAY_EFFECTUATE2's
	 * /global/pay/effectuate/market path.
	 */
	public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/pay/effectuate", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<String> SAVE_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/referrer/save", new TypeToken<JsonResult<String>>(){}, ApiAuthType.APP_AUTH);

	/**
	 * Uses TOKEN_AUTH, while SAVE_REFERRER above, which also returns a String, uses APP_AUTH.
	 */
	public static final BasicJsonUrlRequest<String> INVITATION_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/contact/invitations/incoming", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<SMSMessage> GET_CONTACT_INVITATION_MESSAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			 "/contact/invitations/{app_id}/message", new TypeToken<JsonResult<SMSMessage>>(){}, ApiAuthType.APP_AUTH);

	/**
	 * The final path segment CONTACT is fixed text, not a placeholder, so only {app_id} stays
	 * open.
	 */
	public static final BasicJsonUrlRequest<ContactInvitation> CONTACT_INVITE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/invitations/{app_id}/send/CONTACT", new TypeToken<JsonResult<ContactInvitation>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
	         "/members/pmang/authids", new TypeToken<JsonResult<AuthInfo>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> PUSH_ALLOW = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/gcm/{app_id}/setAllow", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/profile/selectAll", new TypeToken<JsonResult<ProfileAll>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The profile getters here return HashMap<String, String>; the TypeToken records both key and
	 * value types, so the map is not parsed with raw types.
	 */
	public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/profile/nickname/select", new TypeToken<JsonResult<HashMap<String, String>>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/members/profile/nickname/update", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/profile/gender/select", new TypeToken<JsonResult<HashMap<String, String>>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/members/profile/gender/update", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Area data is read as a single MyArea, while LIST_PROFILE_AREA returns a List<AreaItem> from
	 * the sibling geo/list path.
	 */
	public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/profile/geo/select", new TypeToken<JsonResult<MyArea>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/members/profile/geo/update", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/profile/geo/list", new TypeToken<JsonResult<List<AreaItem>>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The only profile field built with RequestScheme.HTTP and APP_AUTH; the neighbouring profile
	 * fields use HTTPS and TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<List<String>> GET_PROFILE_IMAGES = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
            "/members/profile/imgs", new TypeToken<JsonResult<List<String>>>(){}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_IMAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/members/profile/img/url", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The three-level type JsonResult<ContactPagingList<ContactFriend>> is kept intact by the
	 * anonymous TypeToken, so each entry is parsed as a ContactFriend.
	 */
	public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/friends/listAll", new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>(){}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Built with HttpMethod.GET and a {member_id} placeholder, and returns a Boolean.
	 */
	public static final BasicJsonUrlRequest<Boolean> SET_BLOCK = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/contact/friends/{member_id}/setBlock", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/phone/register/udid", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/friends/restore", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/friends/delete", new TypeToken<JsonResult<String>>(){}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS =  newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/members/analytics", new TypeToken<JsonResult<Boolean>>(){}, ApiAuthType.TOKEN_AUTH);

    /**
     * The second field that passes external as true, and the only one whose TypeToken is written
     * with a space in its braces, which does not change the captured type.
     */
    public static final BasicJsonUrlRequest<Inspection> CHECK_INSPECTION = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET,
	    		 "/inspection/status.json", new TypeToken<JsonResult<Inspection>>() { }, ApiAuthType.NO_AUTH, true);


	/**
	 * ONESTORE_VERIFY returns a list of IAPResult. The after-payment variant below returns a
	 * single IAPResult and adds a {storeInAppId} segment.
	 */
	public static final BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/verify", new TypeToken<JsonResult<List<IAPResult>>>(){}, ApiAuthType.TOKEN_AUTH);

    /**
     * The payload endpoint shares the {storeInAppId} placeholder with
     * ONESTORE_VERIFY_AFTER_PAYMENT and returns an IAPRequest.
     */
    public static final BasicJsonUrlRequest<IAPRequest> ONESTORE_PAYLOAD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>(){}, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<IAPResult> ONESTORE_VERIFY_AFTER_PAYMENT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/sid/{storeInAppId}/verify", new TypeToken<JsonResult<IAPResult>>(){}, ApiAuthType.TOKEN_AUTH);

    /**
     * Ties the field's generic type T to the token's JsonResult<T>, so the compiler rejects a
     * field whose declared result type does not match its token. For example, List<District>
     * requires a TypeToken<JsonResult<List<District>>>.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme, HttpMethod method, 
			String path, TypeToken<JsonResult<T>> type, ApiAuthType xauth_type ) {
		// The token's own getType() supplies the full parameterized Type, for example
		// JsonResult<List<District>>, which the constructor receives in place of a Class that
		// would lose the type arguments. A null token would fail here while the static fields are
		// being initialized.
		return new BasicJsonUrlRequest<T>(scheme, method, path, type.getType(), xauth_type );
	}

	/**
	 * Differs from newBasicURLRequest only by the external flag, which is forwarded to a
	 * six-argument constructor. Both of its callers pass true.
	 */
	static <T> BasicJsonUrlRequest<T> newBasicURLRequestExt(RequestScheme scheme, HttpMethod method, 
			String path, TypeToken<JsonResult<T>> type, ApiAuthType xauth_type, boolean external) {
		// Uses the same getType() unwrapping as the five-argument helper, so both helpers give
		// BasicJsonUrlRequest the same kind of type argument.
		return new BasicJsonUrlRequest<T>(scheme, method, path, type.getType(), xauth_type, external );
	}


}
