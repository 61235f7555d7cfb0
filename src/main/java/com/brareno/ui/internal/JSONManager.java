/*
 * Turns SDK results and failures into JSON texts {"code":n,"value":...} and passes each to a
 * waiting PPCallback, to the game's PPDelegate, or to both. Every message is built by
 * composeDelegateMsg, which runs the value through toJsonValue so that JSON text, maps and lists
 * nest as real JSON. codeOf maps a failure's type to its response code. Login and logout tell both
 * the CallbackManager callback and the delegate; profile, invitation and list-retry methods tell
 * the callback if there is one, else the delegate. The rest go to the delegate alone, and every
 * delegate call is skipped while delegate() returns null.
 */
package com.brareno.ui.internal;

import com.brareno.base.exception.PPCancelException;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON texts that the game receives, {"code":n,"value":...}, and hands them to the
 * waiting callback (CallbackManager) or to the game's PPDelegate.
 */
public class JSONManager {

    /**
     * A failing put is logged and the key left out, so building a message never throws
     * JSONException.
     */
    public static void putSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            PPLog.e("putSafe " + key, e);
        }
    }

    /** A value as JSON: JSON text is parsed, a map or list converted, anything else kept. */
    static Object toJsonValue(Object value) {
        if (value instanceof String) {
            // Trimming first keeps surrounding white space from failing the end-of-text check
            // below.
            String text = ((String) value).trim();
            try {
                JSONTokener tokener = new JSONTokener(text);
                Object parsed = tokener.nextValue();
                // nextClean returns 0 only at the end of the text, so "{\"a\":1}" becomes a
                // JSONObject and "true" Boolean true, but "{\"a\":1} x" keeps the whole original
                // string.
                return tokener.nextClean() == 0 ? parsed : value;
            } catch (JSONException e) {
                // Text that cannot be parsed goes on unchanged, as a plain string.
                return value;
            }
        }
        // Maps and collections become JSONObject and JSONArray, so purchase items and purchase
        // lists nest as objects and arrays.
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        // Anything else, including a JSONObject already built, goes in as it is.
        return value;
    }

    /** {"code":code,"value":value}; a null value leaves "value" out. */
    public static String composeDelegateMsg(int code, Object value) {
        JSONObject json = new JSONObject();
        putSafe(json, "code", code);
        if (value != null) {
            // Goes through toJsonValue, so composeDelegateMsg(0, "true") gives
            // {"code":0,"value":true}.
            putSafe(json, "value", toJsonValue(value));
        }
        return json.toString();
    }

    public static String composeDelegateMsgWithValue(int code, String value) {
        // The string is still parsed, so "true" arrives as a boolean and a JSON login result as an
        // object.
        return composeDelegateMsg(code, value);
    }

    /** The code of a failure, one of PP.PP_RESPONSE_CODE_*. */
    static int codeOf(Throwable e) {
        // The first matching type in this order decides; a null failure fails every instanceof
        // test and falls through to UNKNOWN.
        if (e instanceof TimeoutException) {
            return PP.PP_RESPONSE_CODE_TIMEOUT;
        } else if (e instanceof RequestFailException) {
            return PP.PP_RESPONSE_CODE_HTTP_STATUS_FAIL;
        } else if (e instanceof ApiFailException) {
            return PP.PP_RESPONSE_CODE_LOGIC_FAIL;
        } else if (e instanceof MarketFailException) {
            return PP.PP_RESPONSE_CODE_MARKET_FAIL;
        } else if (e instanceof PPCancelException) {
            return PP.PP_RESPONSE_CODE_USER_CANCEL;
        }
        return PP.PP_RESPONSE_CODE_UNKNOWN;
    }

    /**
     * The message of a failure: its code, and as value the error_message (with result_code,
     * result_msg and error_params of an API or store failure) plus the keys of extraJson.
     */
    public static String composeDelegateMsg(Throwable e, String extraJson) {
        JSONObject value = new JSONObject();
        // Only extra text that parses to a JSON object becomes the base; an array, plain text or
        // null leaves the empty object.
        Object extra = extraJson == null ? null : toJsonValue(extraJson);
        if (extra instanceof JSONObject) {
            value = (JSONObject) extra;
        }
        // A null failure gives an empty error_message, a failure without a message the text
        // "null"; these keys overwrite same-named keys from extraJson.
        putSafe(value, "error_message", e == null ? "" : String.valueOf(e.getMessage()));
        if (e instanceof ApiFailException) {
            ApiFailException fail = (ApiFailException) e;
            putSafe(value, "result_code", fail.resultCode);
            putSafe(value, "result_msg", fail.resultMsg);
            // The detail and the error parameters are added only when present.
            if (fail.getErrorMessageDetail() != null) {
                putSafe(value, "error_message_detail", fail.getErrorMessageDetail());
            }
            if (fail.errorParams != null) {
                putSafe(value, "error_params", new JSONObject(fail.errorParams));
            }
        } else if (e instanceof MarketFailException) {
            MarketFailException fail = (MarketFailException) e;
            putSafe(value, "result_code", fail.resultCode);
            putSafe(value, "result_msg", fail.resultMsg);
        }
        // The object passes toJsonValue unchanged; e.g. invokeOnPurchaseFail("gem", 5, an
        // ApiFailException) gives code PP_RESPONSE_CODE_LOGIC_FAIL with value
        // {"inapp_id":"gem","time":5,"error_message":...,"result_code":...,"result_msg":...}.
        return composeDelegateMsg(codeOf(e), value);
    }

    /**
     * Null when PPImpl has no valid instance; every caller tests it before calling the delegate.
     */
    static PPDelegate delegate() {
        PP pp = PPImpl.getInstanceIfValid();
        return pp == null ? null : ((PPImpl) pp).getDelegate();
    }

    // ---- login / logout

    /** Login success: the waiting login callback and the delegate get the login result. */
    public static void invokeOnLogin() {
        // The stored login result is parsed by toJsonValue, so a JSON result reaches the game as a
        // nested object.
        String msg = composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, PPCore.getInstance().getJsonLoginResult());
        // Unlike the profile methods, the callback and the delegate are both told, not one or the
        // other.
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.LOGIN);
        if (cb != null) {
            cb.onSuccess(msg);
        }
        if (delegate() != null) {
            delegate().onLogin(msg);
        }
    }

    public static void invokeOnLoginFail(Throwable e) {
        // A null failure still yields a message, with code UNKNOWN and an empty error_message.
        invokeOnLoginFail(composeDelegateMsg(e, null));
    }

    public static void invokeOnLoginFail(String msg) {
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.LOGIN);
        if (cb != null) {
            cb.onError(msg);
        }
        if (delegate() != null) {
            delegate().onLoginFail(msg);
        }
    }

    public static void invokeOnLoginFailByCancel() {
        // Through codeOf the game sees PP_RESPONSE_CODE_USER_CANCEL with error_message "login
        // canceled".
        invokeOnLoginFail(new PPCancelException("login canceled"));
    }

    public static void invokeOnLogout() {
        // "true" is parsed by toJsonValue, so the value is the JSON boolean true.
        String msg = composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, "true");
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
        if (cb != null) {
            cb.onSuccess(msg);
        }
        if (delegate() != null) {
            delegate().onLogout(msg);
        }
    }

    public static void invokeOnLogoutFail(Throwable e) {
        // As with logout success, both the LOGOUT callback and the delegate receive the failure.
        String msg = composeDelegateMsg(e, null);
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.LOGOUT);
        if (cb != null) {
            cb.onError(msg);
        }
        if (delegate() != null) {
            delegate().onLogoutFail(msg);
        }
    }

    // ---- profile

    /** A profile value: {"code":0,"value":data} to the callback, or to the delegate without one. */
    public static void invokeOnProfile(String key, String data, PPCallback callback) {
        // data is parsed like any value, so a JSON text arrives nested under "value".
        String msg = composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, data);
        PPLog.d("pplus_profile", "onProfile " + key + " : " + msg);
        // A callback given by the caller takes precedence; the delegate hears only when there is
        // none.
        if (callback != null) {
            callback.onSuccess(msg);
        } else if (delegate() != null) {
            delegate().onProfile(msg);
        }
    }

    /** A profile dialog closed with the value saved; changed tells whether it differs. */
    public static void invokeOnProfileSuccess(String key, boolean changed, String data, PPCallback callback) {
        // Built as an object, turned into text, and parsed back inside composeDelegateMsg; e.g.
        // key "nickname", changed true, null data gives value
        // {"profile":"nickname","changed":true}.
        JSONObject value = new JSONObject();
        putSafe(value, "profile", key);
        putSafe(value, "changed", changed);
        if (data != null) {
            // data is parsed, so JSON text nests as an object and plain text stays a string.
            putSafe(value, "data", toJsonValue(data));
        }
        invokeOnProfile(key, value.toString(), callback);
    }

    /** A profile step failed, or the user left the dialog (canceled). */
    public static void invokeOnProfileFail(String key, boolean canceled, Throwable e, PPCallback callback) {
        // A cancel ignores e and reports USER_CANCEL with error_message "<key> canceled";
        // otherwise the key, escaped by quote, is merged into the failure value as "profile".
        String msg = canceled ? composeDelegateMsg(new PPCancelException(key + " canceled"), null)
                : composeDelegateMsg(e, "{\"profile\":" + JSONObject.quote(key) + "}");
        if (callback != null) {
            callback.onError(msg);
        } else if (delegate() != null) {
            delegate().onProfileFail(msg);
        }
    }

    public static void invokeOnProfileAll(String data, PPCallback callback) {
        // Same callback-first rule as invokeOnProfile, with onProfileAll on the delegate.
        String msg = composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, data);
        if (callback != null) {
            callback.onSuccess(msg);
        } else if (delegate() != null) {
            delegate().onProfileAll(msg);
        }
    }

    public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
        String msg = composeDelegateMsg(e, null);
        if (callback != null) {
            callback.onError(msg);
        } else if (delegate() != null) {
            delegate().onProfileAllFail(msg);
        }
    }

    /** The member changed the nickname, the feeling or the image. */
    public static void invokeOnProfileChange(String nickname, String feeling, boolean imageChanged) {
        // Only the fields given are sent; image_changed is always present.
        JSONObject value = new JSONObject();
        if (nickname != null) {
            putSafe(value, "nickname", nickname);
        }
        if (feeling != null) {
            putSafe(value, "feeling", feeling);
        }
        putSafe(value, "image_changed", imageChanged);
        // Delegate only: no callback slot is consulted.
        if (delegate() != null) {
            delegate().onProfileChange(composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, value));
        }
    }

    // ---- purchase

    /** One purchase as the game receives it. */
    public static Map<String, Object> makePurchaseItem(String inappId, String orderId, String productType,
            String payId, String developerPayload, String userPayload, String purchaseToken, long time,
            boolean alreadyPurchased) {
        // An insertion-ordered map that invokeOnPurchase extends with subscription keys;
        // composeDelegateMsg turns it into a JSONObject.
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("inapp_id", inappId);
        item.put("order_id", orderId);
        item.put("product_type", productType);
        item.put("pay_id", payId);
        item.put("developer_payload", developerPayload);
        item.put("user_payload", userPayload);
        item.put("purchase_token", purchaseToken);
        item.put("time", time);
        item.put("already_purchased", alreadyPurchased);
        return item;
    }

    /**
     * A verified purchase to deliver: the delegate's onPurchase gets the item, with code
     * PPImpl.RESULT_OK_ALREADY_PURCHASED instead of 0 for an item bought before.
     */
    public static void invokeOnPurchase(String inappId, String orderId, String productType, String payId,
            String developerPayload, String userPayload, String purchaseToken, long time,
            String subsAutoRenewingYn, String subsStartDatetime, String subsExpireDatetime, boolean alreadyPurchased) {
        Map<String, Object> item = makePurchaseItem(inappId, orderId, productType, payId, developerPayload,
                userPayload, purchaseToken, time, alreadyPurchased);
        // The subscription fields are added only to the onPurchase message, not to retries.
        item.put("subs_auto_renewing_yn", subsAutoRenewingYn);
        item.put("subs_start_datetime", subsStartDatetime);
        item.put("subs_expire_datetime", subsExpireDatetime);
        // alreadyPurchased true sends code PPImpl.RESULT_OK_ALREADY_PURCHASED, false sends
        // PP_RESPONSE_CODE_SUCCESS; the flag also stays in the item as already_purchased.
        String msg = composeDelegateMsg(alreadyPurchased ? PPImpl.RESULT_OK_ALREADY_PURCHASED : PP.PP_RESPONSE_CODE_SUCCESS, item);
        PPLog.d("pplus_iap", "onPurchase " + msg);
        if (delegate() != null) {
            delegate().onPurchase(msg);
        }
    }

    public static void invokeOnPurchaseFail(String inappId, long time, Throwable e) {
        // inappId and time go into the failure value; quote escapes the id so the text parses as a
        // JSON object.
        String msg = composeDelegateMsg(e, "{\"inapp_id\":" + JSONObject.quote(inappId) + ",\"time\":" + time + "}");
        PPLog.d("pplus_iap", "onPurchaseFail " + msg);
        if (delegate() != null) {
            delegate().onPurchaseFail(msg);
        }
    }

    /** One unfinished purchase found again, for the delegate. */
    public static void invokeOnRetryPurchase(String inappId, String orderId, String productType, String payId,
            String developerPayload, String userPayload, String purchaseToken, long time, boolean alreadyPurchased) {
        // Always code SUCCESS, whatever alreadyPurchased holds; the flag is only in the item.
        String msg = composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, makePurchaseItem(inappId, orderId, productType,
                payId, developerPayload, userPayload, purchaseToken, time, alreadyPurchased));
        if (delegate() != null) {
            delegate().onRetryPurchase(msg);
        }
    }

    /**
     * The unfinished purchases found: the callback gets them as a list, or the delegate one by one.
     * A null list means that the retry failed.
     */
    public static void invokeOnRetryPurchase(List<Map<String, Object>> purchases, PPCallback callback) {
        if (callback != null) {
            if (purchases == null) {
                // The error carries no value, only the DISCONNECTED code.
                callback.onError(composeDelegateMsg(PPImpl.RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION, null));
            } else {
                // The whole list goes in one message; each map becomes a JSONObject inside the
                // JSONArray.
                callback.onSuccess(composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, purchases));
            }
            // Returning here skips the retry-end notice, which only the delegate path sends.
            return;
        }
        if (purchases != null && delegate() != null) {
            for (Map<String, Object> item : purchases) {
                // Each item becomes its own onRetryPurchase message.
                delegate().onRetryPurchase(composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, item));
            }
        }
        // Reached even when the list is null or no delegate exists, so this path always announces
        // the end.
        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
    }

    /** Local prices: [sku, price, ...] and the currency. */
    public static void invokeOnLocalPrice(List<?> products, String currencyCode) {
        JSONObject value = new JSONObject();
        // The products are kept as a JSONArray in the order given.
        putSafe(value, "products", new JSONArray(products));
        putSafe(value, "currency_code", currencyCode);
        if (delegate() != null) {
            delegate().onPriceLocalization(composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, value));
        }
    }

    public static void invokeOnLocalPriceFail(String message, Throwable e) {
        if (delegate() != null) {
            // The message text is escaped by quote and merged into the failure value as "message".
            delegate().onPriceLocalizationFail(composeDelegateMsg(e, "{\"message\":" + JSONObject.quote(message) + "}"));
        }
    }

    // ---- views

    /** An SDK view closed; view_kind is one of PP.PP_VIEW_KIND_*. */
    public static void invokeOnViewClose(int viewKind) {
        if (delegate() != null) {
            // The view_kind text is parsed, so the value is an object such as {"view_kind":3}.
            delegate().onViewClose(composeDelegateMsg(PP.PP_RESPONSE_CODE_SUCCESS, "{\"view_kind\":" + viewKind + "}"));
        }
    }

    public static void invokeViewError(String error) {
        if (delegate() != null) {
            // Sent with code UNKNOWN; the error text is escaped by quote and sent as "error".
            delegate().onViewError(composeDelegateMsg(PP.PP_RESPONSE_CODE_UNKNOWN, "{\"error\":" + JSONObject.quote(error) + "}"));
        }
    }

    public static void invokeonMemberApproved(boolean approved) {
        if (delegate() != null) {
            // String.valueOf gives "true" or "false", which toJsonValue turns into a JSON boolean.
            delegate().onMemberApproved(composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, String.valueOf(approved)));
        }
    }

    /** The approval failed: error is a Throwable or the page's error text. */
    public static void invokeonMemberApprovedFail(Object error) {
        // A non-Throwable error, null included, becomes error_message text with code LOGIC_FAIL;
        // String.valueOf turns null into "null".
        String msg = error instanceof Throwable ? composeDelegateMsg((Throwable) error, null)
                : composeDelegateMsg(PP.PP_RESPONSE_CODE_LOGIC_FAIL, "{\"error_message\":" + JSONObject.quote(String.valueOf(error)) + "}");
        if (delegate() != null) {
            delegate().onMemberApprovedFail(msg);
        }
    }

    // ---- invitations and contacts

    public static void invokeOnSendInvitation() {
        String msg = composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, "true");
        // Callback first; the delegate hears only when there is none.
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.SEND_INVITATION);
        if (cb != null) {
            cb.onSuccess(msg);
        } else if (delegate() != null) {
            delegate().onSendInvitation(msg);
        }
    }

    public static void invokeOnSendInvitationFail(Throwable e) {
        // Shares sendInvitationFail with the SMS variant, so both follow the same callback-first
        // rule.
        sendInvitationFail(composeDelegateMsg(e, null));
    }

    /** The SMS could not be sent; code is the SmsManager result. */
    public static void invokeOnSendInvitationFail(int smsResultCode) {
        // The SmsManager result goes under sms_result_code, with code UNKNOWN.
        sendInvitationFail(composeDelegateMsg(PP.PP_RESPONSE_CODE_UNKNOWN, "{\"sms_result_code\":" + smsResultCode + "}"));
    }

    private static void sendInvitationFail(String msg) {
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.SEND_INVITATION);
        if (cb != null) {
            cb.onError(msg);
        } else if (delegate() != null) {
            delegate().onSendInvitationFail(msg);
        }
    }

    public static void invokeOnShareInvitation() {
        String msg = composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, "true");
        // Same rule as invitation sending, with the SHARE_INVITATION slot.
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.SHARE_INVITATION);
        if (cb != null) {
            cb.onSuccess(msg);
        } else if (delegate() != null) {
            delegate().onShareInvitation(msg);
        }
    }

    public static void invokeOnShareInvitationFail(Throwable e) {
        String msg = composeDelegateMsg(e, null);
        PPCallback cb = CallbackManager.takeIfExists(CallbackManager.SHARE_INVITATION);
        if (cb != null) {
            cb.onError(msg);
        } else if (delegate() != null) {
            delegate().onShareInvitationFail(msg);
        }
    }

    /** Result of the contacts check: whether friends can be found and whether they were exported. */
    public static void invokeOnCheckDeviceContacts(String found, boolean exported) {
        PPLog.d("checkDeviceContacts found=" + found + ", exported=" + exported);
        if (delegate() != null) {
            // Only found reaches the game, parsed like any value; exported is only logged.
            delegate().onCheckDeviceContacts(composeDelegateMsgWithValue(PP.PP_RESPONSE_CODE_SUCCESS, found));
        }
    }
}
