/*
 * Login screen activity that reads the PREV_ACTIVITY extra to tell whether it was entered from the
 * welcome or merge screen, sets up the email and password fields, and sends the typed credentials
 * through PPCore login. A success closes the screen and hands control to
 * UIHelper.loginMemberAuthFlow. An ApiFailException is routed by result code to the captcha
 * screen, a URL, the member merge confirmation screen, a confirm dialog or a plain alert. The when
 * value is passed on as PREV_ACTIVITY to each screen opened next, so those screens still know the
 * entry point. setWidget must run before setListener, because the listeners attach to views that
 * setWidget looks up.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;
import java.util.Map;

public class PPLogin extends PPWhiteBaseActivity {

    Button prevBtn, loginBtn;
    PPEditDropItem loginId;
    PPEditItem loginPw;
    TextView tvFindId, tvFindPw, tvSignUp;
    PPWhiteTitle titleView;
    /**
     * Entry point tag: "welcome" or "merge" when the caller sent one of those, otherwise forced to
     * "login". It is forwarded unchanged as PREV_ACTIVITY.
     */
    String when;
    /**
     * 엔트리 또는 병합 화면에서 왔는지 판별
     */
    private boolean prevWelcome = false;

    @Override
    protected void init() {
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login;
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

        // Returns before any view lookup when the instance check fails, so none of the widget
        // fields are assigned in that case.
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        when = getIntent().getStringExtra("PREV_ACTIVITY");
        // Any other PREV_ACTIVITY value, or none at all, is replaced by "login" and leaves
        // prevWelcome false. That means no back button is set up, and onBackPressed may raise the
        // cancel callback.
        if (when != null && (when.equals("welcome") || when.equals("merge"))) {
            prevWelcome = true;
        } else {
            when = "login";
        }
        PPLog.d("pplus_login", "PPLogin intent when:" + when + ", prevWelcome:" + prevWelcome);
        // Order matters: setListener uses loginBtn, loginId, loginPw and the text views assigned
        // by setWidget, and setLastLoginId needs loginId.
        setWidget();
        setListener();
        setLastLoginId();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Looks the field up again while loginId is still null so showDropDown has a view to act
        // on. The drop-down of saved IDs is opened on every focus change, whether focus is gained
        // or lost.
        if (loginId == null) {
            loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
        }
        loginId.showDropDown();
    }

    private void setWidget() {
        setTitle(getString(R.string.pp_pmang_login));
        // The title's left button is created only when arriving from welcome or merge; otherwise
        // prevBtn stays null and setListener skips it.
        if (prevWelcome) {
            titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
            prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
        }
        loginBtn = (Button) findViewById(R.id.pp_btn_login);
        loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
        loginId.getEdit()
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
        // The masking transformation is combined with the visible-password variation and no
        // suggestions. setTypeface comes after setInputType because setInputType can reset the
        // typeface.
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit()
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Any editor action on the password field, such as the keyboard's done key, runs the
            // same validation and login as a button tap. Returning false lets the default action
            // handling continue.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loginBtn.performClick();
                return false;
            }
        });

        tvFindId = (TextView) findViewById(R.id.pp_find_id);
        tvFindPw = (TextView) findViewById(R.id.pp_find_pw);
        tvSignUp = (TextView) findViewById(R.id.pp_signup);
    }

    private void setListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login request is sent only when both fields are non-empty; otherwise
                // checkEditTextField shows an alert and moves focus.
                if (checkEditTextField()) {
                    processLogin();
                }
            }
        });

        loginId.selectedNextFocus(loginPw);
        if (prevWelcome) {
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        tvFindId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address is a string resource plus from and lang query parameters; for a
                // device language value of en the suffix becomes ?from=ppsdk&lang=en. It is opened
                // through the history-aware helper.
                Context mContext = PPLogin.this.getApplicationContext();
                String url = mContext.getString(R.string.pp_find_id_url) + "?from=ppsdk&lang="
                        + PPDeviceUtil.getDeviceLanguage();
                UIHelper.openUrlUseHistory(PPLogin.this, url);
            }
        });
        tvFindPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context mContext = PPLogin.this.getApplicationContext();
                String url = mContext.getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang="
                        + PPDeviceUtil.getDeviceLanguage();
                UIHelper.openUrlUseHistory(PPLogin.this, url);
            }
        });
        tvSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this screen first, then starts signup with the stored login caller
                // activity as the Intent context and the same PREV_ACTIVITY value.
                finish();
                Activity activity = LoginControllerDataStore.getLoginCallerActivity();
                Intent i = new Intent(activity, PPSignup.class);
                i.putExtra("PREV_ACTIVITY", when);
                UIHelper.goNextHistory(PPLogin.this, PPSignup.class, i);
            }
        });
    }

    private void setLastLoginId() {
        // The arrow icon is shown and the adapter attached only for a non-empty history list; with
        // null or empty history the field stays a plain input.
        ArrayList<String> historyIDs = PPCore.getInstance().getLastLoginIds();
        if (historyIDs != null && historyIDs.size() > 0) {
            PPLog.d("pplus_login", "PPLogin historyIDs : " + historyIDs.toString());
            loginId.getIconArrow().setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.pp_dropdown_list, historyIDs);
            loginId.getAutoCompleteTextView().setAdapter(adapter);
        }
    }

    protected void processLogin() {

        // 로그인 및 회원정보 얻어오기
        if (!isLoading()) {
            // isLoading blocks a second request while one is running, and the value returned by
            // PPCore login is passed to showLoading. The ID and password are read from the fields
            // at the moment of the tap.
            showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {

                @Override
                public void onSuccess(Member result) {
                    // stopLoading runs before finish, so the loading state is cleared before the
                    // screen closes and the member authorization flow starts.
                    stopLoading();
                    finish();

                    PPLog.d("pplus_login", "login onSuccess... next flow - RequirePolicyFlow");
                    UIHelper.loginMemberAuthFlow();
                }

                @Override
                public void onError(Throwable reason) {
                    stopLoading();
                    if (reason instanceof ApiFailException) {
                        ApiFailException e = (ApiFailException) reason;

                        // 캡차 요청 플로우
                        if (e.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
                            // Too many wrong passwords: this screen closes and the captcha screen
                            // opens with the typed email, which it uses to build its captcha image
                            // URL.
                            finish();
                            Activity activity = LoginControllerDataStore.getLoginCallerActivity();
                            Intent i = new Intent(activity, PPLoginCaptcha.class);
                            i.putExtra("BUNDLE_KEY_CAPTCHA_EMAIL", loginId.getEdit()
                                    .getText().toString());
                            i.putExtra("PREV_ACTIVITY", when);
                            UIHelper.goNextHistory(PPLogin.this, PPLoginCaptcha.class, i);
                        } else if (e.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                            // Restricted account: the error params carry a url, which is opened.
                            // With null params nothing happens and this screen stays open.
                            Map<String, Object> params = e.getErrorParams();
                            if (params != null) {
                                String url = (String) params.get("url");
                                UIHelper.openUrlUseHistory(PPLogin.this, url);
                            }
                        } else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                            // Merge required: the apps list from the error params is saved first.
                            // The merge confirmation screen then gets the entered email, the
                            // entered password under ETC, the nickname and PREV_ACTIVITY.
                            finish();
                            LoginControllerDataStore.saveMergedApps((String) e.errorParams.get("apps"));
                            Activity activity = LoginControllerDataStore.getLoginCallerActivity();
                            Intent i = new Intent(activity, PPMemberMergeConfirm.class);
                            i.putExtra("EMAIL", loginId.getEditVal());
                            i.putExtra("ETC", loginPw.getEditVal());
                            i.putExtra("MEMBER_NAME", e.errorParams.get("nickname").toString());
                            i.putExtra("PREV_ACTIVITY", when);
                            UIHelper.goNextHistory(PPLogin.this, PPMemberMergeConfirm.class, i);
                        } else if (e.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
                            PPLog.d("pplus_login", "sleep account");
                            // Dormant account: a confirm dialog shows the server's detail message
                            // and opens a fixed web page when confirmed. An exception thrown by
                            // show is swallowed, leaving the screen as it is.
                            Dialog diag = UIHelper.makeConfirmDiag(PPLogin.this, e.getErrorMessageDetail(), false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            UIHelper.openUrlUseHistory(PPLogin.this,
                                                    "https://m.portal.example/?view=user_login&hash=portalHome");
                                        }
                                    }, R.string.pp_confirm);
                            try {
                                diag.show();
                            } catch (Exception ignore) {
                            }
                        } else {
                            // Other API failures show the server's detail text; errors that are
                            // not ApiFailException go to showErrorDiaglog.
                            UIHelper.showAlertDialog(PPLogin.this, e.getErrorMessageDetail());
                        }
                    } else {
                        showErrorDiaglog(reason);
                    }
                }
            }, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion()));
        }
    }
    
    protected boolean checkEditTextField() {
        if (loginId.getEdit().length() == 0 || loginPw.getEdit().length() == 0) {
            // Reached only when at least one field is empty. With the ID typed and the password
            // empty, the code is 922 and focus moves to the password. With the password typed and
            // the ID empty, it is 923. With both empty, it is 924 and focus moves to the ID.
            int code = 0;
            if (loginId.getEdit().length() != 0) {
                code = 922;
                loginPw.requestFocus();
            } else if (loginPw.getEdit().length() != 0) {
                code = 923;
                loginId.requestFocus();
            } else {
                code = 924;
                loginId.requestFocus();
            }
            UIHelper.showAlertDialog(this, code);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    	// Finishes and steps back in the UI history. When not entered from welcome or merge, and
    	// the launching intent carries must_login_user_cancel_callback equal to "true", the
    	// login-cancel callback is invoked afterwards.
    	finish(); 
    	UIHelper.goBackHistory(PPLogin.this);
    	
    	if (!prevWelcome) {
    		if (getIntent() != null) {
		        String cancel_cb = getIntent().getStringExtra("must_login_user_cancel_callback");
		        PPLog.d("pplus_login", "cancel_callback : " + cancel_cb);
		        if (cancel_cb != null && cancel_cb.equals("true")) {
		        	JSONManager.invokeOnLoginFailByCancel();
		        }
    		}
    	}
    }
}
