/*
 * Lists the login ids carried by the AuthInfo extra and hands the tapped one, with the AuthInfo's
 * token, to the password reset screen. onCreate reads the intent extras, closes the screen at once
 * when the AuthInfo is missing, fills the list, and sets a click listener that finishes this
 * screen before moving on. The back key is honoured only when the launching intent allowed it.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.model.AuthInfo;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Arrays;

/**
 * Shown when the verified identity already holds as many publisher ids as allowed: the ids of
 * "merge_auth_info" are listed, and picking one resets its password with the verification's token.
 * Back closes the screen only with "back_key_enable" "true".
 */
public class PPMemberApproveExceeded extends PPWhiteBaseActivity {

	AuthInfo authInfo;
	boolean backKeyEnable;

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_member_approve_exceeded;
	}

	@Override
	protected int getBottomId() {
		// Zero for both bottom and footer leaves only title and content, as PPWhiteBaseDialog
		// does.
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
		if (authInfo == null) {
			finish();
			return;
		}
		// Any value other than exactly "true", including a missing extra, leaves back disabled.
		backKeyEnable = "true".equals(getIntent().getStringExtra("back_key_enable"));
		setTitle(getString(R.string.pp_reset_passwd));

		ListView ids = (ListView) findViewById(R.id.pp_member_approve_exceeded_ids);
		// Each comma-separated id becomes one row, so "a,b" shows two rows; the row string is what
		// the reset screen receives.
		ids.setAdapter(new ArrayAdapter<String>(this, R.layout.pp_dropdown_list,
				Arrays.asList(authInfo.getPmangidListStr().split(","))));
		Utility.setListViewHeightBasedOnChildren(ids, false);
		ids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(PPMemberApproveExceeded.this, PPResetPassword.class);
				i.putExtra("selected_login_id", (String) parent.getItemAtPosition(position));
				i.putExtra("member_approve_temp_token", authInfo.getToken());
				// Finished before the handover, so this list is not left behind the reset screen.
				finish();
				UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPResetPassword.class, i);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// No super call: with back disabled the key does nothing, and the user must pick an id.
		if (backKeyEnable) {
			finish();
		}
	}
}
