/*
 * Welcome screen with two entry points: a login/signup button, and a second button that either
 * logs in through the core directly or opens signup, depending on whether the core allows
 * anonymous signup. Both login paths store the returned session id and token on the UI instance
 * before they choose the next screen from the member's state. They end in the base activity's
 * success, convert or error handlers. Pressing back asks for confirmation and then ends the whole
 * process.
 */
package com.brareno.ui.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.PPAuthToken;
import com.brareno.core.model.PPMemberIdpType;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.PPSetting;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPWelcome extends PPWhiteBaseActivity {

	public static final String LOG_TAG = "pplus_temp";

	PPWhiteTitle titleView;

	Button loginBtn;
	Button anonyLoginBtn;

	/**
	 * Passed to each UIHelper login and signup call from this screen, as the value naming where
	 * the flow started.
	 */
	final String when = "welcome";

	boolean allowAnonymousSignup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// An invalid instance finishes here before the widgets are looked up, so no click
		// listeners are attached.
		if(!Utility.checkValidInstance(false)){
			this.finish();
			return;
		}
		// Read before setWidget, because the button labels and guide text depend on it.
		allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
		setWidget();
		setListener();
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_welcome_pmang_1));
		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login);

		// With anonymous signup off, the second button is relabelled as simple signup, which
		// matches its click handler: it then opens signup instead of logging in.
		if (!allowAnonymousSignup) {
			loginBtn.setText(R.string.pp_btn_login);
			anonyLoginBtn.setText(R.string.pp_btn_simple_signup);
			TextView tv = (TextView) findViewById(R.id.pp_login_welcome_text);
			if (tv != null) {
				tv.setText(R.string.pp_login_guide_welcome_no_anonymous);
			}
		}
	}

	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goLoginSignup(getBaseActivity(), when, new ApiCallbackAdapter<PPAuthToken>() {
					@Override
					public void onSuccess(PPAuthToken result) {
						PPSetting setting = Utility.getSetting();
						setting.refreshSetting();
						PPMemberIdpType idpType = setting.getLastType();
						// Session id and token are stored before branching, so every branch below
						// starts with them set.
						PPImpl.getInstanceIfValid().setSessionKey(result.getSessionId());
						PPImpl.getInstanceIfValid().setHermesToken(result.getPptToken());

						// Order of checks: anonymous member, then convertible member, then a last
						// login type other than brareno. Anything else completes as a regular
						// login.
						if(result.getMember().isAnonymous()) {
							UIHelper.goLoginSignup(getBaseActivity(), when);
						} else if (result.getMember().canConvert()) {
							// The counter is reset to 0 before the convert flow opens.
							Utility.setUpdateLoginLogCount(0);
							gotoConvert(result);
						} else if (idpType != PPMemberIdpType.brareno) {
							if (result.getMember().isMember()) {
								UIHelper.gotoLoginNotice(getBaseActivity());
							} else {
								// A non-member whose last login type is another identity provider
								// gets the member lookup with false, and this screen closes.
								UIHelper.getMember(getBaseActivity(), false);
								finish();
							}
						} else {
							if (!result.getMember().isAnonymous()) {
								setting.setAnonymous(true);
								setting.save();
							}
							onSuccessLoginSignup(result);
						}
					}

					@Override
					public void onError(Throwable e) {
						gotoError(e);
					}
				});
			}
		});

		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowAnonymousSignup) {
					PPCore.getInstance().login(new ApiCallbackAdapter<PPAuthToken>() {
						@Override
						public void onSuccess(final PPAuthToken result) {
							PPSetting setting = Utility.getSetting();
							setting.refreshSetting();
							// The anonymous flag is saved before the tokens are set and before any
							// next screen opens.
							if (result.getMember().isAnonymous()) {
								setting.setAnonymous(true);
								setting.save();
							}
							PPImpl.getInstanceIfValid().setSessionKey(result.getSessionId());
							PPImpl.getInstanceIfValid().setHermesToken(result.getPptToken());
							
							if(result.getMember().isAnonymous()) {
								// privacy settings are only requested when no signup data is present
								if(PPCore.getInstance().getSignupData() != null) {
								    getBaseActivity().onSuccessLoginSignup(result);
								} else {
								    PPCore.getInstance().setMemberPrivacySetting(new ApiCallbackAdapter<Void>() {
				                        @Override
				                        public void onSuccess(Void unused) {
				                            getBaseActivity().onSuccessLoginSignup(result);
				                        }
				
				                        @Override
				                        public void onError(Throwable e) {
				                            getBaseActivity().gotoError(e);
				                        }
				                    });
								}
							} else {
								// A non-anonymous member skips the privacy settings; the lookup
								// runs with true, unlike the login button's path, and this screen
								// closes.
								UIHelper.getMember(getBaseActivity(), true);
								finish();
							}
						}

						@Override
						public void onError(Throwable e) {
							gotoError(e);
						}
					});
				} else {
					// No core login happens here; signup opens directly with false and this
					// screen's value.
					UIHelper.goSignUp(getBaseActivity(), false, when);
				}
			}
		});
	}

	final void closeApp() {
		moveTaskToBack(true);
		// killProcess ends the process, so the task is moved to the back first, and nothing after
		// this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		UIHelper.makeConfirmDiag(this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// Only the positive button exits; any other choice leaves the screen as it is.
					case DialogInterface.BUTTON_POSITIVE:
						closeApp();
						break;
					default:
						break;
				}
			}
		}, R.string.pp_exit).show();
	}

	/**
	 * Nothing to set up here, so the base keeps its default layout and non-web mode.
	 */
	@Override
	protected void init() {

	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_welcome;
	}

	/**
	 * Returning 0 makes the base skip inflating the bottom area, since it inflates only ids above
	 * 0; the footer works the same way.
	 */
	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
}
