/*
 * Static helpers for the UI layer: view sizing and text fitting, date and label strings, and one
 * private SharedPreferences file that holds consent flags, push settings, banner hide days, local
 * alarms and a store of pending in-app purchase records. Purchase records are built with a SHA-1
 * hash over a key-sorted map plus a private entry (generateTransaction), saved as one JSON map
 * keyed by pay id, checked again with checkHash, and deleted only after the server confirms
 * finishPurchase. Retrying unfinished purchases is posted to the PPCore handler; for the ONESTORE
 * market it then verifies the stored records one after another through PPPurchaseOnestore and
 * reports through JSONManager or the PPDelegate. Most helpers take their Context from the PPCore
 * singleton, so PPCore must exist before they are called, and server results leave through
 * JSONManager callbacks.
 */
package com.brareno.ui.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AlarmSavedData;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.onestore.PPPurchaseOnestore;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: the only mutable static is the cached density below, and everything
 * persisted lives in the preferences file named by KEY_SHARED_PREF.
 */
public class Utility {
    /**
     * Display density cached by convertDpToPx; -1 means it has not been read yet. Once set it is
     * never read again, so later calls ignore the Resources they are given.
     */
    private static float dpToPxRatio = -1;

    /**
     * Sets the list's layout height to its rows plus dividers, so the whole list shows at once
     * without scrolling inside itself. With isPinned only two rows are inflated and every header
     * and data row is assumed to match them; otherwise every position is inflated and measured,
     * one getView call per item.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean isPinned) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the layout params are left as they
        // are.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        if (isPinned) {
            // Pinned mode: headers are sized from position 0 and data rows from position
            // headerCount, each height multiplied by its count. Example: 2 headers of 40px, 5
            // positions in total (3 data rows of 60px) and 1px dividers give 80 + 180 + 4 = 264px.
            int headerCount = listView.getHeaderViewsCount();
            int adapterItemCount = adapter.getCount() - headerCount;
            if (listView.getHeaderViewsCount() > 0) {
                totalHeight += getListViewRowHeight(adapter.getView(0, null, listView)) * listView.getHeaderViewsCount();
            }
            // This getView at position headerCount needs at least one data row after the headers.
            totalHeight += getListViewRowHeight(adapter.getView(headerCount, null, listView)) * adapterItemCount;
            int dividerHeight = listView.getDividerHeight();
            // One divider sits between each pair of neighbouring rows, hence count - 1 dividers.
            totalHeight += dividerHeight * (adapter.getCount() - 1);
        } else {
            // Unpinned mode measures each position on its own, so rows of different heights are
            // summed exactly.
            for (int i = 0; i < adapter.getCount(); i++) {
                totalHeight += getListViewRowHeight(adapter.getView(i, null, listView));
            }
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        // The height is written into the existing params, which must be non-null, and set back;
        // requestLayout makes the new height apply on the next layout pass.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Measures one row with no size limit and returns its natural height. A newly inflated row may
     * have no layout params; they are filled in first (full width, and its current height or
     * wrap_content when that is negative) so that measure has params to read.
     */
    private static int getListViewRowHeight(View listRow) {
        if (listRow.getLayoutParams() == null) {
            int height = listRow.getHeight();
            listRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
        }
        // UNSPECIFIED is passed as the whole spec for both axes, so the row reports the height its
        // content asks for.
        listRow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return listRow.getMeasuredHeight();
    }

    /**
     * Converts dp to whole pixels by multiplying by the cached density and rounding. Example:
     * density 2.0 and 1.5dp give 3px; density 1.5 and 3dp give 4.5, which Math.round turns into
     * 5px. The first call's Resources fixes the density for all later calls.
     */
    public static int convertDpToPx(float dp, Resources res) {
        // A negative ratio means the density has not been cached yet.
        if (dpToPxRatio < 0) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            dpToPxRatio = metrics.density;
        }
        int px = Math.round(dpToPxRatio * dp);
        PPLog.d("pplus", "dp" + dp + "-> px" + px);

