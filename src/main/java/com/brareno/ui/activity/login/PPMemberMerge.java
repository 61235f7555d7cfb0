/*
 * Shows a merge screen with a login button, a simple-signup button and a close button, and routes
 * the user to the next login step. onCreate reads the AuthInfo passed under "merge_auth_info" and
 * stores the current member id in LoginControllerDataStore. Each child screen that can change the
 * member is started with ACTIVITY_POPUP_LOGIN. When such a screen returns, onActivityResult
 * compares the stored id with the current login member and closes with RESULT_OK once the member
 * has changed or is no longer anonymous. After adult approval it fetches a fresh AuthInfo and
 * routes again with the same branches as processLogin.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

public class PPMemberMerge extends PPWhiteBaseActivity {
	
final static public String LOG_TAG = "pplus_temp";
	
	/**
	 * processLogin and the approval callback pass this as PREV_ACTIVITY to PPLogin; processSignup
	 * passes the same literal directly.
	 */
	final String when = "merge";
	
	/**
	 * Shared by the login, signup and approve-exceeded screens, so onActivityResult runs the
	 * member-change check after any of them.
	 */
	static int ACTIVITY_POPUP_LOGIN = 123;
	
	private static int ACTIVITY_POPUP_MEMBER_APPROVE = 125;
	
	PPWhiteTitle          titleView;
	
	Button                loginBtn;
	Button                anonyLoginBtn;
	Button                closeBtn;
	
	private boolean allowAnonymousSignup = false;
	/**
	 * True only when PREV_ACTIVITY is "apicall"; onBackPressed then reports a cancelled login
	 * through JSONManager.
	 */
	private boolean backToGame           = false;
	private AuthInfo mAuthInfo = null;
	private int requestCode = 0;
	
	@Override
	protected void init() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Closes before any setup when Utility.checkValidInstance rejects the current state.
		if (!Utility.checkValidInstance(true)) {
			this.finish();
			return;
		}
		
		Intent data = getIntent();
		// Without a launching intent there are no extras to read, so the screen closes at once.
		if (data == null) {
			this.finish();
			return;
		}

		allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
		
		// processLogin reads this object on every click of the login button, so the launching
		// screen has to supply it.
		mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
		requestCode = ACTIVITY_POPUP_LOGIN; // by default
		
		String prevActivity = getIntent().getStringExtra("PREV_ACTIVITY");
		if (prevActivity != null) {
			if (prevActivity.equals("apicall")) {
				backToGame = true;
			}
			// The caller is saved only when a previous activity is named, whatever that name is.
			LoginControllerDataStore.saveLoginCallerActivity(this);
		}
		
		// Snapshot taken before any child screen runs. If the member id is 100 here and 205 after
		// a child returns, onActivityResult treats the member as changed.
		LoginControllerDataStore.setMemberSettingBeforeMemberId(PPCore.getInstance().getLoginMember().getMemberId());

		setWidget();
		setListener();
	}
	
	//---------------------------------------------------------
	
	private void setWidget() {
		setTitle(getString(R.string.pp_welcome_pmang_1));
		loginBtn           = (Button)     findViewById(R.id.pp_btn_login);
		anonyLoginBtn	   = (Button)   findViewById(R.id.pp_btn_anony_login);
		
		// This second setTitle call replaces the one above, so the screen ends up with the merge
		// title.
		setTitle(getString(R.string.pp_welcome_pmang_merge));
		loginBtn.setText(R.string.pp_btn_login_no_signup);
		anonyLoginBtn.setText(R.string.pp_btn_simple_signup);
		
		TextView guideTextView = (TextView)findViewById(R.id.pp_login_welcome_text);
		if (guideTextView != null) {
			guideTextView.setText(R.string.pp_login_guide_welcome_merge);
		}
		
		titleView     = (PPWhiteTitle) findViewById(R.id.pp_white_title);
		// setListener attaches a handler to this button, so the title view must be found in the
		// layout.
		closeBtn      = titleView.getRightButton(getString(R.string.pp_close));
	}
	
	/**
	 * The adult-auth check comes first, so it wins even when pmang ids exist. With no adult
	 * requirement, an empty id list "" goes to PPLogin and a list such as "a,b" goes to
	 * PPMemberApproveExceeded.
	 */
	final void processLogin() {
		
		// if require adult auth is true, member approve.
		if (mAuthInfo.getRequireAdultAuth())
		{
			final Intent intent = new Intent(PPMemberMerge.this,  PPMemberApprove.class);
			intent.putExtra("state", "pmangid");
			startActivityForResult(intent, ACTIVITY_POPUP_MEMBER_APPROVE);
		}
		else if (mAuthInfo.getPmangidListStr().length() == 0)  // pmang id list does not exist... simple login
		{
			final Intent intent = new Intent(PPMemberMerge.this, PPLogin.class);
			intent.putExtra("PREV_ACTIVITY", when);
			intent.putExtra("merge_auth_info", mAuthInfo);
			startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
		}
		else // pmang id list exist... separate pmang login
		{
			final Intent intent = new Intent(PPMemberMerge.this, PPMemberApproveExceeded.class);
			intent.putExtra("back_key_enable", "true");
			intent.putExtra("merge_auth_info", mAuthInfo);
			startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
		}
	}
	/**
	 * Uses ACTIVITY_POPUP_LOGIN so that a finished signup also passes through the member-change
	 * check in onActivityResult.
	 */
	final void processSignup() {
		Intent intent = new Intent(this, PPSignup.class);
		intent.putExtra("PREV_ACTIVITY", "merge");
		startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
	}	
	
	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processLogin();
			}
		});
		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processSignup();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void closeApp() {
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Finishes without setting a result; only API-call launches also report the cancellation to
	 * the game side.
	 */
	public void onBackPressed() {
		finish();
		if (backToGame) {
			JSONManager.invokeOnLoginFailByCancel();
		}
	}
		
	protected int getContentId() {
		return R.layout.pp_white_welcome;
	}

	protected int getFooterId() {
		return 0;
	}
	
	protected int getBottomId() {
		return 0;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);
		if (requestCode == ACTIVITY_POPUP_LOGIN) {
			long before = LoginControllerDataStore.getMemberSettingBeforeMemberId();
			long current = PPCore.getInstance().getLoginMember().getMemberId();

			PPLog.d("pplus", "before:"+before+",current:"+current+", anonymous:"+PPCore.getInstance().getLoginMember().getAnonymousYn().toString());
			// A member who signs up may keep the same id, so conversion catches the
			// anonymous-to-regular case that the id comparison misses.
			boolean changed = before != current;
			// the logged-in member is no longer anonymous
			boolean conversion = PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N;
			// resultCode is ignored here; only the member state decides. If neither test holds,
			// the screen stays open for another attempt.
			if (changed || conversion) { // change
				setResult(Activity.RESULT_OK);	
				finish();
			}
			
		}
		
		
		// member approve popup call
		else if (requestCode == ACTIVITY_POPUP_MEMBER_APPROVE)
		{
			PPLog.d("pplus", "data is " + data);
			
			// A null result is treated as a cancel of the approval screen, and this screen closes
			// without a result.
			if (data != null)
			{
				PPLog.d("pplus", "member approve result : " + data.getBooleanExtra("member_approve_result", false));
				PPLog.d("pplus", "result receive data : " + data.getStringExtra("pmangId"));
				
				
				// Approval may change both the adult flag and the pmang id list, so they are
				// fetched again before routing. On error the call only logs, and the screen stays
				// as it is.
				PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
					@Override
					public void onError(Throwable t) {
						PPLog.d("pplus", "require auth info onError : " + t);
					}

					@Override
					public void onSuccess(AuthInfo authInfo) {
						PPLog.d("pplus", "require auth info onSuccess : " + authInfo.toString());
						
						boolean RequireAdultAuth = authInfo.getRequireAdultAuth();
						String  PmangIdList = authInfo.getPmangidListStr();
						
						if (RequireAdultAuth)
						{
							PPLog.d("pplus", "already requireAdultAuth... abnormal error...");
						}
						else if (PmangIdList.length() == 0)
						{
							final Intent intent = new Intent(PPMemberMerge.this, PPLogin.class);
							intent.putExtra("PREV_ACTIVITY", when);
							intent.putExtra("merge_auth_info", authInfo); 
							startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
						}
						else // Go to member approve exceeded
						{
							final Intent intent = new Intent(PPMemberMerge.this, PPMemberApproveExceeded.class);
							intent.putExtra("back_key_enable", "true");
							intent.putExtra("merge_auth_info", authInfo); 
							startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
						}
					}
				});
			}
			else
			{
				PPLog.d("pplus", "data is null... user cancel???");
				PPLog.d("pplus", "MemberApprove user cancel");
				finish();
			}
		} 
		else {
			// Request codes not started here are passed to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
