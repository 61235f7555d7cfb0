package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPWhiteBaseActivity;

/**
 * The maintenance notice, opened by PPImpl when an inspection is open for this app. It shows the
 * notice page. Closing it goes on with the login or banner that was asked for when the inspection
 * spares the app (BUNDLE_KEY_INSPECTION_NON_KILL), else it closes the app.
 */
public class PPInspection extends PPWhiteBaseActivity {

	boolean loginAction;
	String bannerKeyword;
	boolean nonKill;

	@Override
	protected void init() {
		setWebViewLayout();
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_inspection;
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
		loginAction = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", false);
		bannerKeyword = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD");
		nonKill = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_NON_KILL", false);
		setTitle(getString(R.string.pp_inspection_title));
		titleView.setCloseImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		WebView webView = (WebView) findViewById(R.id.pp_webview);
		webView.setWebViewClient(new WebViewClient());
		String notiUrl = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_NOTI_URL");
		if (notiUrl != null) {
			webView.loadUrl(notiUrl);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		if (nonKill && loginAction) {
			((PPImpl) PPImpl.getInstanceIfValid())._login(this);
		} else if (nonKill) {
			((PPImpl) PPImpl.getInstanceIfValid())._openPromotionBanner(this, bannerKeyword);
		} else {
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