        return px;
    }

    /**
     * Namespace of the android: attributes in layout XML, used to look those attributes up by
     * plain name.
     */
    private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * Reads the android: attribute named by informasi from an AttributeSet. A resource reference
     * is resolved to its string, a literal is returned exactly as written, and null comes back
     * when the attribute is absent.
     */
    public static String getString(Resources res, AttributeSet attr, String informasi) {
        String value = null;
        // getAttributeResourceValue returns the given default -1 when the attribute is not a
        // resource reference, which selects the literal branch.
        int attrVal = attr.getAttributeResourceValue(ANDROID_SCHEMA, informasi, -1);
        if (attrVal == -1) {
            value = attr.getAttributeValue(ANDROID_SCHEMA, informasi);
        } else {
            try {
                value = res.getString(attrVal);
            } catch (Resources.NotFoundException e) {
                // if this exception happens, may need to localization development.
                // can't translate language resource.
                value = res.getResourceEntryName(attrVal);
                PPLog.d("pplus", "resource not found. need localization?" + value);
            }
        }
        return value;
    }

    /**
     * Returns the string for a resource id, or that resource's entry name when the string cannot
     * be loaded for the current configuration, so callers still get some text. An id with no entry
     * at all makes getResourceEntryName throw Resources.NotFoundException from inside the catch
     * block.
     */
    public static String getResourceSafely(Resources res, int attrVal) {
        String value = null;
        try {
            value = res.getString(attrVal);
        } catch (Resources.NotFoundException e) {
            value = res.getResourceEntryName(attrVal);
        }
        return value;
    }

    /**
     * Treats the TextView's first text as a format template and fills it with args. The template
     * is kept in the view's tag on the first call, so later calls format from the original
     * pattern, not from already filled text. Example: text Score %s, first call with 10 shows
     * Score 10 and stores Score %s; a second call with 20 shows Score 20. The tag must be unset or
     * hold a String, or the cast throws.
     */
    public static void applyFormatArg(TextView tv, Object... args) {
        {
            String tagString = (String) tv.getTag();
            if (tagString == null) {
                tagString = tv.getText().toString();
                tv.setTag(tv.getText());
            }
            tv.setText(String.format(tagString, args));
        }
    }

    /**
     * Same tag-as-template rule as applyFormatArg, but the single %s value is shortened by
     * ellipsizeCustom so the filled text fits the view's current width.
     */
    public static void applyFormatArgWithEllipsize(TextView tv, String args) {
        String tagString = (String) tv.getTag();
        if (tagString == null) {
            tagString = tv.getText().toString();
            tv.setTag(tv.getText());
        }

        tv.setText(Utility.ellipsizeCustom(tv, tagString, args));
    }

    /**
     * Typeface that setGlobalFont puts on every TextView it reaches; here the platform default.
     */
    public final static Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;
    /**
     * Name of the one private preferences file behind setPref and getPref, and so behind every
     * flag, banner, alarm and transaction store in this class.
     */
    private static final String KEY_SHARED_PREF = "pp_shared";
    /**
     * The agreement and device flags below are stored as the strings true or false; their getters
     * return true only for exactly true, so an unset key reads as false.
     */
    public static final String KEY_SHARED_IS_AGREE_PUBLISHER_POLICY = "isAgreePublisherPolicy";
    public static final String KEY_SHARED_IS_AGREE_PRIVACY_POLICY = "isAgreePrivacyPolicy";
    public static final String KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
    public static final String KEY_SHARED_IS_AGREE_ADVERTISE = "isAgreeAdvertisePolicy";
    public static final String KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
    /**
     * Holds the timestamp passed to setAgreeAdvertise or setAgreeAdvertiseLocal, written as a
     * decimal string.
     */
    public static final String KEY_SHARED_AGREE_ADVERTISE_DATE = "agreeAdvertisePolicyDate";
    public static final String KEY_SHARED_IS_DEVICE_USED = "isDeviceUsed";
    /**
     * Keys for setSnsOAuthProvider, which in fact stores under any non-null key it is given.
     */
    public static final String KEY_SHARED_SNS_OAUTH_PROVIDER = "snsOAuthProvider";
    public static final String KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN = "snsOAuthProviderAccessToken";

    /**
     * True when the default locale's language code equals Korean's, whatever the country part is.
     */
    public static boolean isKoreanLocale() {
        String locale = Locale.getDefault().getLanguage();
        String korean = Locale.KOREAN.getLanguage();
        return locale.equals(korean);
    }

    /**
     * Marker appended to cut contents; its trailing space is counted in the width ellipsizeCustom
     * reserves.
     */
    private static final String ellipStr = "... ";

    /**
     * Formats template with contents and, when the result is wider than the view's content area,
     * shortens only contents so the template's own text stays whole. Example: template Hi %s! with
     * a long name reserves the width of the marker plus Hi !, cuts the name to what fits in the
     * rest, and returns Hi, the name's prefix, the marker and !. The view must already be
     * measured, since its measured width sets the limit.
     */
    public static String ellipsizeCustom(TextView tv, String template, String contents) {
        // Template with the placeholder removed; its width plus the marker's is what the shortened
        // contents must leave free.
        String noArgTemplate = template.replaceAll("%s", "");
        String targetText = String.format(template, contents);

        int length = targetText.length();
        float maxTextWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // breakText counts how many leading characters fit in maxTextWidth; a count below the full
        // length means the text would overflow.
        int endPosition = tv.getPaint().breakText(targetText, true, maxTextWidth, null);

        if (endPosition < length) {
            // it means ellipsizing is needed.
            float ellipStringWidth = tv.getPaint().measureText(ellipStr + noArgTemplate);
            // Only contents is broken here, so the fixed template characters are never cut.
            endPosition = tv.getPaint().breakText(contents, true, maxTextWidth - ellipStringWidth, null);

            targetText = contents.substring(0, endPosition) + ellipStr;
            targetText = String.format(template, targetText);
        }

        return targetText;
    }


    /**
     * Returns the date in the default locale's format via Date.toLocaleString, or the not-found
     * string when date is null.
     */
    public static String getDateStr(Date date) {
        Context ctx = PPCore.getInstance().getCtx();
        if (date == null) {
            return ctx.getResources().getString(R.string.pp_not_found);
        }
        return date.toLocaleString();
    }

    /**
     * One day is 86,400,000 ms; eleven days, 950,400,000 ms, is the limit past which
     * getLastPlayedTxt shows a calendar date.
     */
    final static long oneDayInMilliSeconds = 1000 * 60 * 60 * 24;
    final static long elevenDayInMilliSeconds = oneDayInMilliSeconds * 11;

    /**
     * Builds a last-played label: today, yesterday, N days ago, or a formatted date for older
     * times. A null date is shown as today.
     */
    public static String getLastPlayedTxt(Date date) {
        Context ctx = PPCore.getInstance().getCtx();
        String msg;
        Resources r = ctx.getResources();
        if (date == null) {
            return r.getString(R.string.pp_lastplay_today);
        }
        Calendar c = Calendar.getInstance();
        long mills = date.getTime();

        // Quick path: more than eleven days of elapsed time goes straight to the date format.
        long todayOffsetInMilliSeconds = c.getTimeInMillis() - mills;

        if (todayOffsetInMilliSeconds > elevenDayInMilliSeconds) {
            return DateFormat.format(r.getString(R.string.pp_message_format_date), date).toString();
        } else {
            // Moves the calendar back to local midnight today, so the buckets below follow
            // calendar days rather than 24-hour spans; milliseconds are left unchanged.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long diff = c.getTimeInMillis();
            if (mills >= diff) {
                msg = r.getString(R.string.pp_lastplay_today);
            } else {
                // Any time from yesterday's midnight up to today's midnight counts as yesterday.
                if (mills >= diff - oneDayInMilliSeconds) {
                    msg = r.getString(R.string.pp_lastplay_yesterday);
                } else {
                    // Whole days back from today's midnight, plus one. Example: a time 2.5 days
                    // before midnight gives 2 + 1 = 3 days ago; one 1.2 days before gives 1 + 1 =
                    // 2.
                    int offset = (int) ((diff - mills) / oneDayInMilliSeconds) + 1;
                    // The elapsed time can be under eleven days while the calendar count reaches
                    // eleven, e.g. a little over ten days before today's midnight viewed shortly
                    // after it; that case also shows the date.
                    if (offset >= 11) {
                        msg = DateFormat.format(r.getString(R.string.pp_message_format_date), date).toString();
                    } else {
                        msg = r.getString(R.string.pp_lastplay_ndaysago, offset);
                    }
                }
            }
        }

        return msg;
    }

    /**
     * Falls back to the unknown-district string when PPCore has no area name.
     */
    public static String getAreaNameTxt(Resources r) {
        String areaName = PPCore.getInstance().getAreaName();
        if (areaName == null) {
            areaName = r.getString(R.string.pp_district_unknown);
        }
        return areaName;
    }

    /**
     * Decodes the resource into a Bitmap and wraps it in a BitmapDrawable.
     */
    public static BitmapDrawable getBitmapDrawable(int bitmapId, Resources r) {
        Bitmap src = BitmapFactory.decodeResource(r, bitmapId);
        return new BitmapDrawable(src);
    }

    /**
     * Returns width and height for a big profile image, both taken from the same pixel dimension,
     * so the size is square.
     */
    public static int[] getBigProfileImageCoord(Resources r) {
        int[] size = new int[2];
        size[0] = size[1] = r.getDimensionPixelSize(R.dimen.pp_img_profile_big);
        return size;
    }

    /**
     * Maps 0 to 1 and narrows any other value to int; values outside the int range wrap as Java
     * narrowing does.
     */
    public static int getPPQuantity(long quantity) {
        return quantity == 0 ? 1 : (int) quantity;
    }

    /**
     * Opens an asset by path and decodes it, closing the stream afterwards; returns null when the
     * asset cannot be opened. A file that opens but is not an image yields a drawable with a null
     * bitmap, since decodeStream returns null then.
     */
    public static BitmapDrawable loadImgToAsset(Context ctx, String fileName) {
        AssetManager mngr = ctx.getAssets();
        InputStream is = null;
        try {
            is = mngr.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapDrawable bm = new BitmapDrawable(BitmapFactory.decodeStream(is));
        Util.closeQuietly(is);

        return bm;
    }

    /**
     * Blocking HTTP probe that returns true only when the response code is 200; any other code, a
     * malformed URL or an I/O error returns false. On Android this network call cannot run on the
     * main thread. The connection is disconnected in finally whenever it was opened.
     */
    public static boolean checkHttpConnection(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == 200) {
                return true;
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Writes with apply: the in-memory value changes at once and the disk write happens in the
     * background, so reads in this process see the new value immediately.
     */
    static void setPref(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getSharedPref(ctx).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key has never been written.
     */
    private static String getPref(Context ctx, String key) {
        return getSharedPref(ctx).getString(key, null);
    }

    private static SharedPreferences getSharedPref(Context ctx) {
        return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Returns the SHA-1 of str (platform default charset) as lowercase hex, or null if the
     * algorithm is unavailable. BigInteger drops leading zero digits, which is why the padding
     * below exists. generateTransaction and checkHash both hash Gson output of the same map state,
     * so they must keep producing identical input strings.
     */
    private static String getSHA1(String str) {
        String returnCode = null;
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA1");
            byte[] digest = sh.digest(str.getBytes());

            BigInteger bigInt = new BigInteger(1, digest);
            returnCode = bigInt.toString(16);

            // pad with leading "0" up to 32 characters
            while (returnCode.length() < 32) {
                returnCode = "0" + returnCode;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return returnCode;
    }

    /**
     * Keys of the per-purchase records kept in the transaction store; all values in those records
     * are strings.
     */
    public static final String TOKENKEY_APP_ID = "app_id";
    public static final String TOKENKEY_MEMBER_ID = "member_id";
    public static final String TOKENKEY_CURRENT_TIME = "current_time";
    public static final String TOKENKEY_INAPP_ID = "inapp_id";
    public static final String TOKENKEY_TXID = "txid";
    public static final String TOKENKEY_RECEIPT = "receipt";
    public static final String TOKENKEY_SIGNED_DATA = "signed_data";
    public static final String TOKENKEY_SIGNATURE = "signature";
    public static final String TOKENKEY_TID = "tid";
    public static final String TOKENKEY_PAY_ID = "pay_id";
    public static final String TOKENKEY_DEVELOPER_PAYLOAD = "developer_payload";
    public static final String TOKENKEY_USER_PAYLOAD = "user_payload";
    public static final String TOKENKEY_PRODUCT_TYPE = "product_type";
    /**
     * The private entry is added only while hashing in generateTransaction and checkHash and
     * removed before the map is returned, so stored records never contain it even though their
     * hash covers it.
     */
    public static final String TOKENKEY_PRIVATE_KEY = "private";
    public static final String TOKENKEY_PRIVATE_VALUE = "YOUR_PRIVATE_HASH_SALT";
    /**
     * Holds the SHA-1 of the record as it looks with the private entry added and without this key.
     */
    public static final String TOKENKEY_HASH = "hash";
    public static final String TOKENKEY_TIME_STAMP = "time_stamp";
    public static final String TOKENKEY_PAY_DT = "pay_dt";
    public static final String TOKENKEY_SECTION_GOOGLE = "section_google";
    public static final String TOKENKEY_SECTION_MODE_GOOGLE = "google_payment";
    public static final String TOKENKEY_SECTION_MODE_EXTRA = "extra_payment";
    public static final String TOKENKEY_PURCHASE_TOKEN = "purchase_token";
    public static final String TOKENKEY_APPLICATION_ID = "application_id";

    /**
     * Builds a signed purchase record from the payment params: copies them into a TreeMap, adds
     * app id, member id and time stamp, and adds a hash over the whole map. TreeMap keeps keys
     * sorted, so Gson writes them in the same order every time and checkHash can rebuild identical
     * JSON. A member must be logged in, since getLoginMember is dereferenced.
     */
    public static TreeMap<String, String> generateTransaction(Map<String, String> payParams) {
        TreeMap<String, String> success = new TreeMap<String, String>(payParams);

        String appId = "" + PPCore.getInstance().getConfig().appId;
        String memSrl = "" + PPCore.getInstance().getLoginMember().getMemberId();
        // The time goes under TOKENKEY_TIME_STAMP; the current_time entry that
        // verifyStoreAfterPurchase reads has to come from payParams.
        String currentTime = "" + System.currentTimeMillis();

        success.put(TOKENKEY_APP_ID, appId);
        success.put(TOKENKEY_MEMBER_ID, memSrl);
        success.put(TOKENKEY_TIME_STAMP, currentTime);
        success.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);

        // Serialized with the private entry present and no hash yet; checkHash recreates exactly
        // this state before hashing.
        String temp = Util.getGson().toJson(success);
        String checkKey = getSHA1(temp);

        success.put(TOKENKEY_HASH, checkKey);
        // The hash is stored before the private entry is dropped, so the returned map carries the
        // hash but not the entry it was computed with.
        success.remove(TOKENKEY_PRIVATE_KEY);
        return success;
    }

    /**
     * Adds or replaces the record under payId and rewrites the whole store as one JSON string
     * under the market key from sharedPreferenceName.
     */
    public static void saveTransaction(String payId, TreeMap<String, String> result) {
        PPLog.i("saveTransaction!");
        TreeMap<String, TreeMap<String, String>> giantSecureBowl = getTransactionListMap();
        giantSecureBowl.put(payId, result);

        String saveString = Util.getGson().toJson(giantSecureBowl);
        String prefName = sharedPreferenceName();
        setPref(PPCore.getInstance().getCtx(), prefName, saveString);
    }

    /**
     * Deletes a record only after the server confirms finishPurchase for payId; on error the
     * record stays, so a later retry finds it again. The store is reloaded inside the callback, so
     * records saved while the request was running are kept.
     */
    public static void removeTransaction(final String payId) {
        PPLog.i("pplus", "removeTransaction!");
        if (PPCore.getInstance() == null) {
            PPLog.e("ppCore is null");
            return;
        }

        if (payId == null) {
            return;
        }
        PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                TreeMap<String, TreeMap<String, String>> giantSecureBowl = getTransactionListMap();
                giantSecureBowl.remove(payId);

                String saveString = Util.getGson().toJson(giantSecureBowl);
                String prefName = sharedPreferenceName();
                Context ctx = PPCore.getInstance().getCtx();
                setPref(ctx, prefName, saveString);
                PPLog.d("finishPurchase success! pay_id:" + payId);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PPLog.d("finishPurchase error! pay_id:" + payId);
            }
        });

    }

    /**
     * Picks the preference key of the transaction store from the configured market: TSTORE and
     * ONESTORE each have their own key, and every other market gets null.
     */
    public static String sharedPreferenceName() {
        PPConfig.PG pgType = PPCore.getInstance().getConfig().optionalConfig.pg;
        String prefName = null;
        switch (pgType) {
        case TSTORE:
            prefName = TOKENKEY_SHARED_TSTORE_TRANSACTION;
            break;
        case ONESTORE:
            prefName = TOKENKEY_SHARED_ONESTORE_TRANSACTION;
            break;
        default:
            break;
        }

        return prefName;
    }

    /**
     * Verifies a record by recomputing its hash. The map is changed in place during the check
     * (private entry added, hash removed) and put back before returning, so afterwards it holds
     * the same entries as before. Its keys must be in sorted order as in generateTransaction,
     * which the TreeMap type ensures.
     */
    public static boolean checkHash(TreeMap<String, String> check) {
        boolean checkOk = false;
        check.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);

        String checkHash = check.get(TOKENKEY_HASH);
        check.remove(TOKENKEY_HASH);

        String checkJson = Util.getGson().toJson(check);
        String sha1Hash = getSHA1(checkJson);

        if (checkHash.equals(sha1Hash)) {
            checkOk = true;
        } else {
            PPLog.d("[check] data is not consistent");
        }

        check.remove(TOKENKEY_PRIVATE_KEY);
        check.put(TOKENKEY_HASH, checkHash);
        return checkOk;
    }

    public static final String TOKENKEY_SHARED_TSTORE_TRANSACTION = "tstore_transaction";
    public static final String TOKENKEY_SHARED_ONESTORE_TRANSACTION = "onestore_transaction";

    /**
     * Loads the whole transaction store, pay id to record. A missing value, or one shorter than
     * ten characters such as {}, is treated as empty without parsing. A value that parses to null
     * or to an empty map is reset to {} in preferences. Malformed JSON makes Gson throw.
     */
    public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {
        TreeMap<String, TreeMap<String, String>> saveTree;
        String spref = sharedPreferenceName();

        Context ctx = PPCore.getInstance().getCtx();
        String storeJson = getPref(ctx, spref);

        if (storeJson == null || storeJson.length() < 10) {
            saveTree = new TreeMap<String, TreeMap<String, String>>();
        } else {
            saveTree = Util
                    .getGson()
                    .fromJson(
                            storeJson,
                            new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
                            }.getType());

            if (saveTree == null || saveTree.size() == 0) {
                PPLog.d("pplus", "[check] data is null or size is 0");
                setPref(ctx, spref, "{}");
                saveTree = new TreeMap<String, TreeMap<String, String>>();
            }
        }

        return saveTree;
    }

    /**
     * Returns the stored record for payId, or null if there is none. A record with no entries is
     * treated as absent and its removal is requested from the server through removeTransaction.
     */
    public static TreeMap<String, String> getTransactionMap(String payId) {
        TreeMap<String, TreeMap<String, String>> giantProtectedBowl = getTransactionListMap();
        Map<String, String> transactionInfo = giantProtectedBowl.get(payId);

        if (transactionInfo != null && transactionInfo.size() == 0) {
            Utility.removeTransaction(payId);
            transactionInfo = null;
        }

        return (TreeMap<String, String>) transactionInfo;
    }

    /**
     * Counts records of the current app and logged-in member whose key equals their tid entry and
     * whose hash checks out. Matching records that fail either test are passed to
     * removeTransaction after the loop; records of other apps or members are neither counted nor
     * removed. Returns 0 when the store is empty or nobody is logged in.
     */
    public static int getValidTransactionCountByUser() {
        int validTransaction = 0;
        TreeMap<String, TreeMap<String, String>> getTreeMap = Utility.getTransactionListMap();
        if (getTreeMap.size() != 0) {
            Member member = PPCore.getInstance().getLoginMember();
            if (member == null) {
                return validTransaction;
            } else {
                // for App check
                String appId = "" + PPCore.getInstance().getConfig().appId;

                // for user check
                String memSrl = "" + member.getMemberId();

                // Failed pay ids are collected first and removed after the loop, so the map being
                // iterated is left alone during iteration.
                List<String> deleteList = new ArrayList<String>();
                for (String payId : getTreeMap.keySet()) {

                    // data's ready
                    TreeMap<String, String> infoMap = getTreeMap.get(payId);
                    String infoAppId = infoMap.get(TOKENKEY_APP_ID);
                    String infoMemSrl = infoMap.get(TOKENKEY_MEMBER_ID);
                    String infoTid = infoMap.get(TOKENKEY_TID);
                    // app_id
                    boolean checkApp = appId.equals(infoAppId);

                    // member
                    boolean checkUser = memSrl.equals(infoMemSrl);

                    // other apps' or users' transactions are left untouched
                    if (checkApp && checkUser) {
                        // pay_id = tid
                        boolean checkTid = payId.equals(infoTid);

                        // hash check
                        if (checkTid && checkHash(infoMap)) {
                            // it's possible
                            validTransaction++;
                        } else {
                            // Is it a problem?
                            deleteList.add(payId);
                        }
                    }
                }
                int deleteSize = deleteList.size();
                if (deleteSize > 0) {
                    // some transaction seems to be a problem
                    for (int i = 0; i < deleteSize; i++) {
                        Utility.removeTransaction(deleteList.get(i));
                    }
                }
            }
        }
        return validTransaction;
    }

    /**
     * Retries unfinished purchases 50 ms later on the PPCore handler, reporting through the
     * PPDelegate. The start event always fires first; for markets other than GOOGLEPLAY and
     * ONESTORE the end event follows at once, and on the ONESTORE path it fires when the verify
     * queue is empty.
     */
    public static void checkUnfinishedTransaction() {
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.callDelegateOnRetryUnfinishedPurchaseStart();
                PPConfig.PG pgConfig = PPCore.getInstance().getConfig().optionalConfig.pg;
                if (pgConfig == PPConfig.PG.GOOGLEPLAY || pgConfig == PPConfig.PG.ONESTORE) {
                    if (pgConfig == PPConfig.PG.GOOGLEPLAY) {
                        GoogleplayUtil.retryUnfinishedTransaction();
                    } else if (pgConfig == PPConfig.PG.ONESTORE) {
                        onestoreRetryUnfinishedTransaction(null);
                    }
                } else {
                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                }
            }
        }, 50);
    }

    /**
     * Callback form of the retry: no delegate start or end events are raised and results go to
     * callback through JSONManager. For other markets the callback gets a null purchase list right
     * after the 50 ms delay.
     */
    public static void checkUnfinishedTransaction(final PPCallback callback) {
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PPConfig.PG pgConfig = PPCore.getInstance().getConfig().optionalConfig.pg;
                if (pgConfig == PPConfig.PG.GOOGLEPLAY || pgConfig == PPConfig.PG.ONESTORE) {
                    if (pgConfig == PPConfig.PG.GOOGLEPLAY) {
                        GoogleplayUtil.retryUnfinishedTransaction(callback);
                    } else if (pgConfig == PPConfig.PG.ONESTORE) {
                        onestoreRetryUnfinishedTransaction(callback);
                    }
                } else {
                    JSONManager.invokeOnRetryPurchase(null, callback);
                }
            }
        }, 50);
    }

    /**
     * Hands every stored record, of any app or member, to the listener synchronously as a new
     * list, so changing that list does not touch the store.
     */
    public static void queryInventory(PPCallbackAdapter<List<TreeMap<String, String>>> queryInvenListener) {
        PPLog.d("Query Inventory");

        Collection<TreeMap<String, String>> collection = getTransactionListMap().values();
        List<TreeMap<String, String>> actualMap = new ArrayList<TreeMap<String, String>>(collection);
        queryInvenListener.onSuccess(actualMap);
    }

    /**
     * Entry point of the ONESTORE retry: reads the stored records and, when there are any,
     * verifies them in order through onestoreRequestVerify starting from an empty result list. An
     * empty store ends at once with the delegate end event, or with a null list to callback.
     */
    public static final void onestoreRetryUnfinishedTransaction(final PPCallback callback) {

        PPCallbackAdapter<List<TreeMap<String, String>>> queryInvenListener = new PPCallbackAdapter<List<TreeMap<String, String>>>() {
            @Override
            public void onSuccess(List<TreeMap<String, String>> result) {
                if (result.isEmpty()) {
                    if (callback == null) {
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    } else {
                        JSONManager.invokeOnRetryPurchase(null, callback);
                    }
                } else {
                    onestoreRequestVerify(result, new ArrayList<Map<String, Object>>(), callback);
                }
            }
        };

        Utility.queryInventory(queryInvenListener);
    }

    /**
     * Verifies stored ONESTORE purchases one at a time: each call takes the head of remainList,
     * sends it to requestVerify and calls itself again from whichever result callback fires, so
     * the next request starts only after the previous one answers. With no callback each verified
     * purchase is reported at once through invokeOnRetryPurchase; with a callback they collect in
     * addedList and are delivered together when remainList is empty. remainList is consumed in
     * place.
     */
    static void onestoreRequestVerify(final List<TreeMap<String, String>> remainList,
            final List<Map<String, Object>> addedList, final PPCallback callback) {
        // PPImpl.getInstanceIfValid must return an instance whose purchase init map holds the
        // application id.
        String applicationId = (String) ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap().get(
                "android_onestore_application_id");
        final PPPurchaseOnestore onestorePurchase = new PPPurchaseOnestore();

        final Iterator<TreeMap<String, String>> remainIter = remainList.iterator();
        if (remainIter.hasNext()) {
            TreeMap<String, String> purchaseData = remainIter.next();
            // Removing the head before the request keeps the recursion finite: each step shortens
            // the list by one whatever the outcome.
            remainIter.remove();
            final IAPResult iapResult = onestorePurchase.getIAPResult(purchaseData);
            onestorePurchase.requestVerify(null, applicationId, onestorePurchase.getIAPRequest(purchaseData),
                    new PPCallbackAdapter<IAPResult>() {
                        @Override
                        public void onSuccess(IAPResult result) {
                            PPLog.d("requestVerify Done.");
                            String purchaseToken = "";
                            String developerPayload = "";
                            // Values saved in the record win; the verify response only fills in
                            // those left empty.
                            if (TextUtils.isEmpty(iapResult.getPurchaseToken())) {
                                purchaseToken = result.getPurchaseToken();
                            } else {
                                purchaseToken = iapResult.getPurchaseToken();
                            }

                            if (TextUtils.isEmpty(iapResult.getDeveloperPayload())) {
                                developerPayload = result.getDeveloperPayload();
                            } else {
                                developerPayload = iapResult.getDeveloperPayload();
                            }

                            if (callback == null) {
                                JSONManager.invokeOnRetryPurchase(iapResult.getInappId(), iapResult.getOrderId(),
                                        iapResult.getProductType(), iapResult.getPayId(), developerPayload,
                                        iapResult.getUserPayload(), purchaseToken, iapResult.getTime(), false);
                            } else {
                                final Map<String, Object> purchaseData = JSONManager.makePurchaseItem(
                                        iapResult.getInappId(), iapResult.getOrderId(), iapResult.getProductType(),
                                        iapResult.getPayId(), developerPayload, iapResult.getUserPayload(),
                                        purchaseToken, iapResult.getTime(), false);
                                addedList.add(purchaseData);
                            }

                            onestoreRequestVerify(remainList, addedList, callback);
                        }

                        @Override
                        public void onFail(PPException e) {
                            // A cancel deletes the record through removeTransaction and, only in
                            // delegate mode, reports a purchase failure; other failures keep the
                            // record for a later retry. In every case the loop moves on to the
                            // next record.
                            if (e instanceof PPCancelException) {
                                Utility.removeTransaction(iapResult.getPayId());
                                if (callback == null) {
                                    JSONManager.invokeOnPurchaseFail(iapResult.getInappId(), iapResult.getTime(), e);
                                }
                            }
                            onestoreRequestVerify(remainList, addedList, callback);
                        }

                        @Override
                        public void onError(IAPResult result) {
                            // An error response only goes to the adapter; the record is kept and
                            // the next one is tried.
                            super.onError(result);
                            onestoreRequestVerify(remainList, addedList, callback);
                        }
                    });
        } else {
            // Queue empty: delegate mode ends with the end event, callback mode hands over every
            // collected purchase at once.
            if (callback == null) {
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            } else {
                JSONManager.invokeOnRetryPurchase(addedList, callback);
            }
        }
    }

    /**
     * Agreement flags are written as the strings true or false with setPref.
     */
    public static void setAgreePublisherPolicy(boolean isAgree) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, "" + isAgree);
    }

    public static boolean isAgreePublisherEula() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PUBLISHER_POLICY);
        return (flag != null) && flag.equals("true");
    }

    public static void setAgreePrivacyPolicy(boolean isAgree) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "" + isAgree);
    }

    public static boolean isAgreePrivacyEula() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
        return (flag != null) && flag.equals("true");
    }

    public static void setAgreeMobileServicePolicy(boolean isAgree) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "" + isAgree);
    }

    public static boolean isAgreeMobileServiceEula() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        return (flag != null) && flag.equals("true");
    }

    /**
     * Sets mobile service, privacy and publisher agreements together; logout calls this with false
     * on success.
     */
    public static void setAgreeAllPolicy(boolean isAgree) {
        Context ctx = PPCore.getInstance().getCtx();
        String isAgreeStr = "" + isAgree;
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, isAgreeStr);
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, isAgreeStr);
        setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, isAgreeStr);
    }

    /**
     * Sets only the mobile service and privacy flags; the reads afterwards only feed the debug
     * log.
     */
    public static void setAgreePolicyMobilePrivacy(boolean isAgree) {
        Context ctx = PPCore.getInstance().getCtx();
        String isAgreeStr = "" + isAgree;
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, isAgreeStr);
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, isAgreeStr);

        String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
        PPLog.d("pplus", "setAgreePolicyMobilePrivacy, isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);

    }

    /**
     * Saves advertising consent, its night variant and the timestamp. Night consent is never
     * stored on without the main consent: isAgree false with isNight true stores false for both.
     * The read-back only feeds the log.
     */
    public static void setAgreeAdvertise(boolean isAgree, boolean isNight, long timestamp) {
        Context ctx = PPCore.getInstance().getCtx();
        String isAgreeStr = "" + isAgree;
        String isAgreeNightStr = "" + (isAgree ? isNight : false);
        String timestampStr = "" + timestamp;
        setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, isAgreeStr);
        setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, isAgreeNightStr);
        setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, timestampStr);

        String isAdvertise = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE);
        String isAdvertiseNight = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
        String advertiseDate = getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE);
        PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + isAdvertise + ", isAdvertiseNight:" + isAdvertiseNight
                + ", advertiseDate:" + advertiseDate);

    }

    /**
     * Same advertising writes as setAgreeAdvertise, and it also sets the mobile service and
     * privacy agreements to true whatever is passed, so isAgreeAllEula returns true afterwards.
     */
    public static void setAgreeAdvertiseLocal(boolean isAgree, boolean isNight, long timestamp) {
        Context ctx = PPCore.getInstance().getCtx();
        String isAgreeStr = "" + isAgree;
        String isAgreeNightStr = "" + (isAgree ? isNight : false);
        String timestampStr = "" + timestamp;
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "true");
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "true");
        setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, isAgreeStr);
        setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, isAgreeNightStr);
        setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, timestampStr);

        String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
        String isAdvertise = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE);
        String isAdvertiseNight = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
        String advertiseDate = getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE);
        PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + isAdvertise + ", isAdvertiseNight:" + isAdvertiseNight
                + ", setAgreePolicyMobilePrivacy, isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy
                + ", advertiseDate:" + advertiseDate);
    }

    public static boolean isAdvertiseTerm() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_ADVERTISE);
        return (flag != null) && flag.equals("true");
    }

    public static boolean isAdvertiseNightTerm() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
        return (flag != null) && flag.equals("true");
    }

    /**
     * True only when both the mobile service and privacy flags are exactly true; the publisher
     * flag is not looked at.
     */
    public static boolean isAgreeAllEula() {
        Context ctx = PPCore.getInstance().getCtx();
        String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

        if (isMobileSvc != null && isPrivacy != null && isMobileSvc.equals("true") && isPrivacy.equals("true")) {
            return true;
        } else {
            PPLog.d("pplus", "not exist agree eula ..., isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);
        }
        return false;
    }

    public static void setDeviceUsed(boolean isAgree) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED, "" + isAgree);
    }

    /**
     * Writes an empty string instead of removing the key; isDeviceUsed reads that as false, the
     * same as never set.
     */
    public static void unsetDeviceUsed() {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED, "");
    }

    public static boolean isDeviceUsed() {
        String flag = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED);
        if (flag != null && flag.equals("true")) {
            return true;
        } else {
            PPLog.d("pplus", "not exist used flag...");
        }
        return false;
    }

    /**
     * Converts an integer config value into the enum its key expects. Any other key, or a code not
     * listed for that key, returns value unchanged as the original object. Example:
     * android_target_market with 5 gives PPConfig.PG.ONESTORE, with 1 gives back the Integer 1.
     * For the listed keys value must be an Integer, or the cast throws.
     */
    public static Object checkEnumProperties(String key, Object value) {
        Object result = value;
        // Codes 0 to 4 map, in order, to the five PlatformCode constants below.
        if (key.equals("external_platform_code")) {
            int intValue = (Integer) (value);
            switch (intValue) {
            case 0:
                result = PlatformCode.KAKAO;
                break;
            case 1:
                result = PlatformCode.T_GAME_CENTER;
                break;
            case 2:
                result = PlatformCode.DAUM;
                break;
            case 3:
                result = PlatformCode.NAVER;
                break;
            case 4:
                result = PlatformCode.BAND;
                break;
            }
        } else if (key.equals("log_level")) {
            int intValue = (Integer) (value);
            switch (intValue) {
            case 0:
                result = LogLevel.DEBUG;
                break;
            case 1:
                result = LogLevel.ERROR;
                break;
            }
        } else if (key.equals("target_server")) {
            int intValue = (Integer) (value);
            switch (intValue) {
            case 0:
                result = PPConfig.ApiServer.DEV;
                break;
            case 1:
                result = PPConfig.ApiServer.QA;
                break;
            case 2:
                result = PPConfig.ApiServer.REAL;
                break;
            case 3:
                result = PPConfig.ApiServer.TQ;
                break;
            }
        } else if (key.equals("android_screen_orientation") || key.equals("android_csboard_orientation")) {
            int intValue = (Integer) (value);
            switch (intValue) {
            case 0:
                result = PPConfig.ScreenOrientation.LANDSCAPE;
                break;
            case 1:
                result = PPConfig.ScreenOrientation.PORTRAIT;
                break;
            case 2:
                result = PPConfig.ScreenOrientation.SENSOR_LANDSCAPE;
                break;
            }
        } else if (key.equals("android_target_market")) {
            int intValue = (Integer) (value);
            switch (intValue) {
            case 0:
                result = PPConfig.PG.GOOGLEPLAY;
                break;
            case 4:
                result = PPConfig.PG.NSTORE;
                break;
            case 5:
                result = PPConfig.PG.ONESTORE;
                break;
            default:
                break;
            }
        }

        return result;
    }

    /**
     * Maps a login-related API result code to its localized message, testing the codes in order;
     * returns null for any other code, so callers need their own fallback. resultCode must not be
     * null.
     */
    public static String getLoginErrorString(final Context ctx, final ApiFailException e) {
        String errorMsg = null;
        if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_REGISTER_REQUIRE.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_auth_register_require);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_auth_member);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_DUP_EMAIL.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_dup_email);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_INVALID_NICKNAME.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_invalid_nickname);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_sleep_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_unregister_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_SUSPENDED_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_suspended_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_EXTRA_PASSWORD_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_extra_password_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_fraud_child_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_fraud_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_block_game_account);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_RESTRICTED_EMAIL.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_restricted_userid);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_email);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MIN.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_email_min);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MAX.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_email_max);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_password);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MIN.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_min);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MAX.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_max);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_nsequence);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_nrepeat);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MIN.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_min);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MAX.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_max);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUM.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnum);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnumrepeat);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nsonsonant_vowel);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_NICKNAME_CHANGE_EXCEEDED.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_nickname_change_exceeded);
        } else if (e.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
            errorMsg = ctx.getString(R.string.pp_pmang_error_msg_wrong_password_count_exceeded);
        }

        return errorMsg;
    }

    /**
     * Returns false if either singleton accessor throws; otherwise true, or the PPImpl login state
     * when checkLogin is set.
     */
    public static boolean checkValidInstance(boolean checkLogin) {
        boolean result = false;
        try {
            PPImpl.getInstanceIfValid();
            PPCore.getInstance();
        } catch (Exception e) {
            return false;
        }

        result = checkLogin ? ((PPImpl) PPImpl.getInstanceIfValid()).isLogin() : true;
        return result;
    }

    /**
     * After a purchase, reports a ONESTORE purchase through JSONManager.invokeOnPurchase using the
     * stored record for its pay id plus the developer payload, purchase token and auto-renewing
     * flag from iapResult; other markets do nothing. The record's current_time entry must be a
     * decimal number, since Long.valueOf throws otherwise.
     */
    public static void verifyStoreAfterPurchase(IAPResult iapResult) {
        String payId = iapResult.getPayId();
        PPLog.d("pplus_iap", "call verifyStore : " + payId);
        PPConfig.PG pgType = PPCore.getInstance().getConfig().optionalConfig.pg;

        switch (pgType) {
        case GOOGLEPLAY:
            break;
        case ONESTORE: {
            Map<String, String> map = Utility.getTransactionMap(payId);
            if (map != null && map.size() > 0) {
                String inappId = map.get(TOKENKEY_INAPP_ID);
                String currentTime = map.get(TOKENKEY_CURRENT_TIME);
                long currentTimeInt = Long.valueOf(currentTime);
                String userPayload = map.get(TOKENKEY_USER_PAYLOAD);
                String payIdStr = map.get(TOKENKEY_PAY_ID);

                // The same auto-renewing value fills all three subscription slots, and the order
                // id slot is null.
                JSONManager.invokeOnPurchase(inappId, payId, null, payIdStr, iapResult.getDeveloperPayload(),
                        userPayload, iapResult.getPurchaseToken(), currentTimeInt,
                        iapResult.getSubs_auto_renewing_yn(), iapResult.getSubs_auto_renewing_yn(),
                        iapResult.getSubs_auto_renewing_yn(), false);
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Same report, but every value comes from the stored record, including the developer payload
     * and purchase token, with empty strings in the three subscription slots.
     */
    public static void verifyStoreAfterPurchase(String payId) {
        PPLog.d("pplus_iap", "call verifyStore : " + payId);
        PPConfig.PG pgType = PPCore.getInstance().getConfig().optionalConfig.pg;

        switch (pgType) {
        case GOOGLEPLAY:
            break;
        case ONESTORE: {
            Map<String, String> map = Utility.getTransactionMap(payId);
            if (map != null && map.size() > 0) {
                String inappId = map.get(TOKENKEY_INAPP_ID);
                String currentTime = map.get(TOKENKEY_CURRENT_TIME);
                long currentTimeInt = Long.valueOf(currentTime);
                String applicationId = map.get(TOKENKEY_APPLICATION_ID);
                String txId = map.get(TOKENKEY_TXID);
                String receipt = map.get(TOKENKEY_RECEIPT);
                String userPayload = map.get(TOKENKEY_USER_PAYLOAD);
                String payIdStr = map.get(TOKENKEY_PAY_ID);
                String devPayload = map.get(TOKENKEY_DEVELOPER_PAYLOAD);
                String purchaseToken = map.get(TOKENKEY_PURCHASE_TOKEN);

                JSONManager.invokeOnPurchase(inappId, payId, null, payIdStr, devPayload, userPayload, purchaseToken,
                        currentTimeInt, "", "", "", false);
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Appends one object with signedData and signature to orderArray, creating the array when it
     * is null, and returns that same array, so the caller's array is changed. Returns null if
     * building the JSON fails.
     */
    public static JSONArray getAccArrayParamsOne(JSONArray orderArray, String signedData, String signature) {
        JSONArray orders = null;
        try {
            if (orderArray == null) {
                orderArray = new JSONArray();
            }

            orders = orderArray;
            JSONObject one = new JSONObject();
            one.put(API_CALL_PARAM_SIGNED_DATA, signedData);
            one.put(API_CALL_PARAM_SIGNATURE, signature);
            orders.put(one);
        } catch (JSONException e) {
            PPLog.e("[makeWrapGoogPayParamsObject]", e);
            orders = null;
        }

        return orders;
    }

    public static final String API_CALL_PARAM_SIGNED_DATA = "signedData";
    public static final String API_CALL_PARAM_SIGNATURE = "signature";

    /**
     * Wraps one signed purchase as an object whose orders array holds a single signedData and
     * signature pair, and returns it as text; a JSON error returns an empty string.
     */
    public static String convertToGoogleOrder(String signedData, String signature) {
        JSONObject paymentData = new JSONObject();
        JSONArray orders = new JSONArray();
        JSONObject orderObject = new JSONObject();
        String order = "";
        try {
            paymentData.put(API_CALL_PARAM_SIGNED_DATA, signedData);
            paymentData.put(API_CALL_PARAM_SIGNATURE, signature);
            orders.put(paymentData);
            orderObject.put("orders", orders);
            order = orderObject.toString();
        } catch (JSONException e) {
            return "";
        }
        return order;
    }

    /**
     * Raises the delegate's retry-start event; a missing PPImpl or delegate is only logged and no
     * event is raised.
     */
    public static void callDelegateOnRetryUnfinishedPurchaseStart() {
        PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
        if (impl == null) {
            PPLog.e("PPImpl is null in RetryUnfinishedPurchaseStart");
            return;
        }
        PPDelegate delegate = impl.getDelegate();
        if (delegate == null) {
            PPLog.e("PPDelegate is null in RetryUnfinishedPurchaseStart");
            return;
        }
        delegate.onRetryUnfinishedPurchaseStart();
    }

    /**
     * Raises the retry-end event under the same null rules as the start event.
     */
    public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
        PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
        if (impl == null) {
            PPLog.e("PPImpl is null in onRetryUnfinishedPurchaseEnd");
            return;
        }
        PPDelegate delegate = impl.getDelegate();
        if (delegate == null) {
            PPLog.e("PPDelegate is null in onRetryUnfinishedPurchaseEnd");
            return;
        }
        delegate.onRetryUnfinishedPurchaseEnd();
    }

    /**
     * Tells the server an invitation was sent and forwards its answer to JSONManager's invitation
     * success or failure callback.
     */
    public static void contactInviteByPPServer(boolean useKakao, String snsUserSerial, String nController,
            boolean recommendFlag) {
        PPCore.getInstance().contactInvite(new ApiCallbackAdapter<ContactInvitation>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnSendInvitationFail(e);
            }

            @Override
            public void onSuccess(ContactInvitation result) {
                JSONManager.invokeOnSendInvitation();
            }
        }, useKakao, snsUserSerial, nController, recommendFlag);

    }

    /**
     * Returns false for every input; neither argument is read.
     */
    public static boolean isEnableLocalInvitation(Activity activity, String type) {
        return false;
    }

    /**
     * Sends an invitation SMS: fetches the text from the server, registers a receiver for the sent
     * result, then hands the text to SmsManager. Only a success result tells the server through
     * contactInviteByPPServer and copies the text into the sent messages; any other result code,
     * or an exception while sending, is reported as an invitation failure.
     */
    public static void sendInvitation(final Activity activity, final String sendPhoneNum, final String snsUserSerial,
            final String nController, final boolean recommendFlag) {
        PPCore.getInstance().getContactInvitationMessage(true, recommendFlag, new ApiCallbackAdapter<SMSMessage>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnSendInvitationFail(e);
            }

            @Override
            public void onSuccess(final SMSMessage result) {
                final String smsMessageData = result.getMessage();
                PPLog.d("send local sms");

                SmsManager manager = SmsManager.getDefault();
                String SENT = "ACTION_SMS_INVITATION";
                // Request code 0 with FLAG_ONE_SHOT: this sent PendingIntent can fire once.
                PendingIntent sentPIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SENT),
                        PendingIntent.FLAG_ONE_SHOT);

                // Registered before sending so the result broadcast cannot arrive unobserved; it
                // unregisters itself on its first broadcast.
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    // Turns an SmsManager result code into its constant name for the log; unknown
                    // codes appear as UNKNOWN: followed by the number.
                    final String getResultMessage(int result) {
                        String msg;
                        switch (result) {
                        case Activity.RESULT_OK:
                            msg = "RESULT_OK";
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            msg = "RESULT_ERROR_GENERIC_FAILURE";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            msg = "RESULT_ERROR_RADIO_OFF";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            msg = "RESULT_ERROR_NULL_PDU";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            msg = "RESULT_ERROR_NO_SERVICE";
                            break;

                        case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                            msg = "RESULT_ERROR_LIMIT_EXCEEDED";
                            break;
                        case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                            msg = "RESULT_ERROR_FDN_CHECK_FAILURE";
                            break;

                        default:
                            msg = "UNKNOWN:" + result;
                            break;
                        }
                        return msg;
                    }

                    @Override
                    public void onReceive(Context arg0, Intent arg1) {
                        // Unregistered first, so this handler runs at most once per registration.
                        activity.unregisterReceiver(this);

                        PPLog.d("SmsManager result:" + getResultMessage(getResultCode()));
                        switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // 전송 성공
                            contactInviteByPPServer(true, snsUserSerial, nController, recommendFlag);
                            ContentValues values = new ContentValues();
                            values.put("address", sendPhoneNum); // 전화번호
                            values.put("body", smsMessageData); // 본문, message = SMS문자
                            // Writing to the sent box lists the invitation among the device's sent
                            // messages with its number and text.
                            activity.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            // No break here: after logging the extra errorCode, a generic failure
                            // falls through to default and is reported like every other failure.
                            if (arg1 != null && arg1.hasExtra("errorCode")) {
                                PPLog.d("SmsManager errorCode:" + arg1.getStringExtra("errorCode"));
                            }
                        default:
                            JSONManager.invokeOnSendInvitationFail(getResultCode());
                            break;
                        }
                    }
                };
                activity.registerReceiver(receiver, new IntentFilter(SENT));

                try {
                    manager.sendTextMessage(sendPhoneNum, null, smsMessageData, sentPIntent, null);
                } catch (Exception e) {
                    PPLog.d("local sms send Exception :" + e.toString());
                    // When sendTextMessage throws, no result broadcast will arrive, so the
                    // receiver is removed here.
                    activity.unregisterReceiver(receiver);
                    JSONManager.invokeOnSendInvitationFail(e);
                }
            }
        });
    }

    /**
     * Returns a day counter: the year times 365 plus the day of the year. Example: day 33 of year
     * Y gives Y*365 + 33 and the next day one more. The banner helpers only subtract and compare
     * these counters.
     */
    @SuppressLint("SimpleDateFormat")
    public static long getTotalDays() {
        long time = System.currentTimeMillis();
        String day = new SimpleDateFormat("D").format(new Date(time));
        String year = new SimpleDateFormat("yyyy").format(new Date(time));
        return (Long.parseLong(year) * 365) + Long.parseLong(day);
    }

    /**
     * Formats today as year, month, day with Korean unit words when the default language is ko,
     * otherwise as MM-dd-yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTodayStr() {
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat data = null;
        if (locale.equals("ko")) {
            data = new SimpleDateFormat("yyyy년 MM월 dd일");
        } else {
            data = new SimpleDateFormat("MM-dd-yyyy");
        }
        Date date = new Date();
        return data.format(date);
    }

    public static final String KEY_SHARED_BANNER_TODAY_HIDE = "KEY_SHARED_BANNER_TODAY_HIDE";

    /**
     * Drops banner hide entries whose day counter is more than 30 below today's and saves the
     * rest. Example: with today at T, an entry at T-31 is removed and one at T-30 stays.
     */
    public static void initPromotionBannerUserSet(Context ctx) {
        Map<Long, Long> id_days = loadPromotionBannerUserSet(ctx);

        long crntTotalDays = getTotalDays();
        long subtractDays = 30;
        long refTotalDays = crntTotalDays - subtractDays;

        // Ids are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException.
        ArrayList<Long> removeList = new ArrayList<Long>();
        for (Long id : id_days.keySet()) {
            if (id_days.get(id) < refTotalDays)
                removeList.add(id);
        }

        for (Long removeId : removeList) {
            id_days.remove(removeId);
        }
        setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, Util.getGson().toJson(id_days));
    }

    /**
     * Stores banner_id with the given day; canPopupBanner compares it with getTotalDays, so date
     * must be on that scale.
     */
    public static void savePromotionBannerUserSet(Context ctx, long banner_id, long date) {
        Map<Long, Long> id_days = loadPromotionBannerUserSet(ctx);
        id_days.put(banner_id, date);
        setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, Util.getGson().toJson(id_days));
    }

    /**
     * Returns banner id to day counter from preferences, or an empty map when nothing was saved;
     * Gson turns the JSON string keys back into Long.
     */
    public static Map<Long, Long> loadPromotionBannerUserSet(Context ctx) {
        String data = getPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE);
        if (data == null) {
            return new HashMap<Long, Long>();
        } else {
            return Util.getGson().fromJson(data, new TypeToken<HashMap<Long, Long>>() {
            }.getType());
        }
    }

    /**
     * A banner may pop up when it has no entry or its entry is below today's counter, and such an
     * old entry is deleted as it is checked. Example: saved with today's counter T, it stays
     * hidden for all of day T; on T+1 it shows again and the entry is removed.
     */
    public static boolean canPopupBanner(Context ctx, long id) {
        Map<Long, Long> id_days = loadPromotionBannerUserSet(ctx);
        Long value = id_days.get(id);

        if (value == null)
            return true;

        long crnt_date = getTotalDays();

        if (value < crnt_date) {
            id_days.remove(id);
            setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, Util.getGson().toJson(id_days));
            return true;
        } else
            return false;
    }

    /**
     * Fetches invitation text from the server and opens the system share chooser with it. The
     * success callback fires as soon as the chooser is started, not when the user finishes
     * sharing.
     */
    public static void shareInvitation(final Activity activity, boolean recommendFlag) {
        PPCore.getInstance().getContactInvitationMessage(false, recommendFlag, new ApiCallbackAdapter<SMSMessage>() {

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnShareInvitationFail(e);
            }

            @Override
            public void onSuccess(SMSMessage result) {
                PPLog.d("share invitation");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_TEXT, result.getMessage());
                intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.pp_friend_invite));
                intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.pp_share)));
                JSONManager.invokeOnShareInvitation();
            }
        });
    }

    /**
     * Returns 1 when Wi-Fi is connected, 2 when mobile data is, 0 otherwise; Wi-Fi is checked
     * first, so with both up the result is 1. A null NetworkInfo for Wi-Fi raises a
     * NullPointerException that is caught, giving 0 without checking mobile.
     */
    public static int checkNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) PPCore.getInstance().getCtx()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo nMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int result = 0;
        try {
            if (nWifi.isConnected()) {
                result = 1;
                PPLog.d("WIFI connected");
            } else if (nMobile.isConnected()) {
                result = 2;
                PPLog.d("MOBILE connected");
            } else {
                PPLog.d("ELSE connected");
            }

        } catch (NullPointerException e) {
            PPLog.d("Null");
        }
        return result;
    }

    /**
     * Walks the view tree depth-first and sets PP_DEFAULT_FONT on every TextView below view. The
     * root itself is not changed even when it is a TextView, and a null root is only logged.
     */
    public static void setGlobalFont(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int vgCnt = vg.getChildCount();
                for (int i = 0; i < vgCnt; i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTypeface(PP_DEFAULT_FONT);
                    }
                    setGlobalFont(v);
                }
            }
        } else {
            PPLog.e("pplus", "setGlobalFont - This is null  ");
        }
    }

    /**
     * Preference key of the alarm map: alarm id to AlarmSavedData, stored as JSON.
     */
    public static final String KEY_SHARED_ALARM = "KEY_SHARED_ALARM";

    /**
     * Adds or replaces the record under alarmId: timeMillis is the delay used when it was set and
     * aliveTime the absolute fire time in ms, which reviveAlarm relies on.
     */
    public static void saveAlarmData(Context ctx, int alarmId, long timeMillis, long aliveTime, String jsonMessage) {
        Map<Integer, AlarmSavedData> alarm_map = loadAlarmData(ctx);
        alarm_map.put(alarmId, new AlarmSavedData(alarmId, timeMillis, aliveTime, jsonMessage));
        setPref(ctx, KEY_SHARED_ALARM, Util.getGson().toJson(alarm_map));
    }

    public static void removeAlarmData(Context ctx, int alarmId) {
        Map<Integer, AlarmSavedData> alarm_map = loadAlarmData(ctx);
        alarm_map.remove(alarmId);
        setPref(ctx, KEY_SHARED_ALARM, Util.getGson().toJson(alarm_map));
    }

    /**
     * Loads the alarm map; returns an empty map when nothing was saved.
     */
    @SuppressLint({ "UseSparseArrays" })
    public static Map<Integer, AlarmSavedData> loadAlarmData(Context ctx) {
        String data = getPref(ctx, KEY_SHARED_ALARM);
        if (data == null) {
            return new HashMap<Integer, AlarmSavedData>();
        } else {
            return Util.getGson().fromJson(data, new TypeToken<HashMap<Integer, AlarmSavedData>>() {
            }.getType());
        }
    }

    /**
     * Schedules a local notification triggerAtTimeInMilliseconds from now (a delay, not a clock
     * time) and records it for reviveAlarm. The broadcast goes to the app's push receiver class;
     * when none is found nothing is scheduled or saved. Example: a delay of 3,600,000 at clock
     * time N fires at N + 3,600,000, which is saved as the alive time.
     */
    public static void registerAlarm(Context ctx, int alarmId, long triggerAtTimeInMilliseconds, String jsonMessage) {
        AlarmManager mngr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Class<?> gcmReceiveClass = getActiveGCMReceiver(ctx);
        if (gcmReceiveClass != null) {
            Intent alarmIntent = new Intent(ctx, gcmReceiveClass);
            alarmIntent.setAction("com.brareno.google.android.gcm.action_alarm");
            alarmIntent.putExtra("message", jsonMessage);
            alarmIntent.putExtra("local", true);
            // alarmId is the request code, so each id has its own PendingIntent and
            // FLAG_CANCEL_CURRENT replaces an earlier alarm with the same id.
            PendingIntent pIntent = PendingIntent.getBroadcast(ctx, alarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            long currentTime = System.currentTimeMillis();
            // RTC fires by wall-clock time and does not wake a sleeping device; a due alarm is
            // delivered when the device next wakes.
            mngr.set(AlarmManager.RTC, currentTime + triggerAtTimeInMilliseconds, pIntent);
            PPLog.d("registerAlarm:" + triggerAtTimeInMilliseconds + ", " + gcmReceiveClass.getName());
            saveAlarmData(ctx, alarmId, triggerAtTimeInMilliseconds, currentTime + triggerAtTimeInMilliseconds,
                    jsonMessage);
        }
    }

    /**
     * Schedules the saved alarms again: those due more than one minute from now are set with their
     * remaining delay, and the rest are deleted from the store.
     */
    public static void reviveAlarm(Context ctx) {
        PPLog.d("reviveAlarm");
        if (ctx != null) {
            long crntTime = System.currentTimeMillis();
            Map<Integer, AlarmSavedData> alarm_map = loadAlarmData(ctx);
            // The loop walks the map loaded here; registerAlarm and removeAlarmData each load and
            // save their own copy, so this map is not changed under the loop.
            for (Integer alarmIndex : alarm_map.keySet()) {
                AlarmSavedData data = alarm_map.get(alarmIndex);
                // re-register only alarms due more than a minute from now
                if (crntTime < data.getAliveTime() - (1000 * 60)) {
                    // registerAlarm saves the record again with an alive time equal to this call's
                    // time plus the remaining delay, i.e. about the same fire time as before.
                    registerAlarm(ctx, data.getAlarmId(), data.getAliveTime() - crntTime, data.getJsonMessage());
                    PPLog.d("resetAlarm " + alarmIndex + " : " + (data.getAliveTime() - crntTime));
                } else {
                    removeAlarmData(ctx, alarmIndex);
                }
            }
        }
    }

    /**
     * Builds an intent with the same receiver class and action as registerAlarm, using alarmId as
     * request code, then deletes the stored record. When no push receiver is found, nothing is
     * done.
     */
    public static void cancelAlarm(int alarmId) {
        Context ctx = PPCore.getInstance().getCtx();
        Class<?> gcmReceiveClass = getActiveGCMReceiver(ctx);
        if (gcmReceiveClass != null) {
            Intent alarmIntent = new Intent(ctx, gcmReceiveClass);
            alarmIntent.setAction("com.brareno.google.android.gcm.action_alarm");
            // FLAG_CANCEL_CURRENT cancels the pending alarm intent if it exists
            PendingIntent.getBroadcast(ctx, alarmId, alarmIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT);
            removeAlarmData(ctx, alarmId);
        }
    }

    /**
     * Looks up the app's receiver for the push RECEIVE action with its own package as category and
     * loads the first match's class by name; returns null when none matches or any step throws.
     */
    private static Class<?> getActiveGCMReceiver(Context ctx) {
        try {
            Intent gcmIntent = new Intent();
            gcmIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            gcmIntent.addCategory(ctx.getPackageName());
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(gcmIntent, 0);
            if (receiverList.size() > 0) {
                return Class.forName(receiverList.get(0).activityInfo.name);
            }
        } catch (Exception e) {
            PPLog.d(e.toString());
        }
        return null;
    }

    /**
     * Plays pattern through the Vibrator service; count is passed as the repeat index, where -1
     * plays it once. Any failure, such as a missing vibrate permission, is only logged.
     */
    public static void vibratePattern(final long[] pattern, final int count) {
        PPLog.d("vibrate");
        try {
            Vibrator vibrator = ((Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE));
            vibrator.vibrate(pattern, count);
        } catch (Exception e) {
            PPLog.e("vibrate pattern failed : " + e.toString());
        }
    }

    /**
     * Vibrates for vTime ms; failures are only logged.
     */
    public static void vibrate(final long vTime) {
        PPLog.d("vibrate vTime");
        try {
            Vibrator vibrator = ((Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE));
            vibrator.vibrate(vTime);
        } catch (Exception e) {
            PPLog.e("vibrate failed : " + e.toString());
        }
    }

    /**
     * Stops any running vibration; failures are only logged.
     */
    public static void vibrateCancel() {
        PPLog.d("vibrateCancel");
        try {
            Vibrator vibrator = ((Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE));
            vibrator.cancel();
        } catch (Exception e) {
            PPLog.e("vibrate cancel failed : " + e.toString());
        }
    }

    /**
     * Stored as the text true or false.
     */
    public static void savePushAllow(boolean isAllow) {
        setPref(PPCore.getInstance().getCtx(), "isPushAllow", Boolean.toString(isAllow));
    }

    /**
     * An unset flag means allowed; a stored value counts as true only when Boolean.valueOf reads
     * it as true.
     */
    public static boolean isPushAllow() {
        String flag = getPref(PPCore.getInstance().getCtx(), "isPushAllow");
        return flag == null ? true : Boolean.valueOf(flag);
    }

    public static void saveLocalPushAllow(boolean isAllow) {
        setPref(PPCore.getInstance().getCtx(), "isLocalPushAllow", Boolean.toString(isAllow));
    }

    /**
     * Same default-true rule for local push.
     */
    public static boolean isLocalPushAllow() {
        String flag = getPref(PPCore.getInstance().getCtx(), "isLocalPushAllow");
        return flag == null ? true : Boolean.valueOf(flag);
    }

    /**
     * Same rule with a caller-supplied Context instead of PPCore's.
     */
    public static Boolean isLocalPushAllow(Context ctx) {
        String flag = getPref(ctx, "isLocalPushAllow");
        return flag == null ? true : Boolean.valueOf(flag);
    }

    public static void setMemberApproveCertInfo(String certInfo) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_CERTIFICATION_INFO, certInfo);
    }

    public final static String KEY_SHARED_CERTIFICATION_INFO = "KEY_SHARED_CERT_INFO";

    /**
     * Returns the stored text, or null when none was saved.
     */
    public static String getMemberApproveCertInfo() {
        String certInfo = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_CERTIFICATION_INFO);
        return certInfo == null ? null : certInfo;
    }

    /**
     * Removes the key with commit, which writes synchronously, unlike setPref's apply.
     */
    public static void removeMemberApproveCertInfo() {
        SharedPreferences.Editor editor = getSharedPref(PPCore.getInstance().getCtx()).edit();
        editor.remove(KEY_SHARED_CERTIFICATION_INFO);
        editor.commit();
    }

    /**
     * Fetches all profile fields and passes them to callback as one Gson JSON string, or passes
     * the error.
     */
    public static void getProfileAll(final PPCallback callback) {
        PPCore.getInstance().getProfileAll(new ApiCallbackAdapter<ProfileAll>() {

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnProfileAllFail(e, callback);
            }

            @Override
            public void onSuccess(ProfileAll result) {
                String data = Util.getGson().toJson(result);
                JSONManager.invokeOnProfileAll(data, callback);
            }
        });
    }

    /**
     * Fetches one profile field chosen by key (nickname, gender, image or area) and hands JSON
     * text to callback. Any other key does nothing and callback is never called.
     */
    public static void getProfile(final String key, final PPCallback callback) {
        if (key.equals("nickname")) {
            PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(key, false, e, callback);
                }

                @Override
                public void onSuccess(HashMap<String, String> result) {
                    String data = Util.getGson().toJson(result);
                    JSONManager.invokeOnProfile(key, data, callback);
                }
            });
        } else if (key.equals("gender")) {
            PPCore.getInstance().getProfileGender(new ApiCallbackAdapter<HashMap<String, String>>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(key, false, e, callback);
                }

                @Override
                public void onSuccess(HashMap<String, String> result) {
                    // The JSON is built by hand: a gender value is quoted, and a missing one
                    // becomes JSON null.
                    String tmp = result.get("gender");
                    if (tmp != null) {
                        tmp = "\"" + tmp + "\"";
                    }
                    String data = "{\"gender\":" + tmp + "}";
                    JSONManager.invokeOnProfile(key, data, callback);

                }
            });
        } else if (key.equals("image")) {
            // The image URL is read from the logged-in member without a server call, with an empty
            // string when nobody is logged in. Delivery is posted 100 ms later on the main thread,
            // so callback still runs asynchronously as it does for the other keys.
            String profileImgUrl = "";
            if (PPCore.getInstance().getLoginMember() != null) {
                profileImgUrl = PPCore.getInstance().getLoginMember().getProfileImgUrl();
            }
            final String finalProfileImgUrl = profileImgUrl;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONManager.invokeOnProfile(key, "{\"profile_img_url\":\"" + finalProfileImgUrl + "\"}",
                            callback);
                }
            }, 100);
        } else if (key.equals("area")) {
            PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(key, false, e, callback);
                }

                @Override
                public void onSuccess(MyArea result) {
                    String data = Util.getGson().toJson(result);
                    JSONManager.invokeOnProfile(key, data, callback);
                }
            });
        }
    }

    public final static String KEY_SHARED_BANNER_PAYLOAD = "KEY_SHARED_BANNER_PAYLOAD";

    /**
     * Saved as given; getPromotionBannerPayload returns it, or null when nothing was saved.
     */
    public static void setPromotionBannerPayload(String payload) {
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_BANNER_PAYLOAD, payload);
    }

    public static String getPromotionBannerPayload() {
        return getPref(PPCore.getInstance().getCtx(), KEY_SHARED_BANNER_PAYLOAD);
    }

    public final static String KEY_SHARED_LOGIN_INFO = "KEY_SHARED_LOGIN_INFO";

    /**
     * Parses a JSON object string into a map of its top-level keys; nested values stay org.json
     * objects and JSON null stays JSONObject.NULL. Null or empty input gives an empty map, and a
     * parse error is logged and also gives an empty map.
     */
    public static Map<String, Object> convertJSONStrimg(String params) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(params);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    data.put(key, value);
                }
            } catch (JSONException e) {
                PPLog.e("[request]", e);
            }
        }
        return data;
    }

    /**
     * Reads the fourth |-separated field of the access token and, when it is two or three
     * characters long, returns whether it ends in KR. Every other case, including a null token or
     * too few fields, returns true. Example: a|b|c|KR|d gives true, a|b|c|US gives false,
     * a|b|c|long gives true.
     */
    public static boolean isDomesticIP() {
        boolean isKoreaTStore = true;
        try {
            String accessToken = PPCore.getInstance().getAccessToken();
            accessToken = accessToken.split("\\|")[3];
            if (accessToken.length() >= 2 && accessToken.length() <= 3) {
                isKoreaTStore = (accessToken.endsWith("KR"));
            }
        } catch (Throwable e) {
        }
        return isKoreaTStore;
    }

    /**
     * True when a SIM is present and the device reports a phone type other than NONE; any
     * exception from the telephony service gives false.
     */
    public static boolean checkSMSEnabled(Activity activity) {
        boolean result = false;
        try {
            TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                PPLog.d("checkSMSEnabled - Fail");
                return result;
            } else {
                PPLog.d("checkSMSEnabled - true");
                int phoneType = telManager.getPhoneType();

                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    PPLog.d("checkSMSEnabled - PHONE_TYPE_NONE");
                    return result;
                } else {
                    result = true;
                    PPLog.d("checkSMSEnabled - PHONE_TYPE YES : " + phoneType);
                }
            }
        } catch (Exception e) {
            PPLog.d(e.toString());
        }

        return result;
    }

    /**
     * Starts a server logout unless CallbackManager shows one already in progress, in which case
     * the call returns and its callback is not used. The callback is stored before the request; on
     * success all agreement flags are cleared before JSONManager reports the logout.
     */
    public static void logout(final PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
            return;
        }

        CallbackManager.put(CallbackManager.LOGOUT, callback);
        PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnLogoutFail(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                Utility.setAgreeAllPolicy(false);
                JSONManager.invokeOnLogout();
            }
        });
    }

    /**
     * Stores value under key in the shared preferences; a null key or value is ignored and does
     * not clear the entry.
     */
    public static void setSnsOAuthProvider(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            return;
        }
        setPref(PPCore.getInstance().getCtx(), key, value);
    }

    public static String getSnsOAuthProvider(String key) {
        return getPref(PPCore.getInstance().getCtx(), key);
    }

    /**
     * Removes the key synchronously with commit.
     */
    public static void removeSnsOAuthProvider(String key) {
        SharedPreferences.Editor editor = getSharedPref(PPCore.getInstance().getCtx()).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Clears the WebView's cache including disk files, its history, shown content, remembered SSL
     * decisions, focus, form data and find matches; after clearSslPreferences a later certificate
     * error prompts again.
     */
    public static void clearWebView(WebView webView) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearView();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearFormData();
        webView.clearMatches();
    }

    /**
     * Shows a yes/no dialog naming the primary SSL error, with a continue prompt appended;
     * Continue runs onClickContinueListener. Error codes not listed keep the default message.
     */
    public static void showSSLErrorPopup(Context ctx, SslError error, DialogInterface.OnClickListener onClickContinueListener) {
        String message = ctx.getString(R.string.pp_ssl_error_default_message);
        switch (error.getPrimaryError()) {
        case SslError.SSL_NOTYETVALID:   // 0
            message = ctx.getString(R.string.pp_ssl_error_not_yet_valid_message);
            break;
        case SslError.SSL_EXPIRED:   // 1
            message = ctx.getString(R.string.pp_ssl_error_expired_message);
            break;
        case SslError.SSL_IDMISMATCH:    // 2
            message = ctx.getString(R.string.pp_ssl_error_id_miss_match_message);
            break;
        case SslError.SSL_UNTRUSTED:     // 3
            message = ctx.getString(R.string.pp_ssl_error_untrusted_message);
            break;
        case SslError.SSL_DATE_INVALID:   // 4 Date
            message = ctx.getString(R.string.pp_ssl_error_not_date_message);
            break;
        case SslError.SSL_INVALID:   // 5
            message = ctx.getString(R.string.pp_ssl_error_default_message);
            break;
        }
        message = message + ctx.getString(R.string.pp_ssl_error_continue_message);
        UIHelper.makeCustomYesNoDiag(ctx, message, onClickContinueListener
                , R.string.pp_btn_continue, R.string.pp_cancel).show();
    }

    /** Logs the member out on this device and returns to the game (UIHelper.memberLogout). */
    public static void memberLogout(Activity act) {
        UIHelper.memberLogout(act);
    }

    public static void showToastMessage(Context ctx, String message) {
        // Shows a short toast; like any toast it must be shown from a thread with a Looper,
        // normally the main thread.
        android.widget.Toast.makeText(ctx, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The confirmation code (4 to 6 digits) of a received SMS that is not from the phone being
     * confirmed itself, or null.
     */
    public static String getSMSBroadcastMessage(Intent intent, String phoneNumber) {
        android.telephony.SmsMessage[] messages = android.provider.Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return null;
        }
        for (android.telephony.SmsMessage sms : messages) {
            if (sms == null || (phoneNumber != null && phoneNumber.equals(sms.getOriginatingAddress()))) {
                continue;
            }
            // The pattern finds the first run of four to six digits in the body; a longer run
            // yields its first six digits, e.g. a body with 1234567 gives 123456.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4,6})").matcher(String.valueOf(sms.getMessageBody()));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** The SDK's login settings on this device; refreshSetting reads them. */
    public static PPSetting getSetting() {
        // Creates a new PPSetting on PPCore's context for each call; nothing is cached here.
        return new PPSetting(PPCore.getInstance().getCtx());
    }

    /** The count of login logs to send, kept on the device. */
    public static void setUpdateLoginLogCount(int count) {
        // Stored as a decimal string under updateLoginLogCount.
        setPref(PPCore.getInstance().getCtx(), "updateLoginLogCount", String.valueOf(count));
    }
}
