package com.brareno.core.internal.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.brareno.core.internal.request.RequestHelper;
import com.brareno.ui.internal.JSONManager;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the SDK core: maps and lists, the JSON mapper, locale and device facts, and the
 * error text of a failed call.
 */
public class Util {

    /** A task that a dialog button runs. */
    public interface Runnable {
        void run();
    }

    /** Language of the requests' local_cd parameter. */
    public enum LocaleCode {
        ko, en, ja, zh
    }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(JsonExclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(JSONObject.class, new TypeAdapter<JSONObject>() {
                @Override
                public void write(JsonWriter out, JSONObject value) throws IOException {
                    out.jsonValue(value == null ? "null" : value.toString());
                }

                @Override
                public JSONObject read(JsonReader in) throws IOException {
                    JsonElement e = JsonParser.parseReader(in);
                    try {
                        return e.isJsonNull() ? null : new JSONObject(e.toString());
                    } catch (JSONException ex) {
                        throw new IOException(ex);
                    }
                }
            })
            .create();

    /**
     * The JSON mapper of the platform API: snake_case names, JsonExclude fields left out, and
     * org.json objects kept as they are.
     */
    public static Gson getGson() {
        return GSON;
    }

    /** A map of the given keys and values: newMap("a", 1, "b", 2). */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> newMap(Object... keyValues) {
        Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }

    public static <T> List<T> newList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    public static Map<String, Object> copyMap(Map<String, ?> map) {
        return new HashMap<String, Object>(map);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** Fills the path's {name} variables from the parameters, as RequestHelper does. */
    public static String applyPathParam(String path, Map<String, String> params, boolean remove) {
        return RequestHelper.setPathVariables(path, params, remove);
    }

    /** True for parameters whose value must not appear in logs. */
    public static boolean isSecureAttribute(String key) {
        String k = key.toLowerCase(Locale.US);
        return k.contains("password") || k.contains("passwd") || k.contains("token") || k.contains("secret");
    }

    public static LocaleCode getLocaleCode() {
        try {
            return LocaleCode.valueOf(Locale.getDefault().getLanguage());
        } catch (IllegalArgumentException e) {
            return LocaleCode.en;
        }
    }

    /** The device's Android id hashed with the package name, so that it names this app's install. */
    public static String getSaltSecureId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((ctx.getPackageName() + ":" + id).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True on an emulator image. */
    public static boolean isVM() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** The Google accounts' e-mail addresses on the device. */
    public static ArrayList<String> getLocalEmailAccounts(Context ctx) {
        ArrayList<String> emails = new ArrayList<String>();
        try {
            for (Account a : AccountManager.get(ctx).getAccountsByType("com.google")) {
                emails.add(a.name);
            }
        } catch (SecurityException e) {
            PPLog.w("no account permission: " + e);
        }
        return emails;
    }

    /** The first Google account's e-mail address, or "" when there is none. */
    public static String getEmail(Context ctx) {
        ArrayList<String> emails = getLocalEmailAccounts(ctx);
        return emails.isEmpty() ? "" : emails.get(0);
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The callback text of an API failure: {"code":300,"value":{result_code, result_msg, ...,
     * "api":label}}.
     */
    public static String getErrorMessage(int errCode, JSONObject errObj, String label) {
        JSONObject value = errObj == null ? new JSONObject() : errObj;
        JSONManager.putSafe(value, "api", label);
        JSONManager.putSafe(value, "error_code", errCode);
        return JSONManager.composeDelegateMsg(com.brareno.ui.PP.PP_RESPONSE_CODE_LOGIC_FAIL, value);
    }

    /**
     * The callback text of a failed call: {"code":n,"value":{"error_message":...,"api":label}}.
     */
    public static String getErrorMessage(Throwable e, String label) {
        return JSONManager.composeDelegateMsg(e, label == null ? null : "{\"api\":" + JSONObject.quote(label) + "}");
    }
}
