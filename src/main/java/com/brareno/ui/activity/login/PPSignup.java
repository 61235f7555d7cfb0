/*
 * Runs a sign-up screen that takes only an email and a password. Once the app info call returns,
 * it binds the widgets, an underlined EULA link and the listeners, and offers the device's email
 * accounts as dropdown suggestions. Email edits are format-checked as they are typed, and valid
 * ones go to a server duplicate check whose reply is dropped if the field has changed since.
 * Password edits are format-checked, and the keyboard's done action clicks the agree button. The
 * agree button re-validates both fields, requires the EULA checkbox, then registers through PPCore
 * and hands off to a merge-confirm screen or the member auth flow.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AppInfo;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;

/**
 * 이메일, 패스워드만으로 회원가입 하는 화면
 *
 */
public class PPSignup extends PPWhiteBaseActivity {

	/**
	 * Set from AppInfo.isGms() when app info succeeds; stays true when that call fails.
	 */
	boolean isGMS = true;
	PPEditDropItem email;
	PPEditItem pass;
	Button prevBtn, agreeBtn;
	TextView emailWarn, passWarn;
	LinearLayout emailWarnLayout, passWarnLayout;
	CheckBox checkEulaPmang;
	PPWhiteTitle titleView;
	/**
	 * PrevActivity
	 */
	private String when;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d("pplus_login","onCreate PPSignup");
		// If Utility.checkValidInstance(false) rejects the instance, the activity finishes here,
		// so no app info request or layout binding happens.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		// The caller's PREV_ACTIVITY extra, or null when it is absent; it is forwarded unchanged
		// to PPMemberMergeConfirm after register.
		when = this.getIntent().getStringExtra("PREV_ACTIVITY");
		
		// Widgets and listeners are bound once app info answers; on error the default isGMS is
		// kept. Until then every view field stays null.
		PPCore.getInstance().getAppInfo(new ApiCallbackAdapter<AppInfo>() {
			@Override
			public void onSuccess(AppInfo result) {
				isGMS = result.isGms();
				setLayout();
			}

			@Override
			public void onError(Throwable e) {
				setLayout();
			}
		});
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PPLog.d("pplus_login","onWindowFocusChanged");

