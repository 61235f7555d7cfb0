/*
 * Turns a UrlRequest into an HTTP call and a typed result. execV2 copies the caller's params and
 * adds default device, locale and app id entries. It then builds the URI with generateApiUri
 * against the ApiHost chosen at construction, assembles headers from the auth type and request
 * kind, runs PPHttpClient and passes the response to the request's handleResponse. execExteranl
 * follows the same path for a raw URL without host, default params or auth headers, and returns
 * null for an empty response. ApiHost maps each PPConfig.ApiServer to host names, prefix and port;
 * its fields are mutable and shared, since enum constants are single instances.
 */
package com.brareno.core.internal.request;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.core.PPConfig;
import com.brareno.base.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.net.HttpURLConnection;
import java.util.Map;

public class RequestProcessor {
    /** API Version define */
    static final String API_VERSION = "4";

    // ////////////////
    // REQUEST PARAM
    public static final String PARAM_DEVICE_CD = "device_cd";
    public static final String PARAM_LOCAL_CD = "local_cd";
    public static final String PARAM_USER_AGENT = "User-Agent";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_APP_ID = "app_id";

    public static final String PARAM_LOCALE = "locale";
    public static final String PARAM_IMEI = "pp-imei";

    public static final String PARAM_PACKET_UD = "pp-ud";
    public static final String PARAM_SECURE_ID = "cp-ud";
    public static final String PARAM_PACKET_VER = "ver";
    public static final String PARAM_PACKET_FP = "fp";
    public static final String PARAM_PACKET_TS = "ts";

    // app config
    public static final String PARAM_APP_KEY = "app_key";
    public static final String PARAM_APP_SECRET = "app_secret";

    // general value
    public static final String PARAM_DEVICE_CD_VAL = "ANDROID";

    /** private api host 정보 */
    private final ApiHost hostInfo;

    public RequestProcessor(PPConfig.ApiServer apiServer) {
        // Server values not listed in getHostByApiServer fall back to REAL.
        this.hostInfo = ApiHost.getHostByApiServer(apiServer);
    }

    public RequestProcessor(String host, String prefix, int port) {
        this.hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
        // Enum constants are single shared instances, so this rewrites host, static host, prefix
        // and port of DEV for every RequestProcessor and every later lookup of DEV in the process.
        this.hostInfo.setApiHost(PPConfig.ApiServer.DEV, host, prefix, port);
    }

