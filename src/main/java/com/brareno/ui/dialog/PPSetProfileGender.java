/*
 * Lets the user set the profile gender with two buttons in a fixed-size, centred dialog. A tap
 * sends the chosen value through PPCore.setProfileGender. Success shows a toast, finishes the
 * screen and reports a profile success for "gender", while the close button and back key finish
 * and report a failure; both paths then report view-close event 5.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.PPServiceCallback;
import com.brareno.core.internal.model.UserProfile;
import com.brareno.core.internal.model.UserProfileGender;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

/**
 * 프로필 성별 설정 대화창
 */
public class PPSetProfileGender extends PPWhiteBaseDialog {

	/**
	 * Ignores further taps on either button until btnRelease or a failed save clears it.
	 */
	boolean btnClickedFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		this.setTitle(getString(R.string.pp_profile_gender));

		ViewGroup baseLayout = (ViewGroup) findViewById(R.id.pp_base_layout);
		// The params are cast to FrameLayout.LayoutParams, so the base layout's parent must be a
		// FrameLayout; the width and height come from dimension resources.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
		lp.width = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_width);
		lp.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_height);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		baseLayout.setLayoutParams(lp);

		titleView.setCloseImageClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}
		});

		LinearLayout male_btn = (LinearLayout) this.findViewById(R.id.profile_male);
		male_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (btnClickedFlag) {
					return;
				}
				btnClickedFlag = true;
				setGenderCall(UserProfile.GENDER_MALE);
				// The guard is released 300 ms after the tap whether or not the save has replied,
				// so it only stops rapid repeated taps.
				btnRelease();
			}
		});

		LinearLayout female_btn = (LinearLayout) this.findViewById(R.id.profile_female);
		female_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (btnClickedFlag) {
					return;
				}
				btnClickedFlag = true;
				setGenderCall(UserProfile.GENDER_FEMALE);
				btnRelease();
			}
		});
	}

	@Override
	protected void init() {
		PPCore.getInstance().getProfileGender(new PPServiceCallback<UserProfileGender>() {
			public void onSuccess(final UserProfileGender resultData) {
			}

			public void onFail(final int errorCode, final String message) {
				// 실패 ui 안변경
			}
		});

	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_gender;
	}

	/**
	 * Success reports through the callback taken from CallbackManager under OPEN_PROFILE, while
	 * failure shows the server message and keeps the screen open for another tap.
	 */
	final void setGenderCall(String gender) {
		PPCore.getInstance().setProfileGender(new PPServiceCallback<UserProfileGender>() {
			public void onSuccess(final UserProfileGender resultData) {
				// 성공
				Toast.makeText(PPSetProfileGender.this, getString(R.string.different_message_204000), Toast.LENGTH_LONG).show();
				finish();
				JSONManager.invokeOnProfileSuccess("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}

			public void onFail(final int errorCode, final String message) {
				// 실패
				Toast.makeText(PPSetProfileGender.this, message, Toast.LENGTH_LONG).show();
				dismissDialog();
				btnClickedFlag = false;
			}
		}, gender);
	}

	@Override
	public void onBackPressed() {
		// Back is handled like the close button: the screen finishes and reports a failure instead
		// of using the default behaviour.
		finish();
		JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		JSONManager.invokeOnViewClose(5);
	}

	/**
	 * Clears the tap guard on the UI thread 300 ms later, posted through the title view.
	 */
	final void btnRelease() {
		titleView.postDelayed(new Runnable() {
			public void run() {
				btnClickedFlag = false;
			}
		}, 300);
	}
}
