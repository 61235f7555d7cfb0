/*
 * Shows the apps from LoginControllerDataStore.getMergedApps and either confirms an account merge
 * or, when signupMergeOK is set, only acknowledges a finished signup. onCreate copies account and
 * SNS values from intent extras, and both setWidget and setListener branch on signupMergeOK. In
 * confirm mode the button logs in through PPCore: a plain login with email and password, or
 * loginByAuthCode/loginAndSetSSO when SNS_MERGE is given. Every success goes through
 * ckAdultAndFinishByInvokingDelegate, which closes the screen and either opens PPMemberApprove or
 * reports the login through JSONManager. Cancelling returns to PPLogin after a captcha, or goes
 * back in history for non-SNS merges.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPWhiteBaseActivity {
	
	PPWhiteTitle               titleView;
	Button                     confirmBtn;
	/**
	 * Assigned only in confirm mode; ok mode never reads it.
	 */
	Button                     closeBtn;
	RectangleListView          appList;
	
	PPCommonAdapter<PPGameItem> gameAdapter;
	/**
	 * passwd comes from the ETC extra and is also the password for the "dupemail" SNS login.
	 */
	String email, passwd;
	String nickName;
	boolean prevIsCaptcha = false;

	/**
	 * Selects between ok mode (signup done) and confirm mode (merge pending) for the title,
	 * buttons and listeners.
	 */
	boolean signupMergeOK = false;
	
	// for SNS
	String snsMerge;
	String userId;
	String provider, providerClientId, accessToken, refreshToken, offline;
	
	/**
	 * Used only by the "login" SNS path, while accountSrl is sent by both SNS paths.
	 */
	String authCode;
	
	String accountSrl;
	
	@Override
	protected void init() {
	}
	
	@Override
	protected int getContentId() {
		return R.layout.pp_white_member_merge_confirm;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Zero resource ids turn off the transition animation into this screen.
		overridePendingTransition(0, 0);
		email = getIntent().getStringExtra("EMAIL");
		passwd = getIntent().getStringExtra("ETC");
		nickName = getIntent().getStringExtra("MEMBER_NAME");
		prevIsCaptcha = getIntent().getBooleanExtra("BUNDLE_KEY_FROM_CAPTCHA", false);
		authCode = getIntent().getStringExtra("AUTH_CODE");
		
		accountSrl = getIntent().getStringExtra("SNS_ACCOUNT_SRL");
		
		// sns processing
		snsMerge = getIntent().getStringExtra("SNS_MERGE");
		// The SNS extras are read only for SNS merges; otherwise these fields stay null.
		if (snsMerge != null) {
			userId = getIntent().getStringExtra("SNS_USERID");
			provider = getIntent().getStringExtra("SNS_PROVIDER");
			providerClientId = getIntent().getStringExtra("SNS_PROVIDER_CLIENT_ID");
			accessToken = getIntent().getStringExtra("SNS_ACCESTOKEN");
			refreshToken = getIntent().getStringExtra("SNS_REFRESHTOKEN");
			offline = getIntent().getStringExtra("SNS_OFFLINE");
		}
		
		signupMergeOK = getIntent().getBooleanExtra("signupMergeOK", false);

		setWidget();
		setListener();
	}
	
	private void setWidget() {
		titleView = (PPWhiteTitle)           findViewById(R.id.pp_white_title);
		confirmBtn = (Button)         findViewById(R.id.pp_btn_agree);
		
		TextView guide1 = (TextView) findViewById(R.id.pp_merge_confirm_guide1);
		// The member name from MEMBER_NAME goes in front of the guide text.
		guide1.setText(nickName + " " + getString(R.string.pp_merge_confirm_guide1));
		appList = (RectangleListView) findViewById(R.id.pp_member_merge_confirm_apps);
		
		if (signupMergeOK) {
			setWidgetOk();
		} else {
			setWidgetConfirm();
		}
		
		setAppList();
		
	}
	
	private void setWidgetOk() {
		setTitle(getString(R.string.pp_signup_ok_title));
		confirmBtn.setText(R.string.pp_complete);

	}
	
	private void setWidgetConfirm() {
		setTitle(getString(R.string.pp_merge_confirm));
		// The close button exists only in confirm mode, so ok mode offers just the complete
		// button.
		closeBtn   = titleView.getRightButton(getString(R.string.pp_close));
		confirmBtn.setText(R.string.pp_merge_confirm);
	}
	
	private void setListener() {
		if (signupMergeOK) {
			setListenerOk();
		} else {
			setListenerConfirm();
		}
	}
	
	private void setListenerOk() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen is finished before the entry page opens, so it is not left in the
				// back stack.
				finish();
				UIHelper.goEntryPage(PPMemberMergeConfirm.this);
			}
		});
	}
	
	private void setListenerConfirm() {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SNS merges are checked first, so the email/password login runs only when no
				// SNS_MERGE extra was given.
				if (snsMerge != null) {
					mergeToSnsMember();
					return;
				}
				
				mergeToPmangMember();				
			}
		});
	}
	
	/**
	 * Each row view is built from the adapter's default view with a GameViewHolder stored in its
	 * tag, and drawViews reads that tag back to fill the row. Every row shows a divider.
	 */
	private void setAppList() {
		gameAdapter = new PPCommonAdapter<PPGameItem>(
				getApplicationContext(), R.layout.pp_row_common_list) {
			@Override
			public void drawViews(View parent, PPGameItem item) {
				((GameViewHolder) parent.getTag()).setGameData(item);
			}

			@Override
			public View getAndSetViews(View convertView, PPGameItem item) {
				convertView = gameAdapter.getDefaultView();
				convertView.setTag(new GameViewHolder(convertView, 2));
				return convertView;
			}
			
			@Override
			protected boolean getVisibilityForDivider(int position, PPGameItem item) {
				return true;
			}
		};
		gameAdapter.setListViewHeightAutoChange(appList);
		appList.setAdapter(gameAdapter);
		appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// The list only displays apps and does not respond to clicks, focus or selection.
		appList.setClickable(false);
		appList.setFocusable(false);
		appList.setSelected(false);
		
		ArrayList<App> mergedApps = LoginControllerDataStore.getMergedApps();
		
		BitmapDrawable defaultImage = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
		// With no stored apps the list stays empty, but it is still refreshed below.
		if (mergedApps != null) {
			for (App app : mergedApps) {
				gameAdapter.add(new PPGameItem(
						app, defaultImage,
						getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle)));
			}
		}
		gameAdapter.notifyDataSetChanged();
	}
	
	// for PMANG merge(registration)
	final void mergeToPmangMember() {
		PPLog.d("pplus_login", "mergeToPmangMember()...");
		
		// showLoading wraps the returned call. On error only a toast is shown and the screen
		// remains, so the user can try again.
		showLoading(PPCore.getInstance().login(true, 
				new ApiCallbackAdapter<AuthInfo>() {
					@Override
					public void onError(Throwable t) {
						showUnexpectedErrorToast(t);
					}

					@Override
					public void onSuccess(AuthInfo authInfo) {
						PPLog.d("pplus_login", "mergeToPmangMember() success...");
						ckAdultAndFinishByInvokingDelegate();
					}

				},
		   email, passwd, UIHelper.getSDKVersion()));						
	}
	
	// for SNS merge(login)
	final void mergeToSnsMember() {
		PPLog.d("pplus_login", "mergeToSnsMember()... " + snsMerge + ", " + authCode);
		
		// Both SNS paths send YN.Y and accountSrl; "login" adds authCode, and "dupemail" adds the
		// password and provider tokens.
		if (snsMerge.equals("login")) {
			showLoading(PPCore.getInstance().loginByAuthCode(new ApiCallbackAdapter<AuthInfo>() {
				@Override
				public void onError(Throwable t) {
					showUnexpectedErrorToast(t);
				}

				@Override
				public void onSuccess(AuthInfo authInfo) {
					ckAdultAndFinishByInvokingDelegate();
				}

			}, YN.Y, authCode, accountSrl, UIHelper.getSDKVersion()));
		} else if (snsMerge.equals("dupemail")) {
			showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<AuthInfo>() {
				@Override
				public void onError(Throwable t) {
					showUnexpectedErrorToast(t);
				}

				@Override
				public void onSuccess(AuthInfo authInfo) {
					ckAdultAndFinishByInvokingDelegate();
				}
			}, YN.Y, accountSrl, passwd, provider, providerClientId, accessToken, refreshToken, offline, UIHelper.getSDKVersion()));
		}
	}
	
	/**
	 * The screen is finished first. After a captcha the user gets a fresh PPLogin that carries the
	 * same PREV_ACTIVITY. SNS merges without a captcha simply close.
	 */
	protected void onCancel() {
		finish();
		if ( prevIsCaptcha ) {
			Intent i = new Intent(getApplicationContext(), PPLogin.class);
			i.putExtra("PREV_ACTIVITY", this.getIntent().getStringExtra("PREV_ACTIVITY"));
			startActivity(i);
			return;
		}
		
		if (snsMerge == null) {
			UIHelper.goBackHistory(this);
		}
	}
	
	/**
	 * Loading is stopped before finishing. The adult flag is read from PPCore after the login, so
	 * a member who needs approval goes to PPMemberApprove instead of the login callback.
	 */
	final void ckAdultAndFinishByInvokingDelegate() {
		stopLoading();
		finish();
		if (PPCore.getInstance().isRequireAdultAuth()) {
			startActivity(new Intent(this, PPMemberApprove.class));
		} else {
			JSONManager.invokeOnLogin();
		}
	}
	
	/**
	 * In ok mode Back does nothing and the base handler is not called, so the complete button is
	 * the only way out.
	 */
	public void onBackPressed() {
		if (signupMergeOK == false) {			
			onCancel();
		}
	}
}
