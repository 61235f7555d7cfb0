package com.brareno.ui.dialog;

import android.view.View;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPErrorRouter;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

/**
 * The OK button of the nickname dialog. A nickname of the wrong length is refused at once;
 * otherwise the server stores it, and the dialog closes and reports the change. A refused
 * nickname shows the reason and lets the user try again.
 */
class OkClickListener implements View.OnClickListener {
	final PPSetProfileNickname dialog;

	OkClickListener(PPSetProfileNickname dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.btnClickedFlag) {
			return;
		}
		final String nickname = dialog.editNickname.getText().toString();
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nickname)) {
			Toast.makeText(dialog, R.string.pp_pmang_error_msg_illegal_nickname, Toast.LENGTH_LONG).show();
			return;
		}
		dialog.btnClickedFlag = true;
		PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Member member = PPCore.getInstance().getLoginMember();
				if (member != null) {
					member.setNickname(nickname);
				}
				Toast.makeText(dialog, dialog.getString(R.string.different_message_204000), Toast.LENGTH_LONG).show();
				dialog.finish();
				JSONManager.invokeOnProfileSuccess("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(dialog, PPErrorRouter.processError(e), Toast.LENGTH_LONG).show();
				dialog.btnRelease();
			}
		}, nickname);
	}
}
