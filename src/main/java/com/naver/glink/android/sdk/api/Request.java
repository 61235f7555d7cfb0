/*
 * Builds and sends one HTTP call to the glink API through a process-wide Volley queue, then
 * reports the parsed result to a RequestLifecycle. execute composes the URL and headers, picks a
 * Volleyer builder by HTTP method and keeps the queued Volley request in a RequestContext stored
 * in pendingRequest. When a parsed response carries an authentication error and retries remain,
 * the login flow runs. RetryLoginHandler then re-executes through RequestContext.retry with one
 * fewer retry, or delivers an error if login fails. cancel and isCanceled act only on the Volley
 * request of the latest execute.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.listener.RequestLifecycle;
import com.naver.glink.android.sdk.ui.common.LoginRetryUi;
import com.naver.glink.android.sdk.util.LoginHelper;
import com.navercorp.volleyextensions.volleyer.Volleyer;
import com.navercorp.volleyextensions.volleyer.builder.DeleteBuilder;
import com.navercorp.volleyextensions.volleyer.builder.GetBuilder;
import com.navercorp.volleyextensions.volleyer.builder.PostBuilder;
import com.navercorp.volleyextensions.volleyer.builder.PutBuilder;
import com.navercorp.volleyextensions.volleyer.factory.DefaultRequestQueueFactory;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request<T extends Response> {
    private static final String TAG = "Request";

    /**
     * The two-argument execute allows one login-and-retry round; the retry runs with 0, so a
     * second authentication error reaches the lifecycle.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 1;
    /**
     * Appended to the system http.agent property in getHeaders to form the User-Agent header.
     */
    private static final String EXTRA_USER_AGENT = " NAVER(client; glink; 100; 1.3.0)";

    private static final String API_VERSION = "v1";

    public final int method;

    public final String host;

    public final String path;

    /**
     * Form fields: added to the URL as a query string for GET and DELETE, sent as the body for
     * POST and PUT.
     */
    private final Map<String, String> parameters;

    /**
     * Multipart parts; only the POST branch attaches them.
     */
    private final List<AbstractPart> parts;

    private final Class<T> responseClass;

    /**
     * Context of the latest execute. It is replaced on each call and set to null once a response
     * or error arrives; the success listener starts the login retry before clearing it because
     * handleLoginError reads it.
     */
    RequestContext<T> pendingRequest;

    /**
     * Socket timeout for the retry policy; Volley's own retry count is set to zero, so each
     * execute makes a single attempt.
     */
    private int timeoutMs;

    public Request(int method, String host, String path, Map<String, String> parameters,
                   List<AbstractPart> parts, Class<T> responseClass, int timeoutMs) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.parameters = parameters;
        this.parts = parts;
        this.responseClass = responseClass;
        this.timeoutMs = timeoutMs;
    }

    public static String getExtraUserAgent() {
        return EXTRA_USER_AGENT;
    }

    /**
     * The filter accepts every request, so this cancels everything on the shared queue, not just
     * this instance's call.
     */
    public static void cancelAllRequests(final Context context) {
        VolleyQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Takes effect on the next execute, where it feeds the retry policy.
     */
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void execute(Activity activity, final RequestLifecycle<T> lifecycle) {
        execute(activity, DEFAULT_MAX_RETRY_COUNT, lifecycle);
    }

    /**
     * A null activity returns before onExecuteBefore, so the lifecycle sees no callbacks at all.
     * retryCount is how many login-and-retry rounds may still follow an authentication error.
     */
    public void execute(final Activity activity, final int retryCount, final RequestLifecycle<T> lifecycle) {
        if (activity == null) {
            return;
        }

        if (lifecycle != null) {
            lifecycle.onExecuteBefore(activity);
        }

        pendingRequest = new RequestContext<>(this, activity, lifecycle, retryCount);

        final com.android.volley.Response.Listener<T> listener = new com.android.volley.Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null parsed body ends silently: the lifecycle never gets onExecuteFinish.
                if (response == null) {
                    pendingRequest = null;
                    return;
                }
                // Example: with retryCount 1 an authentication error starts login and the
                // lifecycle hears nothing yet; the retry runs with 0, and its result, error or
                // not, goes to onExecuteFinish.
                if (retryCount > 0 && canRetryError(activity, response.getError())) {
                    LoginRetryUi.prepareRetry();
                    executeRetry(activity, response.getError());
                    pendingRequest = null;
                    return;
                }
                if (lifecycle != null) {
                    lifecycle.onExecuteFinish(response, null);
                }
                pendingRequest = null;
            }
        };
        final com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (lifecycle != null) {
                    lifecycle.onExecuteFinish(null, error);
                }
                pendingRequest = null;
            }
        };

        // GET and DELETE carry the query string in the URL, while POST and PUT send it as the body
        // below.
        final String url = getUrl(activity, method);

        switch (method) {
            case com.android.volley.Request.Method.GET: {
                GetBuilder builder = Volleyer.volleyer(getRequestQueue(activity)).get(url);
                for (Map.Entry<String, String> entry : getHeaders(activity).entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                pendingRequest.volleyRequest = builder.withTargetClass(responseClass)
                        .withResponseParser(new GsonNetworkResponseParser())
                        .withListener(listener).withErrorListener(errorListener).execute();
                break;
            }
            case com.android.volley.Request.Method.PUT: {
                PutBuilder builder = Volleyer.volleyer(getRequestQueue(activity)).put(url);
                for (Map.Entry<String, String> entry : getHeaders(activity).entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                String queryString = getQueryString();
                if (!TextUtils.isEmpty(queryString)) {
                    // The body is the URL-encoded form string converted with the platform default
                    // charset.
                    builder.withBody(queryString.getBytes());
                }
                pendingRequest.volleyRequest = builder.withTargetClass(responseClass)
                        .withResponseParser(new GsonNetworkResponseParser())
                        .withListener(listener).withErrorListener(errorListener).execute();
                break;
            }
            case com.android.volley.Request.Method.POST: {
                PostBuilder builder = Volleyer.volleyer(getRequestQueue(activity)).post(url);
                for (Map.Entry<String, String> entry : getHeaders(activity).entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                String queryString = getQueryString();
                if (!TextUtils.isEmpty(queryString)) {
                    builder.withBody(queryString.getBytes());
                }
                // Parts set on a request of any other method are not sent.
                if (parts != null) {
                    for (AbstractPart part : parts) {
                        builder.addPart(part);
                    }
                }
                pendingRequest.volleyRequest = builder.withTargetClass(responseClass)
                        .withResponseParser(new GsonNetworkResponseParser())
                        .withListener(listener).withErrorListener(errorListener).execute();
                break;
            }
            case com.android.volley.Request.Method.DELETE: {
                DeleteBuilder builder = Volleyer.volleyer(getRequestQueue(activity)).delete(url);
                for (Map.Entry<String, String> entry : getHeaders(activity).entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                pendingRequest.volleyRequest = builder.withTargetClass(responseClass)
                        .withResponseParser(new GsonNetworkResponseParser())
                        .withListener(listener).withErrorListener(errorListener).execute();
            }
            default:
                break;
        }
        // Zero Volley retries, so a timeout goes straight to the error listener.
        pendingRequest.volleyRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Volley skips delivery for a canceled request, so the lifecycle gets no finish call for it.
     */
    public void cancel() {
        if (pendingRequest != null && pendingRequest.volleyRequest != null) {
            pendingRequest.volleyRequest.cancel();
        }
    }

    /**
     * False before any execute and after a response or error has cleared pendingRequest.
     */
    public boolean isCanceled() {
        return pendingRequest != null && pendingRequest.volleyRequest != null && pendingRequest.volleyRequest.isCanceled();
    }

    private RequestQueue getRequestQueue(Context context) {
        return VolleyQueue.getInstance(context).getRequestQueue();
    }

    /**
     * Headers are built fresh on each call. Authorization is added only when logged in with a
     * non-empty access token, and the client id and secret come from GlinkConfig.
     */
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> params = new HashMap<>();

        // User-Agent
        String extraUserAgent = Request.getExtraUserAgent();
        if (!TextUtils.isEmpty(extraUserAgent)) {
            String userAgent = System.getProperty("http.agent");
            userAgent += extraUserAgent;
            params.put("User-Agent", userAgent);
        }

        if (LoginHelper.isLoggedIn(context)) {
            String accessToken = OAuthLogin.getInstance().getAccessToken(context);
            if (!TextUtils.isEmpty(accessToken)) {
                params.put("Authorization", "bearer " + accessToken);
            }
        }
        params.put("X-Naver-Client-Id", GlinkConfig.getInstance().clientId);
        params.put("X-Naver-Client-Secret", GlinkConfig.getInstance().clientSecret);
        return params;
    }

    /**
     * Example with path /foo: on an API host the URL is host/glink/v1/foo when logged in and
     * host/glink_open/v1/foo when not. The glinkPrefixedHost gives host/glink/foo, and any other
     * host gives host/foo.
     */
    public String getUrl(Context context) {
        String url;
        if (GlinkConfig.getInstance().isApiHost(host)) {
            String userKey;
            boolean loginState = LoginHelper.isLoggedIn(context);
            if (loginState) {
                userKey = "/glink/" + API_VERSION + path;
            } else {
                userKey = "/glink_open/" + API_VERSION + path;
            }
            url = host + userKey;
        } else {
            if (TextUtils.equals(host, GlinkConfig.getInstance().hosts.glinkPrefixedHost)) {
                url = host + "/glink" + path;
            } else {
                url = host + path;
            }
        }
        return url;
    }

    /**
     * Example: GET with parameters {a=1} on path /x yields the URL plus ?a=1, while POST with the
     * same parameters returns the bare URL.
     */
    public String getUrl(Context context, int method) {
        String url = getUrl(context);
        if (method == com.android.volley.Request.Method.POST || method == com.android.volley.Request.Method.PUT) {
            // does not add query parameters in post or put request
            return url;
        }
        String queryString = getQueryString();
        if (!TextUtils.isEmpty(queryString)) {
            url += '?' + queryString;
        }
        return url;
    }

    public String getQueryString() {
        return getQueryString(parameters);
    }

    /**
     * Null parameters give null, which callers treat as empty through TextUtils.isEmpty. Keys and
     * values are URL-encoded as UTF-8 and joined in the map's iteration order, so {q=a b, n=1} can
     * become q=a+b&n=1.
     */
    private String getQueryString(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
        }
    }

    /**
     * Only an authentication error reported inside a parsed body triggers a retry; transport
     * failures from Volley go straight to the error listener.
     */
    final boolean canRetryError(Context context, GlinkError error) {
        if (context == null || error == null) {
            return false;
        }
        return error.isAuthenticationError();
    }

    /**
     * Casts the context to Activity; execute passes its Activity here, so the cast holds on that
     * path.
     */
    final void executeRetry(Context context, GlinkError error) {
        if (context == null || error == null) {
            return;
        }
        if (error.isAuthenticationError()) {
            handleLoginError((Activity) context);
        }
    }

    private void handleLoginError(final Activity activity) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // Reads pendingRequest, so this must run before the success listener clears it.
            Log.d(TAG, "login and retry:" + pendingRequest.request.path);
            Log.d(TAG, "login and retry count:" + pendingRequest.retryCount);
        }
        // The handler keeps this call's RequestContext, whose Activity is held weakly, so the
        // retry is skipped if the Activity has been collected.
        LoginHelper.login(activity, new RetryLoginHandler<>(pendingRequest));
    }

    /**
     * Snapshot of one execute call: the request, its Activity held weakly, the lifecycle and
     * remaining retries, plus the Volley request once queued.
     */
    static class RequestContext<T extends Response> {
        final Request<T> request;
        final WeakReference<Activity> weakActivity;
        final RequestLifecycle<T> listener;
        final int retryCount;
        com.android.volley.Request<T> volleyRequest;

        RequestContext(Request<T> request, Activity activity,
                       RequestLifecycle<T> listener, int retryCount) {
            this.request = request;
            this.weakActivity = new WeakReference<>(activity);
            this.listener = listener;
            this.retryCount = retryCount;
        }

        void retry() {
            Activity activity = weakActivity.get();
            if (request == null || activity == null) {
                return;
            }
            // Re-runs the whole execute with one fewer retry, rebuilding the URL and headers so
            // the token from the new login is sent.
            request.execute(activity, retryCount - 1, listener);
        }

        void cancel() {
            if (volleyRequest != null) {
                // Delivers an empty VolleyError through the Volley request, so a failed login
                // reaches the lifecycle as an error finish.
                volleyRequest.deliverError(new VolleyError());
            }
        }
    }

    private static class RetryLoginHandler<T extends Response> extends OAuthLoginHandler {
        final RequestContext<T> retryContext;

        RetryLoginHandler(RequestContext<T> retryContext) {
            this.retryContext = retryContext;
        }

        @Override
        public void run(boolean success) {
            if (retryContext != null) {
                if (success) {
                    retryContext.retry();
                } else {
                    retryContext.cancel();
                }
            }
        }
    }

    /**
     * Holds the single RequestQueue for the process, built from the application context so no
     * Activity is kept alive; getInstance is synchronized so concurrent first calls still create
     * only one.
     */
    private static class VolleyQueue {
        private static VolleyQueue sharedInstance;
        private Context context;
        private RequestQueue requestQueue;

        private VolleyQueue(Context context) {
            this.context = context.getApplicationContext();
            requestQueue = getRequestQueue();
        }

        public static synchronized VolleyQueue getInstance(Context context) {
            if (sharedInstance == null) {
                sharedInstance = new VolleyQueue(context);
            }
            return sharedInstance;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // Created and started lazily; the constructor calls this, so the queue exists
                // before getInstance returns.
                requestQueue = DefaultRequestQueueFactory.create(context.getApplicationContext());
                requestQueue.start();
            }
            return requestQueue;
        }
    }
}
