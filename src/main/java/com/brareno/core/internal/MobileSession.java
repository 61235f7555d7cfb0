package com.brareno.core.internal;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.request.RequestProcessor;

/**
 * The session cookie that the SDK's web pages read: it names the app on the API host of the
 * configured server (or on the global portal).
 */
public class MobileSession {

    public static class Config {
        public final String baseUrl;
        public final String sessionKey;
        public final String sessionVal;

        public Config(String baseUrl, String sessionKey, String sessionVal) {
            this.baseUrl = baseUrl;
            this.sessionKey = sessionKey;
            this.sessionVal = sessionVal;
        }
    }

    public static Config config(PPConfig config, boolean global) {
        RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(config.targetServer);
        String baseUrl = host == RequestProcessor.ApiHost.DEV ? "http://" + host.host + ":" + host.port
                : "https://" + (global ? host.staticHost : host.host);
        return new Config(baseUrl, "pp_app_id", String.valueOf(config.appId));
    }
}
