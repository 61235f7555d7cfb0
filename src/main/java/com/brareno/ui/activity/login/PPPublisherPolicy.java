/*
 * Shows a policy agreement page in a WebView that is built at runtime and loaded by a form POST to
 * a URL derived from the configured API server. A logged-in member gets the member's udid, access
 * token, scheme version, platform and nation code in the POST body. Otherwise the app id and query
 * parameters go in the URL and only the nation code is posted. The page reports agreement by
 * navigating to a closeview link, which records the consents, either continues the member auth
 * flow or answers a pending callback, and closes the screen. Load errors swap in a retry view that
 * reposts the same request, and SSL errors wait on one user decision.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPPublisherPolicy extends PPWhiteBaseActivity {
    WebView mWebView = null;
    /**
     * Kept together with postData so webViewChangeHome can repeat exactly the request that
     * onCreate sent.
     */
    private String targetUrl = "";
    private byte[] postData = null;
    /**
     * Makes onPageFinished remove dialog 914 once, on the first finished page, and ignore every
     * later page load.
     */
    boolean isFirstLoading = true;
    View viewWeb = null;
    View viewUrlFail = null;
    Dialog jsAlert = null;
    Button btnWebRetry;
    /**
     * Holds the user's answer to the SSL popup; once true, later SSL errors proceed without asking
     * again.
     */
    boolean useHttp = false;
    /**
     * Queues SSL handlers that arrive while the popup is open, so all of them are resolved by the
     * single answer.
     */
    final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
    private String nation_cd = null;

    Button agreeBtn;

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_publisher_policy;
    }

    @Override
    protected int getBottomId() {
        return 0;
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without extras nation_cd stays null.
        if (intent.getExtras() != null) {
            nation_cd = intent.getExtras().getString("nation_cd");
        }

        // Runs before any widget exists, so a failed check finishes the activity before the
        // WebView is created or a request is posted.
        if (!Utility.checkValidInstance(false)){
            finish();
            return;
        }
        PPLog.d("pplus_login", " PublisherEula onCreate");

        // setWidget must come first: it creates mWebView and finds btnWebRetry, which setListener
        // and the postUrl calls below use.
        setWidget();
        setListener();

        if (PPCore.getInstance().isLoggedIn()) {
            targetUrl = makeURL();

            StringBuffer params = new StringBuffer();
            params.append("udid="+PPCore.getInstance().getUdid());
            params.append("&access_token="+PPCore.getInstance().getAccessToken());
            params.append("&result_scheme_ver=2");
            params.append("&platform_cd=ANDROID");
            params.append("&nation_cd="+nation_cd);

            // Encodes the form body as UTF-8 bytes, the form postUrl expects.
            postData = EncodingUtils.getBytes(params.toString(), "utf-8");

            // post data carries the access token, so only the target is logged
            PPLog.d("pplus_login", "publisher policy (game service policy) : "+targetUrl);

            mWebView.postUrl(targetUrl, postData);
            // Dialog 914 is shown 100 ms later through the WebView's message queue; onPageFinished
            // removes it when the first page is done.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog(914);
                }
            }, 100);
        } else {
            // For an appId of "abc" this gives makeURL() +
            // "/abc?result_scheme_ver=2&platform_cd=ANDROID", so the body only carries the nation
            // code.
            targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId + "?result_scheme_ver=2&platform_cd=ANDROID";

            StringBuffer params = new StringBuffer();
            // With no nation code the POST body is empty; otherwise it starts with "&" because the
            // other parameters are already in the query.
            if(nation_cd != null){
                params.append("&nation_cd="+nation_cd);
            }

            postData = EncodingUtils.getBytes(params.toString(), "utf-8");

            PPLog.d("pplus_login", "publisher policy (game service policy) : "+targetUrl+", post data : "+params);

            mWebView.postUrl(targetUrl, postData);
        }
    }

    /**
     * Hides the title and stretches the content before the WebView is added, so the page fills the
     * screen.
     */
    private void setWidget() {
        setNoPadding();
        titleView.setVisibility(View.GONE);
        setContentLayoutFullParent();

        viewWeb = findViewById(R.id.pp_web_layout);
        viewUrlFail = findViewById(R.id.pp_web_fail_layout);

        initWebView();

        btnWebRetry = (Button) findViewById(R.id.pp_web_retry_btn);
    }

    private void setListener() {
        btnWebRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewChangeHome();
            }
        });
    }

    /**
     * The WebView is created in code and added to pp_web_layout; with caching off, every load and
     * retry goes to the server.
     */
    private void initWebView() {
        mWebView = new WebView(this);
        ((LinearLayout) findViewById(R.id.pp_web_layout)).addView(mWebView);
        mWebView.setBackgroundColor(Color.rgb(0x28, 0x28, 0x28));
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings setting = mWebView.getSettings();

        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setting.setBuiltInZoomControls(false);
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        setting.setSupportZoom(false);

        // Console messages are dropped, and JavaScript alerts are shown as this app's own confirm
        // dialogs.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Both the button and cancelling the dialog confirm the JsResult, so the page's
                // alert call always returns; if show throws, the result is cancelled instead.
                // Returning true keeps the WebView from showing its own alert.
                jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, message, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, R.string.pp_confirm);
                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                try {
                    jsAlert.show();
                } catch (Exception e) {
                    result.cancel();
                }
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PPLog.d("pplus_login", "catch url : " + url);

                // The check uses contains, so the agreement marker is matched anywhere in the URL.
                if (url.contains("brareno://closeview?link=agree")) {
                    Utility.setAgreePolicyMobilePrivacy(true);
                    Utility.saveLocalPushAllow(true);

                    // The advertising consent is recorded only when the URL carries isNight;
                    // "isNight=Y" allows night ads, and any other value such as "isNight=N" gives
                    // false.
                    if (url.contains("isNight")) {
                        boolean isNightAllow = url.contains("isNight=Y");
                        // A member's consent goes through PPImpl; without login it is stored
                        // locally with the current time in epoch seconds and confirmed by a toast.
                        if (PPCore.getInstance().isLoggedIn()) {
                            PPImpl.getInstanceIfValid().setAdvertisePolicy(true,
                                    isNightAllow);
                        } else {
                            Utility.setAgreeAdvertise(true, isNightAllow, System.currentTimeMillis()/1000);
                            UIHelper.makeEulaConfirmToast(PPCore.getInstance()
                                            .getCtx(), true, isNightAllow);
                        }
                    }

                    // getAndRemove takes the registered callback out, so it is answered at most
                    // once, with result code 0 and value "true".
                    if(PPCore.getInstance().isLoggedIn()){
                        UIHelper.loginMemberAuthFlow();
                    }else {
                        setResult(RESULT_OK);
                        PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
                        if (callback != null) {
                            callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
                        }
                    }

                    // Runs on both the member and non-member paths, closing the policy screen
                    // after agreement.
                    finish();
                } else {
                    // Any other link opens in the internal browser while this page stays as it is.
                    UIHelper.openUrlWithInternalBrowser(PPPublisherPolicy.this, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isFirstLoading) {
                    removeDialog(914);
                    isFirstLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                PPLog.d("pplus_login", "[onReceivedError] : " + String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl));
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps in the failure layout; its retry button calls webViewChangeHome.
                webViewChangeError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

                if (useHttp) {
                    // 사용자가 강제로 통과했을때
                    handler.proceed();
                } else {
                    // 최초 에러 발생시
                    if(sslErrorHandlerList.isEmpty()) {
                        // The first error queues its handler, clears the WebView and opens the
                        // popup; later errors are only queued until the user answers.
                        sslErrorHandlerList.add(handler);

                        Utility.clearWebView(view);
                        Utility.showSSLErrorPopup(PPPublisherPolicy.this, error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button proceeds every queued handler and any other
                                // choice cancels them; the list is then cleared, so with useHttp
                                // false a later SSL error opens the popup again.
                                useHttp = (which == DialogInterface.BUTTON_POSITIVE);

                                for( SslErrorHandler handler : sslErrorHandlerList)
                                {
                                    if(useHttp) {
                                        handler.proceed();
                                    } else {
                                        handler.cancel();
                                    }
                                }
                                sslErrorHandlerList.clear();
                            }
                        });
                    } else {
                        // 이미 에러 발생 Handler가 존재하면 담아만 둠.
                        sslErrorHandlerList.add(handler);
                    }
                }
            }
        });
    }

    final void webViewChangeError() {
        viewWeb.setVisibility(View.GONE);
        viewUrlFail.setVisibility(View.VISIBLE);
    }

    /**
     * Reposts the stored URL and body, so a retry sends the same parameters, including the access
     * token when logged in.
     */
    final void webViewChangeHome() {
        viewWeb.setVisibility(View.VISIBLE);
        viewUrlFail.setVisibility(View.GONE);
        mWebView.postUrl(targetUrl, postData);
    }

    /**
     * super is not called, so the back key never closes this screen by itself; when logged out it
     * only shows a confirm dialog labelled with the exit string.
     */
    @Override
    public void onBackPressed() {
        if (PPCore.getInstance().isLoggedIn()) {
        } else {
            UIHelper.makeConfirmDiag(this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, R.string.pp_exit).show();
        }
    }

    private String makeURL() {
        RequestProcessor.ApiHost curApiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

        RequestScheme curRequestSchm = (curApiHost == RequestProcessor.ApiHost.DEV) ? RequestScheme.HTTP : RequestScheme.HTTPS;

        HttpHost targetHost = null;
        if(curApiHost == RequestProcessor.ApiHost.DEV) {
            targetHost = new HttpHost(curApiHost.host, curApiHost.port, curRequestSchm.name());
        } else {
            targetHost = new HttpHost(curApiHost.host, curRequestSchm.port, curRequestSchm.name());
        }

        return targetHost.toString() + curApiHost.urlPrefix + "/eula/6/game";
    }

    @Override
    protected void init() {
        setWebViewLayout();
    }
}
