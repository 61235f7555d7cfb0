/*
 * Captcha login screen opened after too many wrong passwords. It takes the email from the
 * BUNDLE_KEY_CAPTCHA_EMAIL extra, builds a captcha image URL on the configured API host for that
 * email, and loads the image into an ImageView. Login sends the email, password and typed captcha
 * text through PPCore captchaLogin; a success closes the screen and starts
 * UIHelper.loginMemberAuthFlow. Failures go to the merge confirmation screen, reopen PPLogin along
 * with a URL for restricted accounts, or show an alert and reload the captcha image. PREV_ACTIVITY
 * is kept in when and passed to the screens opened next.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPLoginCaptcha extends PPWhiteBaseActivity {

    String captchaEmail;
    String captchaImgUrl;
    Button prevBtn, loginBtn, retryBtn;
    ImageView ivCaptcha;
    TextView guideCaptcha;
    PPEditItem loginId, loginPw, captchaString;
    String when;

    @Override
    protected void init() {
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login_captcha;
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
    	// Passing 0,0 turns off the enter transition animation for this screen.
    	overridePendingTransition(0,0);
    	
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        // The screen closes at once unless the static PPImpl.loginAPICalled flag is true.
        if (!PPImpl.loginAPICalled) {
        	finish();
            return;
        }
        
        // captchaEmail must be read before setWidget, which builds the captcha URL from it.
        if (getIntent() != null) {
            captchaEmail = getIntent().getStringExtra("BUNDLE_KEY_CAPTCHA_EMAIL");
        }
        
        when = getIntent().getStringExtra("PREV_ACTIVITY");
        setWidget();
        setListener();
    }

    private void setWidget() {
        setTitle(getString(R.string.pp_captchar_title));
        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        // Unlike PPLogin, the back button is created on every entry here, so prevBtn is always
        // assigned before setListener uses it.
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
        guideCaptcha = (TextView) findViewById(R.id.pp_login_captcha_guide);
        guideCaptcha.setText(Html.fromHtml(getString(R.string.pp_login_guide_captcha)));

        loginBtn = (Button) findViewById(R.id.pp_btn_login);
        retryBtn = (Button) findViewById(R.id.pp_btn_captcha_refresh);
        loginId = (PPEditItem) findViewById(R.id.pp_login_email);
        loginId.getEdit()
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit()
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loginBtn.performClick();
				return false;
			}
        });

        
        captchaString = (PPEditItem) findViewById(R.id.pp_captcha_string);
        ivCaptcha = (ImageView) findViewById(R.id.pp_image_captchar);
        RequestProcessor.ApiHost captchaHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        captchaImgUrl = "http://"
                + captchaHost.host + ":" + captchaHost.port
                + "/accounts/captcha?email=" + (captchaEmail == null ? "" : Uri.encode(captchaEmail));
        // The first image is requested as soon as the URL is built, so setWidget must run after
        // captchaEmail is known.
        updateCaptcharImage();
    }

    private void setListener() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh requests the same URL again and replaces the image once it loads.
                updateCaptcharImage();
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    final void updateCaptcharImage() {
        // Loads asynchronously through ImageGetter. On success the bitmap replaces the shown
        // image; on failure the reason is logged and passed to the adapter's default handling, and
        // this handler leaves the ImageView as it was.
        ImageGetter.getImage(new ImageCallbackAdapter() {
            @Override
            public void onLoad(Bitmap image) {
                ivCaptcha.setImageBitmap(image);
            }

            @Override
            public void onError(Throwable reason) {
                PPLog.d("pplus_login", "update_captcha_img_error : " + reason);
                super.onError(reason);
            }
        }, captchaImgUrl, false);
    }

    final void login() {
    	// All three fields must be non-empty. Otherwise the first empty one, checked in the order
    	// captcha, ID, password, picks the alert code and gets focus. For example, captcha and
    	// password filled with the ID empty gives 923.
    	if (captchaString.getEdit().length() != 0 && loginId.getEdit().length() != 0 && loginPw.getEdit().length() != 0) {
        	processLogin();
        } else {
        	int code = 0;
        	if (captchaString.getEdit().length() == 0) {
                code = 932;
                captchaString.requestFocus();
            } else if (loginId.getEdit().length() == 0) { 
                code = 923;
                loginId.requestFocus();
            } else if (loginPw.getEdit().length() == 0) {
                code = 922;
                loginPw.requestFocus();
            } 
            UIHelper.showAlertDialog(this, code);
        }
    }

    public void processLogin() {
    	
        // 로그인 및 회원정보 얻어오기
        if (!isLoading()) {
            // Guarded by isLoading as in PPLogin. The captcha text is read straight from the
            // edit's text, while ID and password go through getEditVal.
            showLoading(PPCore.getInstance().captchaLogin(
                    new ApiCallbackAdapter<Member>() {
                @Override
                public void onSuccess(Member result) {
                	stopLoading();
                	finish();
                	
                    UIHelper.loginMemberAuthFlow();
                }

                @Override
                public void onError(Throwable reason) {
                    stopLoading();
                    if (reason instanceof ApiFailException) {
                        ApiFailException e = (ApiFailException) reason;
                        // Merge required: the same hand-off as in PPLogin, with
                        // BUNDLE_KEY_FROM_CAPTCHA also set to true for the merge screen.
                        if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                            finish();
                            LoginControllerDataStore.saveMergedApps((String) e.errorParams.get("apps"));
                            Activity activity = LoginControllerDataStore.getLoginCallerActivity();
                            Intent i = new Intent(activity, PPMemberMergeConfirm.class);
                            i.putExtra("EMAIL", loginId.getEditVal());
                            i.putExtra("ETC", loginPw.getEditVal());
                            i.putExtra("MEMBER_NAME", e.errorParams.get("nickname").toString());
                            i.putExtra("BUNDLE_KEY_FROM_CAPTCHA", true);
                            i.putExtra("PREV_ACTIVITY", when);
                            UIHelper.goNextHistory(PPLoginCaptcha.this, PPMemberMergeConfirm.class, i);
                        } else if (e.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                            // Restricted account with params: this screen closes and PPLogin is
                            // started again from the core context with NEW_TASK. The extras
                            // show_auto_login_btn, auto_login_error_str and
                            // must_login_user_cancel_callback are copied when present, then the
                            // url from the params is opened. Without params nothing happens.
                            Map<String, Object> params = e.getErrorParams();
                            if (params != null) {
                                finish();
                                Activity activity = LoginControllerDataStore.getLoginCallerActivity();
                                Intent i = new Intent(activity, PPLogin.class);
                                
                                if (getIntent() != null) {
                                    if (getIntent().getStringExtra("show_auto_login_btn") != null) {
                                        i.putExtra("show_auto_login_btn",
                                                getIntent().getStringExtra("show_auto_login_btn"));
                                    }
                                    
                                    if (getIntent().getStringExtra("auto_login_error_str") != null) {
                                        i.putExtra("auto_login_error_str",
                                                getIntent().getStringExtra("auto_login_error_str"));
                                    }
                                    
                                    if (getIntent().getStringExtra("must_login_user_cancel_callback") != null) {
                                        i.putExtra("must_login_user_cancel_callback",
                                                getIntent().getStringExtra("must_login_user_cancel_callback"));
                                    }
                                }
                                
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PPCore.getInstance().getCtx().startActivity(i);
                                String url = (String) params.get("url");
                                UIHelper.openUrl(PPLoginCaptcha.this, url);
                            }
                        } else {
                            // After the alert the captcha image is reloaded from the same URL, so
                            // the user can enter the characters again.
                            UIHelper.showAlertDialog(PPLoginCaptcha.this, e.getErrorMessageDetail());
                            updateCaptcharImage();
                        }
                    } else {
                        showErrorDiaglog(reason);
                        updateCaptcharImage();
                    }
                }
            }, loginId.getEditVal(), loginPw.getEditVal(), captchaString.getEdit().getText()
                    .toString(), UIHelper.getSDKVersion()));
        }
    }

    @Override
    public void onBackPressed() {
    	// Only closes and steps back in history; unlike PPLogin, no cancel callback is raised
    	// here.
    	finish(); 
    	UIHelper.goBackHistory(PPLoginCaptcha.this);
    }
}
