/*
 * Shows the customer-center web page in a WebView for the current user. onCreate checks that the
 * SDK singletons exist and finishes if they don't. It then applies the configured orientation,
 * snapshots login state and picks a market account id. Next, setWidgets installs the WebView and
 * Chrome clients, and loadCustomerCenterUrl builds the query string and loads the page. The same
 * URL is also fetched in the background; a body without the PPSDK_SUCCESS marker is reported as a
 * view error through JSONManager. Every close goes through finish, which reports
 * PP_VIEW_KIND_CUSTOMER_CENTER as closed.
 */
package com.brareno.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity{
	
	/**
	 * Path fragments of policy pages. A link containing any of them is opened through
	 * UIHelper.openUrl rather than inside this WebView.
	 */
	private final static String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";
	private final static String EULA_TOS_GAMES = "/mobile/policies/tos";
	private final static String EULA_OPERATION = "/mobile/policies/operation";
	private final static String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
	private final static String EULA_TOS_INT = "/mobile/policies/tosINT";
	
	/**
	 * user_type sent when the user has no external session id and no special reg path applies.
	 */
	private final static String BRARENO = "BRARENO";
	
	WebView webView;
	
	boolean useHttp = false;
	/**
	 * SSL error handlers waiting on a single popup. The first error opens the popup; later ones
	 * only queue until the user answers.
	 */
	final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	private PPCore mCore = null;
	private PPImpl mPP = null;
	/**
	 * Account id prefilled into the payment inquiry form. It stays null when the store is neither
	 * GOOGLEPLAY nor ONESTORE, or when no email is found.
	 */
	String mMarketId;
	private boolean isLogin;
	
	/**
	 * Optional country code from the launching intent. When non-null it adds a nation_cd parameter
	 * to the page URL.
	 */
	private String nation_cd = null;
	
	/**
	 * Returns true only if both lookups finish without throwing. mPP is assigned first, so a throw
	 * from PPCore.getInstance leaves mPP set but returns false.
	 */
	private boolean checkValidInstance() {
		boolean bResult = false;
		try {
			mPP = (PPImpl)PPImpl.getInstanceIfValid();
			mCore = PPCore.getInstance();
			bResult = true;
		} catch(Exception e) {
			
		}
		return bResult;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Extras are optional; without them nation_cd stays null and the URL omits that parameter.
		if(intent.getExtras() != null) {
			nation_cd = intent.getExtras().getString("nation_cd");
		}
		
		// finish() does not end onCreate, so the else branch is what keeps the rest from running
		// with null mPP or mCore.
		if (!checkValidInstance()) {
			finish();
		}
		else {
			PPLog.d("pplus" ,"PPCustomerCenter onCreate! orientaion:" + mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);
			UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);
			// Read once here. loadCustomerCenterUrl uses this snapshot, so logging in while the
			// screen is open does not change the URL.
			isLogin = mPP.isLogin();
			setContentView(R.layout.pp_customer_center);
			PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
			if(pg == PPConfig.PG.GOOGLEPLAY)
			{
				
				// For GOOGLEPLAY the device account email serves as the market id. A null or empty
				// result leaves mMarketId null.
				String marketId = Util.getEmail(getApplicationContext());
				if(marketId != null && marketId.length() > 0)
				{
					mMarketId = marketId;
				}			
			}
			else if(pg == PPConfig.PG.ONESTORE)
			{
				mMarketId = mCore.getPhoneNumber();
			}
			
			// setWidgets must run first, because loadCustomerCenterUrl calls loadUrl on the
			// webView it finds.
			setWidgets();
			loadCustomerCenterUrl();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first and leaves the screen only when there is no
		// earlier page.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	
	// set widget
		private void setWidgets() {
			webView = (WebView) findViewById(R.id.pp_customer_webview);
			
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the URL was handled here and must not be
					// loaded; false lets it navigate normally. For example, a link ending in
					// help?close=true closes the screen instead of loading.
					if(url.contains("close=true")) {
						finish();
					} else if(url.contains(EULA_TOS_INT) || url.contains(EULA_PRIVACY_INT)
							|| url.contains(EULA_TOS_GAMES) || url.contains(EULA_PRIVACY_GAMES)
							|| url.contains(EULA_OPERATION)
							|| url.contains("popup=y"))
					{
						UIHelper.openUrl(PPCustomerCenter.this, url);
					}
					else {
						return false;
					}
					
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Only on the payment inquiry page, and only with a known market id, jQuery is
					// run in the page to fill #market_user_name. This needs the JavaScript setting
					// enabled in setWidgets.
					if(url.contains("/help/inquiry/pay"))
					{
						if(TextUtils.isEmpty(mMarketId) == false)
						{
							// escape the value so it stays inside the JavaScript string literal
							String js = "javascript:" + "$('#market_user_name')" + ".val('" + mMarketId.replace("\\", "\\\\").replace("'", "\\'") + "')";
							webView.loadUrl(js);
						}
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					super.onReceivedError(view, errorCode, description, failingUrl);

					// The newer overload's super call forwards main-frame errors to this method.
					// On API 23 and up it returns early so the same error is not reported twice.
					if (Build.VERSION.SDK_INT < 23) { //마쉬멜로 미만
						PPLog.d("pplus_login","errorCode:"+errorCode +", description:onReceivedError:"+ description +", failingUrl:" + failingUrl );
						JSONManager.invokeViewError(NeterrorConverting(errorCode));
					}


				}
				
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					// Only main-frame failures are reported; a failing image or script inside the
					// page is ignored.
					if (request.isForMainFrame()) {
						PPLog.d("pplus_login","errorCode:M:"+error.getErrorCode() +", description:onReceivedError:"+ error.getDescription() );
						JSONManager.invokeViewError(NeterrorConverting(error.getErrorCode()));
					}
					
				}

				// Maps a WebViewClient ERROR_* code to its constant's name for
				// JSONManager.invokeViewError. Any code not listed falls back to ERROR_UNKNOWN,
				// the same string ERROR_UNKNOWN itself yields.
				public String NeterrorConverting(int errorCode) {
					String errorStr = "";
					switch (errorCode) {
						case ERROR_AUTHENTICATION:
							errorStr = "ERROR_AUTHENTICATION";
							break;                  // 서버인증요청실패
						case ERROR_BAD_URL:
							errorStr = "ERROR_BAD_URL";
							break;     // 잘못된 URL
						case ERROR_CONNECT:
							errorStr = "ERROR_CONNECT";
							break;          // 서버 연결 실패
						case ERROR_FAILED_SSL_HANDSHAKE:
							errorStr = "ERROR_FAILED_SSL_HANDSHAKE";
							break; // SSL handshake 수행 실패
						case ERROR_FILE:
							errorStr = "ERROR_FILE";
							break;                  // 일반 파일 오류
						case ERROR_FILE_NOT_FOUND:
							errorStr = "ERROR_FILE_NOT_FOUND";
							break;       // 파일을 찾을 수 없습니다
						case ERROR_HOST_LOOKUP:
							errorStr = "ERROR_HOST_LOOKUP";
							break;         // 서버 또는 프록시 호스트 이름 조회 실패
						case ERROR_IO:
							errorStr = "ERROR_IO";
							break;                      // 서버에서 읽거나 서버로 쓰기 실패
						case ERROR_PROXY_AUTHENTICATION:
							errorStr = "ERROR_PROXY_AUTHENTICATION";
							break; // 프록시에서 인증 실패
						case ERROR_REDIRECT_LOOP:
							errorStr = "ERROR_REDIRECT_LOOP";
							break;             // 너무 많은 리디렉션
						case ERROR_TIMEOUT:
							errorStr = "ERROR_TIMEOUT";
							break;                   // 연결 시간 초과
						case ERROR_TOO_MANY_REQUESTS:
							errorStr = "ERROR_TOO_MANY_REQUESTS";
							break;     // 페이지 로드중 너무 많은 요청 발생
						case ERROR_UNKNOWN:
							errorStr = "ERROR_UNKNOWN";
							break;                  // 일반 오류
						case ERROR_UNSUPPORTED_AUTH_SCHEME:
							errorStr = "ERROR_UNSUPPORTED_AUTH_SCHEME";
							break; // 지원되지 않는 인증 체계
						case ERROR_UNSUPPORTED_SCHEME:
							errorStr = "ERROR_UNSUPPORTED_SCHEME";
							break;       // URI가 지원되지 않는 방식
						default:
							errorStr = "ERROR_UNKNOWN";
							break;                  // 일반 오류
					}
					return errorStr;
				}
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					
					PPLog.d("pplus_login","errorCode:"+error.getPrimaryError() +", description:onReceivedSslError");
					// SSL 연결 에러 발생시 에러팝업 보여줌 
					if (sslErrorHandlerList.isEmpty()) {
						sslErrorHandlerList.add(handler);
						Utility.clearWebView(view);
						Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button proceeds; any other button cancels.
								// Every queued handler gets the same answer. Clearing the list
								// afterwards lets the next SSL error open a fresh popup.
								boolean proceed = which == DialogInterface.BUTTON_POSITIVE;
								for (SslErrorHandler errorHandler : sslErrorHandlerList) {
									if (proceed) {
										errorHandler.proceed();
									} else {
										errorHandler.cancel();
									}
								}
								sslErrorHandlerList.clear();
							}
						});
					} else {
						sslErrorHandlerList.add(handler);
					}
				}
			});
			
			
			
			
			// Required both for the jQuery injection in onPageFinished and for the page's alert()
			// calls to reach onJsAlert.
			webView.getSettings().setJavaScriptEnabled(true);
			
			
			final PPCustomerCenter activity = this;
			
			webView.setWebChromeClient(new WebChromeClient() {
				// An alert whose message parses as a positive integer is a command from the page:
				// 1 starts JSUtil.login, and any other positive number offers to open
				// PPInfoTransfer. A message that doesn't parse, or parses to 0 or less, is shown
				// as an ordinary dialog. For example, alert('1') logs in, alert('2') asks about
				// importing and alert('hi') shows "hi". Each path returns true and settles the
				// JsResult itself.
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {    
			
					int decode = 0;
					
					try 
					{
						decode = Integer.parseInt(message);
					}
					catch(Exception e)
					{
						
					}
					
					if(decode > 0)
					{
						if(decode == 1)
						{
							JSUtil.login(activity);
							result.confirm();   
							
							return true;
						}
						else
						{
							// The JsResult is cancelled before the dialog appears, so the page is
							// not left blocked waiting on the user's choice.
							result.cancel();
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("File Import을 시작합니다.");
							builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming replaces this screen with PPInfoTransfer. finish
									// then reports the customer center as closed.
									Intent intent = new Intent(PPCustomerCenter.this , PPInfoTransfer.class);
									startActivity(intent);
									PPCustomerCenter.this.finish();
								}
							});
							
							builder.setNegativeButton("취소", null);
							builder.show();
							
							return true;
						}
					}
					
					// A final copy so the anonymous listeners below can reach the result.
					final JsResult finalRes = result;
			
					AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
						.setTitle("AppName")
						.setMessage(message)
					
						.setPositiveButton("OK", new AlertDialog.OnClickListener() 
						{                   
							public void onClick(DialogInterface dialog, int which) 
							{                       
								finalRes.confirm();           
							}               
						})
							
							.setOnCancelListener(new DialogInterface.OnCancelListener() 
							{                   
								public void onCancel( DialogInterface dialog) {               
									finalRes.cancel();           }       
							});
					
					b.show();        
					
						return true;    
					} 

			});
		}
		
		/**
		 * Fetches addr with a 10-second connect timeout and returns the body with each line
		 * followed by a newline. A non-200 status or any exception yields an empty string. It
		 * blocks on the network, so it is called only from doInBackground.
		 */
		final String DownloadHtml(String addr) {
	        StringBuilder html = new StringBuilder();
	        try {
	            URL url = new URL(addr);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	            if( conn != null ){
	                conn.setConnectTimeout(10000);
	                        conn.setUseCaches(false);

	                        if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
	    					BufferedReader br= new BufferedReader(new InputStreamReader(conn.getInputStream()));
	                        for(;;){
	                                String line = br.readLine();
	                                if( line == null ) break;
	                                html.append(line + '\n');
	                        } br.close();
	                }
	                conn.disconnect();
	            }
	        } catch(Exception ex) {
	        	PPLog.w("Htmlparsing Error",ex.toString());
	}
	        return html.toString();
	    }
		
		private void loadCustomerCenterUrl() {
			// An external session id takes priority over login state: user_type becomes the
			// external platform code and user_name becomes the session id.
			boolean isExternalSSO = (mCore.getExternalSessionId() != null);
			
			String userType = isExternalSSO ? mCore.getExternalPlatformCode() : BRARENO;
			String userName;
	
			if(isExternalSSO)
			{
				userName = mCore.getExternalSessionId();
			}
			else if(isLogin) 
			{
				// For a logged-in member with an email, the email is the user name. user_type
				// switches to the KAKAO platform code when the reg path matches the string checked
				// here, ignoring case.
				Member mem = mCore.getLoginMember();
				if(!TextUtils.isEmpty(mem.getEmail())) {
					userName = mem.getEmail();
					if( "kakao".equalsIgnoreCase(mem.getRegPath())) {
						userType = PlatformCode.KAKAO.platformCode;
					} 
				} else {
					// Without an email the name is the member id plus an underscore and the reg
					// path, if any; member 12345 with reg path abc gives 12345_abc.
					userName = Long.toString(mem.getMemberId());
					if(!TextUtils.isEmpty(mem.getRegPath()))
					{
						userName = userName+"_"+mem.getRegPath();
					}
				}
			} else {
				userName = "";
			}
			PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
	
			String urlEncodedLocale = null;
			try {
				// Both values go into the query string, so they are URL-encoded as UTF-8 before
				// being concatenated.
				urlEncodedLocale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
				PPLog.w(urlEncodedLocale);
				userName = URLEncoder.encode(userName, "UTF-8");
			} catch (Exception e) {
	
				e.printStackTrace();
			}
			
			String param_for_send = "";
			// The two branches differ only by the nation_cd parameter. member_id is empty and
			// login_yn=N is appended when the user was not logged in at onCreate.
			if(nation_cd == null)
			{
				param_for_send = "app_id=" + mCore.getConfig().appId + "&member_id=" + (isLogin ? mCore.getMemerId() : "")
						+ "&user_type=" + userType + "&user_name=" + userName + "&store_cd=" + pg.name() + "&os_ver=" + android.os.Build.VERSION.RELEASE
						+ "&app_ver=" + Util.getAppVersion(this)
						+ "&locale=" + urlEncodedLocale + "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + android.os.Build.MODEL
						+ "&sdk_cd=ppg_neon"
						+ (isLogin ? "" : "&login_yn=N");
			}
			else
			{
				param_for_send = "app_id=" + mCore.getConfig().appId + "&member_id=" + (isLogin ? mCore.getMemerId() : "")
						+ "&user_type=" + userType + "&user_name=" + userName + "&store_cd=" + pg.name() + "&os_ver=" + android.os.Build.VERSION.RELEASE
						+ "&app_ver=" + Util.getAppVersion(this)
						+ "&locale=" + urlEncodedLocale + "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + android.os.Build.MODEL
						+ "&nation_cd=" + nation_cd
						+ "&sdk_cd=ppg_neon"
						+ (isLogin ? "" : "&login_yn=N");
			}
			
			String customerCenterUrl = null;
			
			// The base URL depends on the target server. QA, DEV and TQ use plain http hosts, and
			// DEV switches to host:port/matrix/www when its configured host is not the default
			// one. Any other server uses the https host.
			PPConfig.ApiServer apiServer = mCore.getConfig().targetServer;
			if(apiServer == PPConfig.ApiServer.QA) {
				customerCenterUrl = "http://qa.www.portal.example";
			} else if(apiServer == PPConfig.ApiServer.DEV) {
				RequestProcessor.ApiHost dev = RequestProcessor.ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
				if(dev.host.equals("dev.portal.example")) {
					customerCenterUrl = "http://dev.www.portal.example";
				} else {
					customerCenterUrl = "http://" + dev.host + ":" + dev.port + "/matrix/www";
				}
			} else if(apiServer == PPConfig.ApiServer.TQ) {
				customerCenterUrl = "http://tq.www.portal.example";
			} else {
				customerCenterUrl = "https://www.portal.example";
			}
			
			String firstparameter = customerCenterUrl;
			String secondparameter = param_for_send;
			PPLog.d("pplus" , "url :"+customerCenterUrl+"/mobile/help?"+param_for_send);
			// The same URL is requested twice: this task fetches it off the main thread only to
			// check the body, while the loadUrl below displays it. The two are not ordered, so an
			// error report can arrive after the page is already on screen.
			new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected String doInBackground(String... params) {
					String content = DownloadHtml(params[0]+"/mobile/help?"+params[1]);
					return content;
				}

				@Override
				protected void onPostExecute(String result) {
							PPLog.d("Html Parsing context result",result);
							String[] array = result.split("\n");
							// Any body without PPSDK_SUCCESS, including the empty string from a
							// failed download, is reported as ERROR_UNKNOWN.
							boolean bNormal = result.contains("PPSDK_SUCCESS");
							if(bNormal == false){
								PPLog.w("통신은 됬지만 고객센터에서 에러를 내려준경우");
								JSONManager.invokeViewError("ERROR_UNKNOWN");
							} else {
								PPLog.w("고객센터 정상노출중");
							}
					}
			}.execute(firstparameter,secondparameter);
				
			webView.loadUrl(customerCenterUrl+"/mobile/help?"+param_for_send);	
		}

		
		@Override
		public void finish() {
			// Every close path runs through here first, including the early finish in onCreate, a
			// close=true link and the import dialog.
			JSONManager.invokeOnViewClose(PP.PP_VIEW_KIND_CUSTOMER_CENTER);
			super.finish();
		}
		
}
