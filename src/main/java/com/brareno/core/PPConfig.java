package com.brareno.core;

import android.content.pm.ActivityInfo;

import com.brareno.core.internal.MobileSession;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK settings: the app's id, key and secret, the API server and the optional settings that
 * setProperties fills. Immutable but for optionalConfig, which PPImpl changes in place.
 */
public class PPConfig {

    public enum ApiServer {
        DEV, QA, REAL, TQ, REAL_GLOBAL
    }

    /** Payment gateway (store) of the build. */
    public enum PG {
        GOOGLEPLAY, NSTORE, ONESTORE, TSTORE
    }

    public enum ScreenOrientation {
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        public final int configOrientation;

        ScreenOrientation(int configOrientation) {
            this.configOrientation = configOrientation;
        }
    }

    public static class OptionalConfig {
        public LogLevel logLevel = LogLevel.ERROR;
        public ScreenOrientation screenOrientation = ScreenOrientation.SENSOR_LANDSCAPE;
        public ScreenOrientation csboardOrientation = ScreenOrientation.SENSOR_LANDSCAPE;
        public boolean allowVm = true;
        public boolean shareUdid = false;
        public boolean useAnalytics = false;
        public boolean useImei = false;
        public String gcmSenderId = null;
        public PG pg = PG.GOOGLEPLAY;
        public boolean checkCrackTools = false;
        public boolean useRetryUnfinishedPurchaseOnlogin = false;
        /** Host, port and path prefix of the API server that DEV points at. */
        public String developEnvServerHost = null;
        public int developEnvServerPort = 80;
        public String developEnvUrlPrefix = "";
    }

    public final long appId;
    public final String appKey;
    public final String appSecret;
    public final ApiServer targetServer;
    public final boolean adultAuthRequired;
    public final OptionalConfig optionalConfig;
    /** Session cookie of the SDK's web pages; sessionApConfig is the global portal's one. */
    public final MobileSession.Config sessionConfig;
    public final MobileSession.Config sessionApConfig;

    public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer,
            boolean adultAuthRequired, OptionalConfig optionalConfig) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.targetServer = targetServer;
        this.adultAuthRequired = adultAuthRequired;
        this.optionalConfig = optionalConfig == null ? new OptionalConfig() : optionalConfig;
        this.sessionConfig = MobileSession.config(this, false);
        this.sessionApConfig = MobileSession.config(this, true);
    }

    /**
     * The app-auth headers: every value is text, as PPHttpClient requires.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_id", String.valueOf(appId));
        map.put("app_key", appKey);
        map.put("app_secret", appSecret);
        return map;
    }
}
