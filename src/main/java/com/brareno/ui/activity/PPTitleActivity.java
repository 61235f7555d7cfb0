/*
 * Abstract base of the dashboard screens. onCreate builds the title bar, the loading cover and the
 * subclass content, in that order, and only then calls init. The loading cover is shown with
 * showLoadingSplash and hidden with stopLoadingSplash. An error-screen retry result calls
 * reloadData on the screen that opened it.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPTitle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the dashboard screens: a title bar, the screen's content below it and a loading cover.
 * A screen gives its content layout, sets itself up in init and loads its data in reloadData.
 */
public abstract class PPTitleActivity extends PPBaseActivity {

	/**
	 * Nothing here sets this to true; stopLoadingSplash always clears it.
	 */
	protected final AtomicBoolean isLoadingData = new AtomicBoolean(false);
	protected PPTitle titleView;
	View loadingLayout;

	abstract int getContentId();

	abstract void init();

	protected abstract void reloadData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, because they look up views of this layout.
		setContentView(R.layout.pp_title_screen);
		titleView = (PPTitle) findViewById(R.id.pp_title);
		titleView.setCloseImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingLayout = findViewById(R.id.pp_loading_layout);
		// The content is inflated into its container before init runs, so findViewById in init
		// finds the subclass views.
		LayoutInflater.from(this).inflate(getContentId(), (ViewGroup) findViewById(R.id.pp_title_content));
		// The font is applied only to the content subtree; the title bar is left out.
		Utility.setGlobalFont(findViewById(R.id.pp_title_content));
		// When the instance check fails, init never runs and the content stays unset.
		if (Utility.checkValidInstance(true)) {
			try {
				init();
			} catch (Throwable t) {
				gotoError(t);
			}
		}
	}

	protected void setTitle(String title) {
		titleView.setText(title);
	}

	protected void showLoadingSplash() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected void stopLoadingSplash() {
		isLoadingData.set(false);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void gotoError(Throwable t) {
		// The cover is hidden first, so it cannot stay up when this screen is returned to from the
		// error screen.
		stopLoadingSplash();
		super.gotoError(t);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code alone, so a retry from any screen this one opened triggers a
		// reload.
		if (resultCode == Constants.PP_VIEW_RESULT_ERROR_RETRY) {
			reloadData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