		// This callback can arrive before the app info reply has run setLayout, so the email field
		// is looked up directly here.
		if (email == null) {
			PPLog.d("pplus_login","email is null??? ");
			email = (PPEditDropItem) findViewById(R.id.pp_signup_email);
		}
		// The account dropdown reopens whenever the window gains focus.
		if (hasFocus) {
			email.showDropDown();
		}
	}

	@Override
	protected void init() {
	}
	
	/**
	 * setWidget must run first because it assigns the view fields that setListener dereferences.
	 */
	final void setLayout() {
		setWidget();
		setEulaHyperLink(this);
		setListener();
	}

	private void setWidget() {
		setTitle(Utility.getResourceSafely(getResources(), R.string.pp_pmang_signup));
		
		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		// The title's left button acts as the back button; its click handler is attached in
		// setListener.
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

		email = (PPEditDropItem) findViewById(R.id.pp_signup_email);
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		pass = (PPEditItem) findViewById(R.id.pp_signup_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		// The transformation method masks the characters, while this input type selects the
		// visible-password keyboard variant with suggestions turned off.
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Applied after the input type is set, so this font is the one left on the field.
		pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

		emailWarn = (TextView) findViewById(R.id.pp_signup_email_warn);
		passWarn = (TextView) findViewById(R.id.pp_signup_pass_warn);

		agreeBtn = (Button) findViewById(R.id.pp_btn_agree);
		checkEulaPmang = (CheckBox) findViewById(R.id.pp_checkbox_pmang_eula);
		
		emailWarnLayout = (LinearLayout) findViewById(R.id.pp_signup_email_warn_layout);
		passWarnLayout = (LinearLayout) findViewById(R.id.pp_signup_pass_warn_layout);
		// Both warnings start hidden because checkValidity treats a visible warning layout as a
		// failed field.
		emailWarnLayout.setVisibility(View.GONE);
		passWarnLayout.setVisibility(View.GONE);
	}

	private void setEulaHyperLink(final Activity activity) {
		TextView hyperLink = (TextView) activity.findViewById(R.id.pp_eula_pmang);
		// The localized EULA title is wrapped in <u> tags and rendered through Html.fromHtml so it
		// shows underlined. Tapping it opens the EULA through UIHelper.showEula with the title and
		// URL resources.
		hyperLink.setText(Html.fromHtml(String.format("<u>%s</u>",Utility.getResourceSafely(activity.getResources(), R.string.pp_eula_pmang))));
		hyperLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showEula(activity, new EulaLinkItem(R.string.pp_eula_pmang, R.string.pp_eula_url));
			}
		});
	}

	private void setListener() {
		// 인증기로 자신의 아이디 이메일주소 출력
		ArrayList<String> account = Util.getLocalEmailAccounts(getApplicationContext());
		PPLog.d("pplus_login","account : " + account.toString());
		// The dropdown arrow and adapter are set only when at least one local email account
		// exists; with none, the field stays a plain text box.
		if (account.size() > 0) {
			email.getIconArrow().setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(PPSignup.this, R.layout.pp_dropdown_list, account);
			email.getAutoCompleteTextView().setAdapter(adapter);
		}

		// setFilters replaces any filters already on the email edit text with the single
		// NonSpaceInputFilter.
		email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
		email.getEdit().addTextChangedListener(
				new EmailTextWatcher(emailWarnLayout, emailWarn) {
					@Override
					public void afterTextChanged(Editable s) {
						super.afterTextChanged(s);
					}

					@Override
					public void checkDuplicate(String s, MemberAttribute mode) {
						// Routes the watcher's empty checkDuplicate hook to this activity's server
						// check, always passing EMAIL as the mode.
						PPSignup.this.checkDuplicate(s, MemberAttribute.EMAIL);
					}
				});

		// Passes the password item to the email item as its next focus target.
		email.selectedNextFocus(pass);

		// One PasswordListener serves as both the text watcher and the editor-action listener, and
		// it holds agreeBtn so the done action can submit.
		PasswordListener passListener = new PasswordListener(passWarnLayout, passWarn, agreeBtn);
		pass.getEdit().addTextChangedListener(passListener);
		pass.getEdit().setOnEditorActionListener(passListener);

		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard using the password item's window token before leaving the
				// screen.
				UIHelper.hideKeyboard(PPSignup.this, pass.getWindowToken());
				onBackPressed();
			}
		});

		agreeBtn.setOnClickListener(new AgreeBtnListener());
	}
	
	@Override
	protected int getContentId() {
		return R.layout.pp_white_signup;
	}
	
	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		UIHelper.goBackHistory(this);
	}
	
	final void checkDuplicate(final String s, final MemberAttribute mode) {
		PPCore.getInstance().checkDuplicate(new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {
			@Override
			public void onError(Throwable e) {
				if (!s.equals(email.getEdit().getText().toString())) {
					return;
				}
				if (e instanceof ApiFailException) {
					ApiFailException error = (ApiFailException) e;

					// A non-null localized message for the API error is shown under the email
					// field; when it is null, the layout is left as it was.
					String errStr = Utility.getLoginErrorString(PPSignup.this, error);
					if (errStr != null) {
						if (mode == MemberAttribute.EMAIL) {
							emailWarnLayout.setVisibility(View.VISIBLE);
							emailWarn.setText(errStr);
						}
					}
				} else if (e instanceof RequestFailException || e instanceof TimeoutException) {
					// network error
					emailWarnLayout.setVisibility(View.GONE);
				} else {
					// Any other failure shows the warning layout with whatever text it last held.
					emailWarnLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(MemberAttirbuteDupCheckResult result) {
				if (!s.equals(email.getEdit().getText().toString())) {
					return;
				}
				switch (mode) {
				case EMAIL:
					// Only AVAILABLE hides the warning; any other result leaves the layout
					// unchanged.
					if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
						emailWarnLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}, mode, s.toString());
	}

	/**
	 * Returns false when the format is invalid or when the given warning layout is already
	 * visible, for example from a duplicate-email reply. resourceId is written only when no
	 * warning is showing, so an existing server message is kept. Example: a well-formed email
	 * already flagged as taken returns false and keeps its duplicate text. The layout made visible
	 * is chosen by mode.
	 */
	private boolean checkValidity(MemberAttribute mode, String memberAttr, LinearLayout layout, TextView tv, int resourceId) {
		boolean ok = true;

		if (!MemberValidator.isValidMemberAttrFormat(mode, memberAttr) || layout.getVisibility() == View.VISIBLE) {
			if (layout.getVisibility() != View.VISIBLE) {
				tv.setText(resourceId);
			}
			if (mode == MemberAttribute.EMAIL) {
				emailWarnLayout.setVisibility(View.VISIBLE);
				ok = false;
			} else {
				if (mode == MemberAttribute.PASSWORD) {
					passWarnLayout.setVisibility(View.VISIBLE);
				}
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * Checks the email format after each edit. A valid value hides the warning and calls the
	 * checkDuplicate hook, which is empty here and is overridden by the activity. An invalid value
	 * shows the wrong-format message. Being static, the class reaches views only through its
	 * constructor arguments.
	 */
	static class EmailTextWatcher implements TextWatcher {

		LinearLayout emailWarnLayout;
		TextView emailWarn;

		public EmailTextWatcher(LinearLayout emailWarnLayout, TextView emailWarn) {
			this.emailWarnLayout = emailWarnLayout;
			this.emailWarn = emailWarn;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
				emailWarnLayout.setVisibility(View.GONE);
				checkDuplicate(s.toString(), MemberAttribute.EMAIL);
			} else {
				emailWarnLayout.setVisibility(View.VISIBLE);
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}
		}

		public void checkDuplicate(String s, MemberAttribute mode) {

		};

	};

	/**
	 * Shows or hides the password warning on each edit according to MemberValidator's PASSWORD
	 * rule, and submits from the keyboard.
	 */
	static class PasswordListener implements TextWatcher, OnEditorActionListener {

		LinearLayout passWarnLayout;
		TextView passWarn;
		Button apprvBtn;

		public PasswordListener(LinearLayout passWarnLayout, TextView passWarn, Button apprvBtn) {
			this.passWarnLayout = passWarnLayout;
			this.passWarn = passWarn;
			this.apprvBtn = apprvBtn;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String password = s.toString();

			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, password)) {
				passWarnLayout.setVisibility(View.GONE);
			} else {
				passWarnLayout.setVisibility(View.VISIBLE);
				passWarn.setText(R.string.pp_pmang_signup_pass_wrong);
			}
		}

		@Override
		public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
			// Either the IME done action or an Enter key event triggers agree. event can be null
			// for IME actions, hence the null check.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				apprvBtn.performClick();
			}
			// Returning false leaves the event unconsumed, so the editor's default handling still
			// runs.
			return false;
		}

	};

	private final class AgreeBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps are ignored while a request is loading, so a second register call is not
			// started.
			if (isLoading()) {
				return;
			}

			// Both fields are checked before combining the results, so each field gets its own
			// warning shown.
			boolean emailOk = checkValidity(MemberAttribute.EMAIL, email.getEditVal(), emailWarnLayout, emailWarn, R.string.pp_signup_email_wrong);
			boolean passOk = checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), passWarnLayout, passWarn, R.string.pp_pmang_signup_pass_wrong);
			if (emailOk && passOk) {
				if (!checkEulaPmang.isChecked()) {
					// Without the EULA checkbox ticked, an alert is shown and nothing is sent.
					UIHelper.showAlertDialog(PPSignup.this, 941);
					return;
				}
				// The button stays disabled until RegisterCallback re-enables it on error or
				// already-running; on success the activity finishes instead.
				agreeBtn.setEnabled(false);

				// Registers with an empty second argument, true as the fourth argument, and the
				// EULA agreement flags; showLoading receives register's return value.
				showLoading(PPCore.getInstance().register(new RegisterCallback(), email.getEditVal(), "",
						pass.getEditVal(), true, Utility.isAgreeMobileServiceEula(), checkEulaPmang.isChecked(), Utility.isAgreePrivacyEula()));
			} else {
				// Moves focus to the first empty field so the user can see what is missing.
				checkEditTextField();
			}
		}
	}

	/**
	 * @return 회원가입창에서 사용할 이메일과 비밀번호가 정상적인 값을 가지고 있지 않을 경우 포커스를 해당폼으로
	 *         이동시킨다.
	 */
	protected boolean checkEditTextField() {
		// Both fields non-empty returns true and moves no focus. Only email filled focuses the
		// password; only the password filled, or neither filled, focuses the email.
		if ((email.getEdit().length() != 0) && (pass.getEdit().length() != 0)) {
			return true;
		} else if (email.getEdit().length() != 0) {
			pass.requestFocus();
		} else if (pass.getEdit().length() != 0) {
			email.requestFocus();
		} else {
			email.requestFocus();
		}
		return false;
	}

	/**
	 * Every outcome first stops the loading indicator. The error and already-running paths
	 * re-enable agree so the user can retry.
	 */
	private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
		@Override
		public void onAlreadyRunning() {
			stopLoading();
			agreeBtn.setEnabled(true);
		}

		@Override
		public void onError(Throwable e) {
			stopLoading();
			agreeBtn.setEnabled(true);

			if (e instanceof ApiFailException) {
				ApiFailException error = (ApiFailException) e;

				// A merge-required reply finishes the activity, stores the server's apps
				// parameter, and starts PPMemberMergeConfirm. The intent carries the entered email
				// and password, the nickname from the error, and the original PREV_ACTIVITY.
				if (error.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
					PPSignup.this.finish();
					// 로그인 정보를  저장해둔다.
					LoginControllerDataStore.saveMergedApps((String) error.errorParams.get("apps"));
					
					// 리턴받을 액티비티 호출
					Activity startActivity = LoginControllerDataStore.getLoginCallerActivity();
					
					// The intent is built against the caller activity stored in
					// LoginControllerDataStore, since this activity has already been finished.
					Intent intent = new Intent(startActivity, PPMemberMergeConfirm.class);
					intent.putExtra("EMAIL", email.getEditVal());
					intent.putExtra("ETC", pass.getEditVal());
					intent.putExtra("MEMBER_NAME", error.errorParams.get("nickname").toString());
					intent.putExtra("PREV_ACTIVITY", when);

					UIHelper.goNextHistory(PPSignup.this, PPMemberMergeConfirm.class, intent);
					return;
				}

				// Shows a localized login message when one exists; otherwise the generic error
				// dialog is used.
				String errStr = Utility.getLoginErrorString(getApplicationContext(), error);
				if (errStr != null) {
					UIHelper.showAlertDialog(PPSignup.this, errStr);
				} else {
					showErrorDiaglog(e);
				}
			} else {
				showErrorDiaglog(e);
			}
		}

		@Override
		public void onSuccess(RegisterResult result) {
			stopLoading();
			// Marks the mobile privacy policy as agreed locally once the server accepts
			// registration.
			Utility.setAgreePolicyMobilePrivacy(true);
			PPSignup.this.finish();
			
			PPLog.d("pplus_login","member register success!!!, adult_auth:" + PPCore.getInstance().isRequireAdultAuth());

			// 리턴받을 액티비티 호출
			Activity startActivity = LoginControllerDataStore.getLoginCallerActivity();
			
			ArrayList<App> apps = result.getApps();
			// A non-null apps list is stored and leads to merge confirm with signupMergeOK set and
			// the email as the member name. Otherwise all policies and device usage are marked and
			// the member auth flow continues.
			if(apps != null){
				LoginControllerDataStore.saveMergedApps(apps);
			
				PPLog.d("pplus_login","result apps : " + apps.toString());

				PPLog.d("pplus_login","goto MemberMerge...");
				final Intent intent = new Intent(startActivity, PPMemberMergeConfirm.class);
				intent.putExtra("signupMergeOK",true);
				intent.putExtra("MEMBER_NAME", email.getEditVal());
				intent.putExtra("PREV_ACTIVITY", when);
				// Started from the caller activity because this one has already called finish.
				startActivity.startActivity(intent);
			}else{
				PPLog.d("pplus_login","set local properties - all policy agree & used device...");
				Utility.setAgreeAllPolicy(true);
				Utility.setDeviceUsed(true);
				UIHelper.loginMemberAuthFlow();
			}
		}
	}

}