    /**
     * private api user request 처리한다.
     */
    public <Result, Response> Result execV2(UrlRequest<Result, Response> request,
            Map<String, Object> params) throws Throwable {
        HttpURLConnection uc = null;

        try {
            // 파라메터 복사본 생성
            Map<String, Object> requestParams;
            // Working on a copy keeps the defaults added below and the User-Agent removal out of
            // the caller's map.
            if (params == null) {
                requestParams = Util.newMap();
            } else {
                requestParams = Util.copyMap(params);
            }

            // default parameter setting
            if (request.isExternalRequest() == false) {
                requestParams.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
                requestParams.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
            }

            // A caller-supplied app_id wins; the config value only fills the gap.
            if (request.getAuthType() == ApiAuthType.APP_AUTH
                    && requestParams.containsKey(PARAM_APP_ID) == false) {
                requestParams.put(PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
            }

            Uri uri;
            // File downloads use the raw URL as given, so no host, prefix, path variables or query
            // string are applied.
            if (request instanceof UrlFileGetRequest) {
                uri = Uri.parse(request.getRawUrl());
            } else {
                uri = generateApiUri(this.hostInfo, request, requestParams);
            }

            if (uri == null) {
                PPLog.e("pplus_network", "fail to generate uri! req:" + request);
                throw new PPException("fail to generate request uri!");
            }

            // headers
            Map<String, Object> headers = Util.newMap();

            // user agent
            if (requestParams != null && requestParams.containsKey(PARAM_USER_AGENT)) {
                // The User-Agent travels as a header rather than a parameter. The URI is already
                // built at this point, so for GET the query string still includes it; removal only
                // affects the params the handler receives.
                String agent = (String) requestParams.get(PARAM_USER_AGENT);
                requestParams.remove(PARAM_USER_AGENT);

                headers.put(PARAM_USER_AGENT, agent);
            }

            // app authentication.
            if (request.getAuthType() == ApiAuthType.TOKEN_AUTH) {
                // TOKEN_AUTH sends only the access token; APP_AUTH instead sends the pp-imei
                // header with no value plus the app config entries.
                headers.put(PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
            } else if (request.getAuthType() == ApiAuthType.APP_AUTH) {
                headers.put(PARAM_IMEI, "");

                // Every config entry except app_key becomes a header; a config map holding app_key
                // and app_secret yields only an app_secret header.
                for (Map.Entry<String, ?> entry : PPCore.getInstance().getConfig().toMap().entrySet()) {
                    if (entry.getKey().equals(PARAM_APP_KEY) == false) {
                        headers.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // security Id.
            if (request instanceof CustomUrlRequest) {
                // Only CustomUrlRequest carries the salted secure id header.
                headers.put(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
            }

            // request.
            PPHttpClient client = PPHttpClient.getClient();
            Response response = client.execute(uri, headers, requestParams, request.getRequestHandler());

            // The handler's raw response becomes the typed result here; exceptions from the
            // connection, handler or parsing propagate to the caller.
            return request.handleResponse(response);

        } finally {
            if (uc != null) {
                uc.disconnect();
                uc = null;
            }
        }
    }

    /**
     * get request uri
     */
    public Uri generateApiUri(RequestProcessor.ApiHost hostInfo, UrlRequest request,
            Map<String, ? super Object> params) {
        Uri.Builder builder = new Uri.Builder();

        // The branch is chosen from this.hostInfo, while host names, port and prefix come from the
        // hostInfo argument. DEV puts the port into the authority, for example a host with port 80
        // gives host:80, and it fixes the scheme instead of taking it from the request.
        if (ApiHost.DEV == this.hostInfo) {
            builder.scheme("HTTP"); 
            builder.encodedAuthority(request.isStaticRequest() ? hostInfo.staticHost + ":"
                    + hostInfo.port : hostInfo.host + ":" + hostInfo.port);
            builder.encodedPath(hostInfo.urlPrefix
                    + RequestHelper.setPathVariables(request.getRawUrl(), params, true));
        } else if (ApiHost.QA == this.hostInfo
                && request.getRawUrl().equals("/gcm/{app_id}/register/2")) {
            builder.encodedPath("https://qa-www.pushapi.example/api"
                    + RequestHelper.setPathVariables(request.getRawUrl(), params, true));
        } else if (ApiHost.REAL == this.hostInfo
                && request.getRawUrl().equals("/gcm/{app_id}/register/2")) {
            builder.encodedPath("https://www.pushapi.example/api"
                    + RequestHelper.setPathVariables(request.getRawUrl(), params, true));
        } else {
            // All other cases take the scheme from the request and use the static or normal host
            // without a port, followed by the prefix.
            builder.scheme(request.getScheme().name());
            builder.encodedAuthority(request.isStaticRequest() ? hostInfo.staticHost
                    : hostInfo.host);
            builder.encodedPath(hostInfo.urlPrefix
                    + RequestHelper.setPathVariables(request.getRawUrl(), params, true));
        }

        // 파라미터 변환.
        if (request instanceof CompositeUrlRequest) {
            CompositeUrlRequest compReq = (CompositeUrlRequest) request;
            compReq.makeCompositeReqParam((Map) params);
        } else if (params != null && request.getMethod() == HttpMethod.GET) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? ""
                        : entry.getValue().toString());
            }
        }

        return builder.build();
    }

    /**
     * external request 처리
     */
    public <Result, Response> Result execExteranl(UrlRequest<Result, Response> request,
            Map<String, Object> params) throws Throwable {
        HttpURLConnection uc = null;

        try {
            // 파라메터 복사본 생성
            Map<String, Object> requestParams;
            if (params == null) {
                requestParams = Util.newMap();
            } else {
                requestParams = Util.copyMap(params);
            }

            Uri.Builder builder = new Uri.Builder();
            // Only a path is set from the raw URL; no scheme, authority or host prefix is added,
            // and the default device, locale and app id params are not added here either.
            builder.encodedPath(RequestHelper.setPathVariables(request.getRawUrl(), requestParams, true));

            if (request instanceof CompositeUrlRequest) {
                CompositeUrlRequest compReq = (CompositeUrlRequest) request;
                compReq.makeCompositeReqParam(requestParams);
            } else if (requestParams != null && request.getMethod() == HttpMethod.GET) {
                for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? ""
                            : entry.getValue().toString());
                }
            }

            Uri uri = builder.build();

            if (uri == null) {
                PPLog.e("pplus_network", "fail to generate uri! ");
                throw new PPException("fail to generate request uri!");
            }

            // headers
            Map<String, Object> headers = Util.newMap();

            // user agent
            if (requestParams != null && requestParams.containsKey(PARAM_USER_AGENT)) {
                String agent = (String) requestParams.get(PARAM_USER_AGENT);
                requestParams.remove(PARAM_USER_AGENT);

                headers.put(PARAM_USER_AGENT, agent);
            }
            // Unlike execV2, every external call declares a JSON body type, whatever the request
            // method.
            headers.put("Content-Type", "application/json");
            
            // api call.
            PPHttpClient client = PPHttpClient.getClient();
            Response response = client.execute(uri, headers, requestParams, request.getRequestHandler());
            
            // A null response, or one whose text is empty, returns null without calling
            // handleResponse, so callers must expect a null result.
            if(response == null || TextUtils.isEmpty(response.toString())) {
                return null;
            } else {
                return request.handleResponse(response);
            }

        } finally {
            if (uc != null) {
                uc.disconnect();
                uc = null;
            }
        }
    }

    /**
     * Each constant holds the API host, a separate host for static requests, a path prefix and the
     * port; the port only reaches the URI for DEV.
     */
    public enum ApiHost {
        DEV("dev.gameapi.example", "dev.gameapi.example", "", 80),
        QA("qa.gameapi.example", "qa.static.gameapi.example", "", 80),
        REAL("gameapi.example", "static.gameapi.example", "", 80),
        TQ("tq.gameapi.example", "tq.static.gameapi.example", "", 80);

        public String host;
        public String staticHost;
        public String urlPrefix;
        public int port;

        /**
         * The two- and three-argument constructors use one host for both normal and static
         * requests; the four constants above all use the four-argument form.
         */
        private ApiHost(String host, String prefix) {
            this.host = host;
            this.staticHost = host;
            this.urlPrefix = prefix;
            this.port = 80;
        }

        private ApiHost(String host, String prefix, int port) {
            this.host = host;
            this.staticHost = host;
            this.urlPrefix = prefix;
            this.port = port;
        }

        private ApiHost(String host, String staticHost, String prefix, int port) {
            this.host = host;
            this.staticHost = staticHost;
            this.urlPrefix = prefix;
            this.port = port;
        }

        public static ApiHost getHostByApiServer(PPConfig.ApiServer apiServer) {
            ApiHost result;
            // A null apiServer throws NullPointerException from the switch; any value not listed
            // maps to REAL.
            switch (apiServer) {
            case DEV:
                result = DEV;
                break;
            case QA:
                result = QA;
                break;
            case TQ:
                result = TQ;
                break;
            case REAL:
                result = REAL;
                break;
            default:
                result = REAL;
                break;
            }

            return result;
        }

        /**
         * set apihost information.
         */
        public void setApiHost(PPConfig.ApiServer apiServer, String host, String prefix, int port) {
            // Only DEV can be rewritten; for other servers the call does nothing, and the static
            // host is set to the same host.
            if (apiServer == PPConfig.ApiServer.DEV) {
                this.host = host;
                this.staticHost = host;
                this.urlPrefix = prefix;
                this.port = port;
            }
        }
    }
}
