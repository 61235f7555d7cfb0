/*
 * Nickname editor built on PPTitleActivity. init fills the field and wires the confirm button to
 * save. save validates the text locally, calls updateNickname on PPCore, and on success updates
 * the cached login member before closing with RESULT_OK.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPEditItem;

/**
 * The dashboard's nickname editor ("ATTR_VALUE" is the current nickname). A nickname of the wrong
 * length is refused at once; otherwise the server checks and stores it, and the screen answers
 * RESULT_OK.
 */
public class PPMemberSettingInput extends PPTitleActivity {

	PPEditItem edit;

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_input;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_nickname));
		edit = (PPEditItem) findViewById(R.id.pp_member_setting_input);
		// Starts with the current nickname, so confirming without any edit sends the same name
		// again.
		edit.getEdit().setText(getIntent().getStringExtra("ATTR_VALUE"));
		((Button) findViewById(R.id.pp_btn_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(edit.getEditVal());
			}
		});
	}

	/**
	 * Left empty, so an error-screen retry reloads nothing on this screen.
	 */
	@Override
	protected void reloadData() {
	}

	final void save(final String nickname) {
		// The format check runs before any request, so a refused name never reaches the server.
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nickname)) {
			UIHelper.showAlertDialog(this, R.string.pp_pmang_error_msg_illegal_nickname);
			return;
		}
		showLoadingSplash();
		PPCore.getInstance().updateNickname(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				stopLoadingSplash();
				// Patches the member cached in PPCore so it shows the new name without another
				// fetch. When no member is logged in, this is skipped.
				Member member = PPCore.getInstance().getLoginMember();
				if (member != null) {
					member.setNickname(nickname);
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoadingSplash();
				// The screen stays open with the user's text still in place, so the user can edit
				// it and confirm again.
				UIHelper.showAlertDialog(PPMemberSettingInput.this, PPErrorRouter.processError(e));
			}
		}, nickname);
	}
}
