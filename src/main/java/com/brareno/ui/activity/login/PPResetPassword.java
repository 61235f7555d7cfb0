/*
 * Lets a user pick a new password for a login id passed in the intent, together with a temporary
 * approval token. The first password field is checked as the user types and toggles a warning
 * layout. On confirm, emptiness, format and matching are checked before the reset request is sent.
 * A true reset result logs in with the new password. Login success finishes the screen and
 * continues the member auth flow, while an account-merge error opens the merge confirmation screen
 * with the id, the new password and the nickname.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

public class PPResetPassword extends PPWhiteBaseActivity {
    PPEditItem pass;
    PPEditItem passConfirm;
    TextView passWarn;
    LinearLayout warnLayout;
    TextView guide;
    Button prevBtn;
    Button confirmBtn;
    /**
     * Holds the PPWhiteTitle found in setWidget; it is used to get the left back button.
     */
    PPWhiteTitle titleView;
    String loginId;
    String loginIdList;
    /**
     * Set only after all checks pass; the reset request, the login and the merge screen all reuse
     * it.
     */
    String newPassword;
    String passToken;
    /**
     * Name of the previous screen, forwarded to the merge confirmation screen.
     */
    String when;

    @Override
    protected int getContentId() {
        return R.layout.pp_white_reset_password;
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
        PPLog.d("pplus_login", "onCreate ");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginId = extras.getString("selected_login_id");
            passToken = extras.getString("member_approve_temp_token");
            PPLog.d("pplus_login", "resetPassword : " + loginId);
        }

        when = getIntent().getStringExtra("PREV_ACTIVITY");

        // Without a login id the screen goes back at once, and the return skips setWidget, so no
        // views are looked up.
        if (loginId == null || loginId.length() <= 0) {
            onBackPressed();
            return;
        }

        setWidget();
        setListener();

    }

    @Override
    protected void init() {
    }

    private void setWidget() {
        setTitle(Utility.getResourceSafely(getResources(), R.string.pp_reset_passwd));
        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        // The title's left button, labelled with the prev string, acts as the back button.
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

        pass = (PPEditItem) findViewById(R.id.pp_reset_password);
        // Characters are masked by PasswordTransformationMethod, while the visible-password
        // variation with no suggestions keeps the keyboard from suggesting or learning the text.
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        passConfirm = (PPEditItem) findViewById(R.id.pp_reset_password_confirm);
        passConfirm.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        passConfirm.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passConfirm.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        guide = (TextView) findViewById(R.id.pp_reset_password_guide1);
        // The guide text shows the login id with a space on each side.
        guide.setText(" " + loginId + " ");

        passWarn = (TextView) findViewById(R.id.pp_reset_password_warn);
        warnLayout = (LinearLayout) findViewById(R.id.pp_reset_password_warn_layout);

        confirmBtn = (Button) findViewById(R.id.pp_btn_confirm);

        // Only the text view is made visible here; whether the warning shows depends on
        // warnLayout, which the text listener and checkValidity toggle.
        passWarn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        PasswordListener listener = new PasswordListener(warnLayout,
                passWarn, confirmBtn);
        // Only the first field gets the listener; the confirm field is compared only when confirm
        // is clicked.
        pass.getEdit().addTextChangedListener(listener);
        pass.getEdit().setOnEditorActionListener(listener);

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmBtn.setOnClickListener(new ConfirmBtnListener());
    }

    @Override
    public void onBackPressed() {
        // finish runs before goBackHistory; it is also the exit path when no login id is given.
        finish();
        UIHelper.goBackHistory(PPResetPassword.this);
    }

    /**
     * Static and handed its views, so it holds no reference to the activity; it shows the password
     * warning live and turns IME done into a confirm click.
     */
    static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
        LinearLayout layout;
        TextView passWarn;
        Button apprvBtn;

        public PasswordListener(LinearLayout layout, TextView passWarn, Button apprvBtn) {
            this.layout = layout;
            this.passWarn = passWarn;
            this.apprvBtn = apprvBtn;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Hides the warning layout as soon as the text has a valid password format and shows the
         * format message otherwise; checkValidity later reads this visibility.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, str)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                passWarn.setText(R.string.pp_pmang_signup_pass_wrong);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the IME done action or an Enter key event clicks confirm; returning false
            // still lets the default editor handling run.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (null != event
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                apprvBtn.performClick();
            }
            return false;
        }
    }

    private final class ConfirmBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isLoading())
                return;

            // Called before the empty check so the warning is updated even when the empty-field
            // alert returns early.
            boolean validPassword = checkValidity(
                    MemberAttribute.PASSWORD,
                    pass.getEditVal(), warnLayout, passWarn,
                    R.string.pp_pmang_signup_pass_wrong);

            // If either field is empty, alert 922 is shown and focus goes to the first empty
            // field, the password before the confirmation.
            if ((pass.getEditVal().length() == 0)
                    || (passConfirm.getEditVal().length() == 0)) {
                UIHelper.showAlertDialog(PPResetPassword.this, 922);
                if (pass.getEditVal().length() == 0) {
                    pass.requestFocus();
                } else if (passConfirm.getEditVal().length() == 0) {
                    passConfirm.requestFocus();
                }
                return;
            }

            if (!validPassword) {
                return;
            }

            // The fields must match exactly; otherwise alert 933 is shown and focus moves to the
            // confirmation field.
            if (!pass.getEditVal().equals(passConfirm.getEditVal())) {
                UIHelper.showAlertDialog(PPResetPassword.this, 933);
                passConfirm.requestFocus();
                return;
            }

            // Disabled to block a second submit; only a reset error or a false reset result
            // enables it again.
            confirmBtn.setEnabled(false);

            newPassword = pass.getEditVal();
            processResetPasswd(passToken);

        }
    }

    /**
     * Fails when the format is invalid or when the warning layout is already visible from the text
     * listener. The message is set only if the layout was hidden, so an existing warning is kept.
     * For example, with the warning already shown, a valid string still returns false.
     */
    private boolean checkValidity(MemberAttribute attr, String str,
                                  LinearLayout layout, TextView warnText, int errMsgResIdForApi) {

        boolean validOK = true;
        if (MemberValidator.isValidMemberAttrFormat(attr, str) == false || (layout.getVisibility() == View.VISIBLE)) {
            if (layout.getVisibility() != View.VISIBLE) {
                warnText.setText(errMsgResIdForApi);
            }
            if (attr == MemberAttribute.PASSWORD) {
                layout.setVisibility(View.VISIBLE);
            }
            validOK = false;
        }

        return validOK;
    }


    private void processResetPasswd(String token) {
        if (isLoading())
            return;

        ApiCallback<Boolean> callback = new ApiCallback<Boolean>() {
            // Enables confirm again; API failures show the server's detail message and any other
            // error goes to the generic error dialog.
            @Override
            public void onError(Throwable throwable) {
                confirmBtn.setEnabled(true);
                if (throwable instanceof ApiFailException) {
                    ApiFailException e = (ApiFailException) throwable;
                    UIHelper.showAlertDialog(PPResetPassword.this, e.getErrorMessageDetail());
                } else {
                    showErrorDiaglog(throwable);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                PPLog.d("pplus_login", "resetPassword onSuccess : " + result.toString());
                // A true result goes straight to login with the new password; false shows the
                // generic failure message and enables confirm again.
                if (result) {
                    processLogin();
                } else {
                    UIHelper.showAlertDialog(PPResetPassword.this, getString(R.string.pp_err_message_fail));
                    confirmBtn.setEnabled(true);
                }
            }

            @Override
            public void onPrepare() {
            }

            /**
             * @see com.brareno.core.ApiCallback#onAlreadyRunning()
             */
            @Override
            public void onAlreadyRunning() {
            }
        };

        // Sends the approval token, the login id and the new password together.
        PPCore.getInstance().resetConfirmPassword(callback, token, loginId, newPassword);
    }

    protected void processLogin() {

        PPLog.d("pplus_login", "processLogin : " + loginId);
        if (isLoading())
            return;

        // Extends the adapter, so only onError and onSuccess are overridden.
        final ApiCallback<Member> callback = new ApiCallbackAdapter<Member>() {

            /**
             * @see com.brareno.core.ApiCallbackAdapter#onError(java.lang.Throwable)
             */
            @Override
            public void onError(Throwable throwable) {
                stopLoading();

                PPLog.d("pplus_login", "login onError");
                if (throwable instanceof ApiFailException) {
                    ApiFailException e = (ApiFailException) throwable;
                    // A merge-required error finishes this screen, saves the apps list from the
                    // error parameters and opens the merge screen. The intent is built on the
                    // login caller activity and carries the id, the new password, the nickname and
                    // the previous screen.
                    if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        finish();
                        LoginControllerDataStore.saveMergedApps((String)(e.errorParams.get("apps")));
                        Activity loginCallerActivity = LoginControllerDataStore.getLoginCallerActivity();
                        Intent intent = new Intent(loginCallerActivity, PPMemberMergeConfirm.class);
                        intent.putExtra("EMAIL", loginId);
                        intent.putExtra("ETC", newPassword);
                        intent.putExtra("MEMBER_NAME", e.errorParams.get("nickname").toString());
                        intent.putExtra("PREV_ACTIVITY", when);
                        UIHelper.goNextHistory(PPResetPassword.this, PPMemberMergeConfirm.class, intent);
                    } else {
                        UIHelper.showAlertDialog(PPResetPassword.this, e.getErrorMessageDetail());
                    }
                } else {
                    showErrorDiaglog(throwable);
                }
            }

            /**
             * @see com.brareno.core.ApiCallbackAdapter#onSuccess(java.lang.Object)
             */
            @Override
            public void onSuccess(Member result) {
                // Stops loading and finishes before the member auth flow runs, so this screen is
                // gone when the next step starts.
                stopLoading();
                finish();
                PPLog.d("pplus_login", "login onSuccess, next flow - RequirePolicyFlow");
                UIHelper.loginMemberAuthFlow();
            }
        };


        // showLoading wraps the value login returns, so the isLoading checks block a second login
        // or reset while this one is pending.
        showLoading(PPCore.getInstance().login(false, callback, loginId, newPassword, UIHelper.getSDKVersion()));
    }

}
