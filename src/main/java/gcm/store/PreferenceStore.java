package gcm.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push token store: the GCM registration id and the app version code it was stored under,
 * kept in SharedPreferences. A store that holds no version answers Integer.MIN_VALUE, which no
 * version code equals, so a fresh install fetches a token.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "gcm_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_APP_VERSION = "app_version";

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    /** Empty when none is stored. */
    public String getRegistrationId() {
        return prefs.getString(KEY_REGISTRATION_ID, "");
    }

    public void setRegistrationId(String registrationId) {
        prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    public int getAppVersion() {
        return prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void setAppVersion(int appVersion) {
        prefs.edit().putInt(KEY_APP_VERSION, appVersion).commit();
    }
}
