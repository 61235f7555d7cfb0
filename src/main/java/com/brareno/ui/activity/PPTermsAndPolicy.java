package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;

public class PPTermsAndPolicy extends PPBaseActivity {

	/**
	 * Holds the last SSL popup answer: true means proceed.
	 */
	boolean useHttp = false;

    /**
     * SSL handlers waiting on the single open popup; it is empty whenever no popup is showing.
     */
    final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<>();

    private View loadingImage;
    private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_terms_and_policy);
        loadingLayout = findViewById(R.id.pp_loading_layout);
        // The loading layout is optional; without its progress view setLoading does nothing.
        loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
        if (loadingImage != null) {
            setLoading(true);
        }
		final WebView webView = (WebView) findViewById(R.id.pp_policy_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // When the instance check fails, the alert is cancelled so the page is not left
                // waiting for an answer.
                if (Utility.checkValidInstance(true)) {
                    UIHelper.showConfirmDiag(PPTermsAndPolicy.this, message, false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button confirms; any other button cancels
                                    // the alert.
                                    boolean okButton = (which == DialogInterface.BUTTON_POSITIVE);
                                    if (okButton) {
                                        result.confirm();
                                    } else {
                                        result.cancel();
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    result.cancel();
                }
				// Returning true tells the WebView that this client handles the alert itself.
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setLoading(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The page is hidden, and the dialog's only action closes the screen.
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPTermsAndPolicy.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean isPopUpClicked = false;
				String scheme = "brareno://closeview?";

				if (url.startsWith(scheme)) {
					String query = url.substring(scheme.length(), url.length());

					// schemeParams 추출
					String[] params = query.split("&");

					isPopUpClicked = true;

					try {
						// 추출한 schemeParams를 분해하여, key/value 쌍으로 구성한 후 Map에 저장
						Map<String, String> map = new LinkedHashMap<>();
						for (String param : params) {
                            // A parameter without "=" gives index -1, so substring throws; the
                            // catch below logs it and nothing closes.
                            int idx = param.indexOf("=");
                            String key = URLDecoder.decode(param.substring(0, idx), "UTF-8");
							String value = URLDecoder.decode(param.substring(idx + 1), "UTF-8");
							map.put(key, value);
						}
						// 필요한 key/value 쌍이 있다면, 필요한 값만 처리
						if (map.containsKey("close") && map.get("close").equals(Boolean.toString(true))) {
							finish();
						}
					} catch (Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
                    }
				} else if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailIntent);
                    isPopUpClicked = true;
				} else {
					// Returning false lets the WebView load every other URL itself.
					isPopUpClicked = false;
				}
				return isPopUpClicked;
			}

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                int errorCode = error.getPrimaryError();
                PPLog.d("pplus_login", "errorCode:" + errorCode + ", description:onReceivedSslError");

                // The first error shows the popup; errors arriving while it is open only join the
                // list, so one answer settles them all.
                if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPTermsAndPolicy.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive proceeds every queued handler, any other answer cancels
                            // them, and clearing the list lets the next error show a new popup.
                            useHttp = (which == DialogInterface.BUTTON_POSITIVE);
                            for (SslErrorHandler h : sslErrorHandlerList) {
                                if (useHttp) {
                                    h.proceed();
                                } else {
                                    h.cancel();
                                }
                            }
                            sslErrorHandlerList.clear();
                        }
                    });
                    return;
                }

                sslErrorHandlerList.add(handler);
            }
		});
		// JavaScript is enabled so the page's scripts, including its alerts, run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		webView.loadUrl(makeURL());

	}

    @Override
    public void onBackPressed() {
        // Back always closes the screen rather than going back in WebView history.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The close callback fires with 0 after the activity finishes, and only when the instance
        // check passes.
        if (Utility.checkValidInstance(false)) {
            JSONManager.invokeOnViewClose(0);
        }
    }
	private String makeURL() {
		RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        // DEV uses HTTP on the host's own port; every other server uses HTTPS on the scheme's
        // port.
        RequestScheme scheme = (host == RequestProcessor.ApiHost.DEV ? RequestScheme.HTTP : RequestScheme.HTTPS);
        HttpHost httpHost = (host == RequestProcessor.ApiHost.DEV ? new HttpHost(host.host, host.port, scheme.name())
                :  new HttpHost(host.host, scheme.port, scheme.name()));

        long appID = PPCore.getInstance().getConfig().appId;
		// For app id 42 the URL ends in "/mobile/policies/terms?app_id=42", after the host and the
		// host's URL prefix.
		String url = httpHost.toString() + host.urlPrefix + "/mobile/policies/terms?app_id=" + appID;
        PPLog.d("TermAndPolicy Url:" + url);

		return url;
	}

    final void setLoading(boolean loading) {
        if (loadingImage != null) {
            // Hiding the loader first scrolls the loaded view back to the top when that view
            // exists.
            if (loading) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                ScrollView scrollView = (ScrollView) findViewById(R.id.pp_loaded);
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
                loadingLayout.setVisibility(View.GONE);
            }

        }
    }

}
