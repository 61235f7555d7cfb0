package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A dashboard screen that can also open on its own ("WHITELABEL" extra). There closing passes
 * result 1123899 down the chain of screens, so that all of them close.
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

	protected boolean isWhiteLabel = false;

	/** True for the first screen of a chain opened on its own. */
	abstract boolean isTopOfWhiteLabeling();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isWhiteLabel = getIntent().getBooleanExtra("WHITELABEL", false);
		super.onCreate(savedInstanceState);
	}

	protected void hideLoadingSplash() {
		stopLoadingSplash();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1123899 && !isTopOfWhiteLabeling()) {
			setResult(1123899);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
