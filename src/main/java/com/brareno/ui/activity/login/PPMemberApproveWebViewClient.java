/*
 * Steers the verification flow by the URLs the page navigates to. The external verification site
 * opens outside the app, two custom links show terms, and other URLs longer than 21 characters are
 * parsed for close and result parameters. Those parameters decide how the activity ends and which
 * callback, result or next screen follows. It also tracks the current page, fills in the phone
 * number on step3, shows the error view on load errors and queues SSL errors behind a single
 * popup.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

class PPMemberApproveWebViewClient extends WebViewClient {
	final PPMemberApprove activity;
	PPMemberApproveWebViewClient(PPMemberApprove approve) {
		activity = approve;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		PPLog.d("pplus_approve", "[shouldOverrideUrlLoading] : " + url);

		// Handed to UIHelper.openUrl instead of loading inside this WebView.
		if (url.startsWith("https://www.kmcert.com/kmcis/")) {
			UIHelper.openUrl(activity, url);
			return true;
		}

		if (url.equals("brareno://closeview?link=eula1")) {
			EulaLinkItem item = new EulaLinkItem(
					R.string.pp_eula, R.string.pp_eula_url);
			UIHelper.showEula(activity, item);
			return true;
		}
		
		if (url.equals("brareno://closeview?link=eula2")) {
			EulaLinkItem item = new EulaLinkItem(
					R.string.pp_eula_privacy_non_summary, R.string.pp_eula_privacy_non_summary_url);
			UIHelper.showEula(activity, item);
			return true;
		}
		
		// Shorter URLs, and parsed URLs without a close key, fall through to the default loading.
		if (url.length() > 21) {
			Map<String, String> map = activity.parsingURLParams(url);

			if (map.containsKey("close")) {
				boolean close = false;
				// Only the exact value "true" counts; any other value stops the load without
				// closing, and in custom mode reports the error parameter.
				close = map.get("close").equals("true") ? true : false;

				if (close) {
					PPLog.d("pplus_approve", "close is true");
				} else {
					if(activity.isIndependent) {
						PPLog.d("pplus_approve", "MemberApprove fail - close false");
						JSONManager.invokeonMemberApprovedFail(map.get("error"));
					}
					PPLog.d("pplus_approve", "close is false - No Action");
					return true;
				}

				if (map.containsKey("result")
						&& map.get("result").equals("OK")) {

					if (map.containsKey("certinfo")
							&& map.get("certinfo").isEmpty() == false) {
						PPLog.d("pplus_approve",
								"MemberApprove certinfo :"
										+ map.get("certinfo"));

						// URLEncoder 처리를 해줘야 한다.
						String certInfo;
						try {
							// Re-encoded because parsingURLParams decoded it; the stored value is
							// sent as crypt_cert by the next onCreate.
							certInfo = URLEncoder.encode(
									map.get("certinfo"), "UTF-8");

							PPLog.d("pplus_approve",
									"MemberApprove set certinfo : "
											+ certInfo);

							Utility.setMemberApproveCertInfo(certInfo);
						} catch (UnsupportedEncodingException e) {
							PPLog.e("pplus_approve",
									"MemberApprove certinfo encode fail: "
											+ e.getMessage());
						}
					}

					if (activity.isCertificate) {
						PPLog.d("pplus_approve", "MemberApprove isCertificate:"
								+ activity.isCertificate);

						// 로그인 결과의 인증 관련 값을 갱신한다.
						String loginResultJson = PPCore.getInstance().getJsonLoginResult();
						// Literal text replacements flip the auth flags only when the cached JSON
						// matches exactly, for example "req_yn":"Y" with no spaces.
						if (loginResultJson != null && loginResultJson.length() > 0) {
							// 문자열 치환
							loginResultJson = loginResultJson.replace("\"req_yn\":\"Y\"", "\"req_yn\":\"N\"");
							loginResultJson = loginResultJson.replace("\"ci_yn\":\"N\"", "\"ci_yn\":\"Y\"");
							loginResultJson = loginResultJson.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"");
							loginResultJson = loginResultJson.replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
							PPCore.getInstance().updataJsonLoginResult(loginResultJson);
						}
						
						PersonCert personCert = PPCore.getInstance().getPersonCert(); 
						if (personCert != null) {
							personCert.setRegYn(YN.N);
							PPCore.getInstance().setPersonCert(personCert);
						}
						
						activity.finish();
						((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();

					} else {
						if (activity.isPurchase) {
							PPLog.d("pplus_approve", "MemberApprove isPurchase:"
									+ activity.isPurchase);

							// Purchase success finishes without setting any result.
							activity.finish();
						} else if (activity.isCheckAuth) {
							PPLog.d("pplus_approve", "MemberApprove isCheckAuth:"
									+ activity.isCheckAuth);

							Intent intent = new Intent();
							intent.putExtra("member_approve_result", true);

							if (map.containsKey("userid")) {
								PPLog.d("pplus_approve", "receive user id : " + map.get("userid"));
								intent.putExtra("selected_login_id", map.get("userid"));
							}
							
							// Returns the shared code 1123899 with member_approve_result true and,
							// when present, the user id to select.
							activity.setResult(1123899, intent);

							activity.finish();
						} else if (activity.isIndependent) {// 독립형 화면
							// 독립형 성인인증 화면(UI 내에서 1회 성공시 콜백 후 close)
							PPLog.d("pplus_approve", "MemberApprove success isIndependent:"
									+ activity.isIndependent);
							
							JSONManager.invokeonMemberApproved(true);
							
							activity.finish();
						} else {
							// The default reg mode updates only the adult-auth flags before
							// reporting login success.
							String loginResultJson = PPCore.getInstance().getJsonLoginResult();
							if (loginResultJson != null && loginResultJson.length() > 0) {
								// 문자열 치환
								loginResultJson = loginResultJson.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"");
								loginResultJson = loginResultJson.replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
								PPCore.getInstance().updataJsonLoginResult(loginResultJson);
							}
							
							activity.finish();
							
							((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
						}
					}
				} else {
					if (map.containsKey("result")
							&& map.get("result").equals("ERR")) {
						if (map.containsKey("error")
								&& map.get("error")
										.equals("exceeded")) {
							if (map.containsKey("pmangIDs")) {
								String pmangIDs = map.get("pmangIDs");
								// Example: "[a, b]" becomes "a,b" and is split into [a, b].
								// Without this parameter nothing is started and the activity stays
								// open.
								String pmapIDsArray = pmangIDs
										.replace("[", "")
										.replace("]", "")
										.replace(", ", ",");

								ArrayList<String> pmangIDsList = new ArrayList<String>();

								Collections.addAll(pmangIDsList,
										pmapIDsArray.split(","));

								String token = map.get("token");

								PPLog.d("pplus_approve",
										"MemberApprove exceeded:"
												+ pmangIDs);
								
								Intent intent = new Intent(
										activity,
										PPMemberApproveExceeded.class);
								AuthInfo auth = new AuthInfo();
								auth.setPmangidList(pmangIDsList);
								auth.setToken(token);
								auth.setPmangidLimit(true);
								intent.putExtra("merge_auth_info",
										auth);
								activity.startActivity(intent);

								activity.finish();
							}
						} else {
							if (activity.isPurchase) {
								activity.setResult(1123899);
								activity.finish();
							} else if (activity.isIndependent) {
								PPLog.d("pplus_approve", "MemberApprove fail isIndependent:"+ activity.isIndependent);
								JSONManager.invokeonMemberApprovedFail(map.get("error"));

								activity.finish();
							} else {
								// In cert mode an ERR result still reports login success; the
								// other modes report the error value.
								if (activity.isCertificate) {
									((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
								} else {
									PPLog.d("pplus_approve", "MemberApprove fail:" + map.get("error"));
									JSONManager.invokeonMemberApprovedFail(map.get("error"));
								}

								activity.finish();
							}
						}
					} else {
						// The result is missing or is neither OK nor ERR.
						if(activity.isIndependent) {
							PPLog.d("pplus_approve", "MemberApprove fail ");
							JSONManager.invokeonMemberApprovedFail(map.get("error"));
						}
						activity.finish();
					}
				}

				// Every URL that carries a close key is consumed here and never loads in the
				// WebView.
				return true;
			}
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		PPLog.d("pplus_approve", "[onPageStarted] : " + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		PPLog.d("pplus_approve", "[onPageFinished] : " + url);
		super.onPageFinished(view, url);

		activity.togglePrevBtnView();

		activity.currentUrl = url;

		if (url.contains("kmc/2/adult_auth_step3")) {
			// phoneNumber must be non-null here; an empty number skips calling the page's
			// setPhoneNumber function.
			if (activity.phoneNumber.length() != 0) {
				String param = "javascript:setPhoneNumber('"
						+ activity.phoneNumber + "')";
				activity.mWebView.loadUrl(param);
			}
		}

		if (activity.isFirstLoading) {
			activity.removeDialog(914);
			activity.isFirstLoading = false;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		PPLog.d("pplus_approve", "[onReceivedError] : "
				+ String.format(
						"errorCode:%d,  description:%s, failingUrl:%s",
						errorCode, description, failingUrl));
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Any load error swaps in the failure layout, whose retry button reposts the original
		// request.
		activity.webViewChangeError();
	}

	@Override
	public void onReceivedSslError(WebView view,
			final SslErrorHandler handler, final SslError error) {
		PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError()
				+ ", description:" + "onReceivedSslError");

		// Only the first error clears the view and shows the popup; later errors are only queued,
		// and the listener resolves them all together.
		if (activity.sslErrorHandlerList.isEmpty()) {
			activity.sslErrorHandlerList.add(handler);

			Utility.clearWebView(view);

			Utility.showSSLErrorPopup(activity,
					error, new PPMemberApproveSslErrorListener(this));
		} else {
			activity.sslErrorHandlerList.add(handler);
		}
	}
}
