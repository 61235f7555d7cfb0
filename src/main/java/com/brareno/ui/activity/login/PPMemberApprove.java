/*
 * Runs a phone-based identity and adult verification page inside a WebView and reports the outcome
 * to the caller. It reads a mode from the intent extras and posts the access token, the mode and
 * any stored certificate data to the verification server. The separate Chrome client, WebView
 * client and timer classes read and write this activity's package-private fields. An SMS receiver
 * extracts a code into the static receivedSMS field, and a timer that repeats every second pushes
 * that code into the page. Setup happens only in "pay" mode or after a login API call; otherwise
 * the activity finishes at once.
 */
package com.brareno.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestProcessor.ApiHost;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPMemberApprove extends PPWhiteBaseActivity {

	PPWhiteTitle titleView; // view for title, back, done button

	Button prevBtn;
	WebView mWebView = null;
	/**
	 * Kept together with postData so that webViewChangeHome can repost exactly the same request
	 * when the user retries.
	 */
	private String targetUrl = "";
	private byte[] postData = null;

	/**
	 * Cleared by the first onPageFinished, which also removes dialog 914, so that removal happens
	 * only once.
	 */
	boolean isFirstLoading = true;
	/**
	 * Stays true unless a logged-in member has an anonymous flag of N; onBackPressed uses it to
	 * choose where a cancel goes.
	 */
	boolean isAnonymousUser = true;
	/**
	 * The mode flags below are filled from state in onCreate; each compares against a different
	 * value, so at most one of them is true.
	 */
	boolean isPurchase = false;
	boolean isCheckAuth = false;
	boolean isIndependent = false;
	boolean isCertificate = false;
	/**
	 * Set by the mere presence of the "isMust" extra; its value is never read.
	 */
	boolean isMust = false;
	private String state = "";

	String phoneNumber;
	CountDownTimer timer;
	/**
	 * Holds the URL of the last finished page, written by onPageFinished, so onBackPressed can
	 * block back on the final step.
	 */
	String currentUrl = "";

	View viewWeb = null;
	View viewUrlFail = null;

	/**
	 * Assigned by the Chrome client each time the page raises a JavaScript alert.
	 */
	Dialog jsAlert = null;

	private BroadcastReceiver smsBroadcastReceiver = null;
	String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * API level 11; isFroyo is true below it, and back navigation inside the WebView is then
	 * disabled.
	 */
	int VERSION_CODES_HONEYCOMB = 11;
	boolean isFroyo = false;

	// 선택 된 SSL error 처리 (true: 계속 진행)
	boolean useHttp = false;
	// SSL error list
	final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

	@SuppressLint({ "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PPLog.d("pplus_approve", "PPMemberApprove class onCreate...");

		// Returning right after finish() keeps the rest of onCreate from running on an activity
		// that is closing.
		if (Utility.checkValidInstance(true) == false) {
			finish();
			return;
		}

		if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
			isFroyo = true;
		}

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// A missing "state" key defaults to reg, but if there are no extras at all, state
			// stays empty and no mode flag is set.
			if (data.containsKey("state")) {
				state = data.getString("state");
			} else {
				// 값을 받지 못한 경우 기본값으로 reg 를 설정한다.
				state = "reg";
			}
			
			// The comparison ignores case, so for example a state of "PAY" also selects purchase
			// mode.
			isPurchase = state.equalsIgnoreCase("pay") ? true : false;
			isCheckAuth = state.equalsIgnoreCase("pmangid") ? true : false;
			isIndependent = state.equalsIgnoreCase("custom") ? true : false;
			isCertificate = state.equalsIgnoreCase("cert") ? true : false;

			// 성인인증을 필수적으로 하는 경우
			if (data.containsKey("isMust")) {
				isMust = true;
			}
		}

		Member member = PPCore.getInstance().getLoginMember();
		if (member != null) {
			if (member.getAnonymousYn() == YN.N)
				isAnonymousUser = false;
		}

		PPLog.d("pplus_approve", " init Purchase:" + isPurchase +", isAnonymousUser:" + isAnonymousUser+ ", isCheckAuth:" + isCheckAuth + ", isIndependent:" + isIndependent+ ", isCertificate:" + isCertificate);

		// Only purchase entries or entries after a login API call get a page; any other launch
		// closes immediately.
		if (isPurchase || PPImpl.loginAPICalled) {
			// 성인인증창 브로드 캐스트 수신 등록
			if (smsBroadcastReceiver == null) {
				// Registered on the application context so that onDestroy unregisters it on that
				// same context.
				smsBroadcastReceiver = new SMSBrodCases();
				getApplicationContext().registerReceiver(smsBroadcastReceiver,
						new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
			}

			setWidget();
			setListener();

			// Read before the page loads; onPageFinished injects it on the step3 page.
			phoneNumber = PPCore.getInstance().getPhoneNumber();

			targetUrl = makeURL();

			StringBuffer post = new StringBuffer();
			/**
			 * 로그인한 ACCESS_TOKEN 정보를 넘겨야 한다.<br>
			 * - parameter : access_token
			 */
			post.append("access_token=" + PPCore.getInstance().getAccessToken());

			post.append("&when=" + state);

			/**
			 * 응답값을 OK / ERR 의 형태로 받는다.<br>
			 * - parameter : result_scheme_ver<br>
			 */
			post.append("&result_scheme_ver=2");

			// crypt_cert is the URL-encoded certinfo that the WebView client stored after an
			// earlier OK result; it is sent only when it is non-null and non-empty.
			if (Utility.getMemberApproveCertInfo() != null && Utility.getMemberApproveCertInfo().isEmpty() == false) {
				PPLog.d("pplus_approve", "MemberApproveCertInfo : " + Utility.getMemberApproveCertInfo());
				post.append("&crypt_cert=" + Utility.getMemberApproveCertInfo());
			}

			// The bytes are kept in postData so the retry button sends an identical body.
			postData = EncodingUtils.getBytes(post.toString(), "utf-8");

			PPLog.d("pplus_approve", targetUrl + ", when : " + state);
			mWebView.postUrl(targetUrl, postData);

			// setup timer
			timer = new PPMemberApproveSmsTimer(this, 1000L, 1000L);

			// The total time and the tick are both 1000 ms, so onFinish fires after about a second
			// and then restarts the timer; this repeating poll stops only when onDestroy cancels
			// it.
			timer.start();

			// WebView 히스토리 초기화
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Run 100 ms after the post starts, because the load is asynchronous; with
						// history cleared, canGoBack is false on the first page and the back keys
						// fall through to the mode-specific exits.
						mWebView.clearHistory();
					} catch (Exception e) {
						PPLog.e("pplus_approve", "clearHistory fail: " + e.getMessage());
					}
				}
			}, 100);
		} else {
			finish();
		}
	}

	/**
	 * Must run before setListener, because it creates prevBtn and mWebView, which the listeners
	 * use.
	 */
	private void setWidget() {
		setNoPadding();
		setContentLayoutFullParent();

		titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);

		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
		// Starts hidden; togglePrevBtnView shows it once the WebView has history to go back to.
		prevBtn.setVisibility(View.INVISIBLE);

		// 성인인증 기간 만료 여부에 따라 타이틀 변경
		if (PPCore.getInstance().isExpireAdultAuth()) {
			setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm_expire));
		} else {
			setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm));
		}

		viewWeb = findViewById(R.id.pp_web_layout);
		viewUrlFail = findViewById(R.id.pp_web_fail_layout);

		// JS 사용을 위한 초기설정
		initWebView();
	}

	private void setListener() {
		Button button = (Button) findViewById(R.id.pp_web_retry_btn);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the web layout again and reposts the original request.
				webViewChangeHome();
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below API 11 the button does nothing at all.
				if (!isFroyo) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
				}
			}
		});
	}

	/**
	 * Called after every finished page, so the button's visibility follows the WebView's back
	 * history; on pre-11 devices it stays hidden.
	 */
	final void togglePrevBtnView() {
		if (!isFroyo) {
			if (mWebView.canGoBack()) {
				prevBtn.setVisibility(View.VISIBLE);
			} else {
				prevBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Appends "\n" after every line, so the result ends with a newline even when the input does
	 * not; an IOException stops reading and returns what was read so far.
	 */
	public String convertToString(InputStream inputStream) {

		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				string.append(line + "\n");
			}
		} catch (IOException e) {
		}
		return string.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The WebView is built in code and added to pp_web_layout, so that view must be a
		// LinearLayout.
		mWebView = new WebView(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pp_web_layout);
		layout.addView(mWebView);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = mWebView.getSettings();
		// JavaScript must stay on, because the timer and the WebView client drive the page through
		// javascript: URLs.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);

		settings.setSupportZoom(false);

		mWebView.setWebChromeClient(new PPMemberApproveChromeClient(this));

		mWebView.setWebViewClient(new PPMemberApproveWebViewClient(this));
	}

	final void webViewChangeError() {
		viewWeb.setVisibility(View.GONE);
		viewUrlFail.setVisibility(View.VISIBLE);
	}

	final void webViewChangeHome() {
		viewWeb.setVisibility(View.VISIBLE);
		viewUrlFail.setVisibility(View.GONE);

		mWebView.postUrl(targetUrl, postData);
		PPLog.d("pplus_approve", "postUrl : " + targetUrl);
	}

	/**
	 * A DEV host uses HTTP on its own port, and other hosts use HTTPS on the scheme's port; the
	 * path is the "certUrl" extra when it is non-empty, otherwise the default adult_auth path
	 * appended after host.urlPrefix.
	 */
	private String makeURL() {
		RequestProcessor.ApiHost host = ApiHost
				.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

		RequestScheme scheme = (host == ApiHost.DEV) ? RequestScheme.HTTP
				: RequestScheme.HTTPS;

		HttpHost authServer = null;

		if (host == ApiHost.DEV) {
			authServer = new HttpHost(host.host, host.port, scheme.name());
		} else {
			authServer = new HttpHost(host.host, scheme.port, scheme.name());
		}

		Intent param = getIntent();
		String certUrl=param.getStringExtra("certUrl");
		if ( !TextUtils.isEmpty(certUrl)) {
			return authServer.toString() + host.urlPrefix + certUrl;
		} else {
			return authServer.toString() + host.urlPrefix + "/kmc/2/adult_auth";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer must be cancelled here, because its onFinish restarts it forever.
		if (timer != null) {
			timer.cancel();
		}
		// Non-null only if onCreate registered the receiver, so a launch that closed early skips
		// unregistering.
		if (smsBroadcastReceiver != null) {
			getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
		}
	}

	final Map<String, String> parsingURLParams(String url) {

		Map<String, String> map = new LinkedHashMap<String, String>();
		try {

			String param_all = url.substring(url.indexOf("?") + 1, url.length());
			PPLog.d("pplus_approve", "parse log : " + param_all);

			String[] datas = param_all.split("&");

			for (String s : datas) {
				int v_data = s.indexOf("=");
				// 한글 데이터 처리를 위해서 URLdeCode 값을 이용한다.
				map.put(URLDecoder.decode(s.substring(0, v_data), "UTF-8"),
						URLDecoder.decode(s.substring(v_data + 1), "UTF-8"));
			}

		} catch (Exception e) {
			PPLog.d("pplus_approve", "parsingURLParams exception : " + e);
			// Only custom mode reports the parse failure; every mode still receives the partial
			// map.
			if(isIndependent) {
				PPLog.d("pplus_approve", "MemberApprove fail - parsingURLParams");
				JSONManager.invokeonMemberApprovedFail(e);
			}
		}

		return map;
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_adult_approve;
	}

	@Override
	protected int getBottomId() {
		// 0 means this screen has no bottom area and no footer layout.
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected void init() {
		setWebViewLayout();
	}
	
	@Override
	public void onBackPressed() {
		
		PPLog.d("pplus_approve", "onBackPressed");
		
		/**
		 * 완료 버튼이 나온경우 Back 버튼 동작을 막아야 중복 이벤트가 발생되지 않는다.
		 */
		if(currentUrl.contains("kmc/2/adult_auth_step6") == true)
			return;

		// While the WebView has history, back only navigates within the page, and on pre-11
		// devices it does nothing; the step6 check above also swallows back on the final page.
		if (mWebView.canGoBack()) {
			if (!isFroyo) {
				mWebView.goBack();
			}
		} else {
			if (isPurchase) {
				// Pay and pmangid modes return code 1123899 without the member_approve_result
				// extra that the success path adds.
				setResult(1123899);

				finish();
			} else if (isCheckAuth) {
				setResult(1123899);

				finish();
			} else {
				if (isIndependent) {
					JSONManager.invokeonMemberApproved(false);

					finish();
				} else if (isCertificate){
					// In cert mode with isMust, the only choice is to exit the app; otherwise a
					// yes/no dialog lets the user skip verification and still reports login
					// success.
					if (isMust) {
						UIHelper.makeConfirmDiag(PPMemberApprove.this,
								getResources().getString(R.string.pp_sdk_kill_message),
								true, new Runnable() {
									@Override
									public void run() {
										closeApp();
									}
								}, R.string.pp_exit).show();
					} else {
						UIHelper.makeYesNoDiag(this,
								getResources().getString(R.string.pp_member_approve_delay_approve), new Runnable() {
									@Override
									public void run() {
										finish();
										((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
									}
						}).show();
					} 
				} else {
					// Non-anonymous members return to PPLogin with the cancel flag; anonymous
					// users without an external session go to PPWelcome; anonymous users with one
					// can only exit the app.
					if (isAnonymousUser == false) {//노말로그인			
						finish();
						Activity nextActivity = LoginControllerDataStore.getLoginCallerActivity(); 
						Intent intent = new Intent(nextActivity, PPLogin.class);
						intent.putExtra("must_login_user_cancel_callback", "true");

						UIHelper.goNextHistory(nextActivity, PPLogin.class, intent);

					} else {
						if (PPCore.getInstance().getExternalSessionId() == null) {
							finish();
							
							Activity nextActivity = LoginControllerDataStore.getLoginCallerActivity(); 
							Intent intent = new Intent(nextActivity, PPWelcome.class);
							intent.putExtra("must_login_user_cancel_callback", "true");
							
							UIHelper.goNextHistory(nextActivity, PPWelcome.class, intent);
						} else {
							UIHelper.makeConfirmDiag(PPMemberApprove.this,
									getResources().getString(R.string.pp_sdk_kill_message),
									true, new Runnable() {
										@Override
										public void run() {
											closeApp();
										}
									}, R.string.pp_exit).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moves the task to the back, then kills this process.
	 */
	final void closeApp() {
		moveTaskToBack(true);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Decodes every PDU, using the "format" extra with 3GPP as the default on API 23 and later.
	 * From the text between the marker and the first ")" after it, only the digits are kept, and
	 * leading digits are dropped until at most six remain. Example: a segment holding "1234567"
	 * yields "234567".
	 */
	class SMSBrodCases extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PPLog.d("pplus_approve", "MessageActivity - onReceive()");

			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			String msg_from;

			if (bundle != null) {
				// 문자 메시지의 Protocol Data Unit 얻어오기 2개 이상일 수 있음
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i],
								bundle.getString("format", SmsMessage.FORMAT_3GPP));
					else
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

					msg_from = msgs[i].getOriginatingAddress();

					String msgBody = msgs[i].getMessageBody();
					String pattern = "";
					String replacement = "";
					String temp = "";
					String certNum = "";

					pattern = "[^0-9]";
					replacement = "";

					int startIdx = msgBody.indexOf("[본인인증]");
					int endIdx = msgBody.indexOf(")", startIdx);

					if (startIdx != -1 && endIdx != -1) {
						temp = msgBody.substring(startIdx, endIdx + 1);
						certNum = temp.replaceAll(pattern, replacement);
					} else {
						certNum = "";
					}

					while (true) {
						if (certNum.length() > 6) {
							certNum = certNum.substring(1);
							continue;
						}

						break;
					}// while

					PPLog.d("pplus_approve", "Number:" + msg_from + ">>" + "Body:" + certNum);
					// An empty result never overwrites a waiting code, so a message without the
					// marker leaves it intact; the last matching message wins.
					if (certNum.length() > 0)
						receivedSMS = certNum;
				}
			}
		}
	}

	/**
	 * Shared with PPMemberApproveSmsTimer, which injects the value and then resets it to empty.
	 */
	static String receivedSMS = "";
}
