/*
 * Base for the white-themed login screens: onCreate builds a fixed frame (title, content, and
 * optional bottom and footer areas) and inflates each subclass's layouts into it. Subclasses take
 * part through the abstract hooks: init runs first and may switch to a web layout, then the
 * content, bottom and footer ids are inflated. The class also owns a loading dialog tied to one
 * AsyncTask, routes errors to the error screen, and provides the shared success and convert
 * handlers that the login screens call from their callbacks.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PPAuthToken;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPWhiteBaseActivity extends PPBaseActivity {

	protected LinearLayout baseLayout;
	protected PPWhiteTitle titleView;
	protected LinearLayout contentLayout;
	protected LinearLayout bottomLayout;
	protected LinearLayout footerLayout;
	protected int layoutId;

	protected abstract void init();
	protected abstract int getContentId();
	protected abstract int getBottomId();	
	protected abstract int getFooterId();

	/**
	 * Only setWebViewLayout sets this; while it is true, bottomLayout and footerLayout are never
	 * assigned and stay null.
	 */
	boolean isWebView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Resources are initialised once, from the application context, before any layout work.
		if(ResourceUtil.getResource() == null){
			ResourceUtil.init(getApplicationContext());
		}
		layoutId = R.layout.pp_white_base_screen;
		// init runs before setContentView because a subclass may swap layoutId there; a Throwable
		// from it opens the error screen, but creation still continues.
		try{
			init();
		} catch(Throwable t){
			gotoError(t);
		}

		setContentView(layoutId);

		baseLayout = (LinearLayout)findViewById(R.id.pp_base_layout);
		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		Utility.setGlobalFont(titleView);
		contentLayout = (LinearLayout)findViewById(R.id.pp_white_content_body);
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);
		Utility.setGlobalFont(contentLayout);
		if(!isWebView) {
			bottomLayout = (LinearLayout)findViewById(R.id.pp_white_content_bottom);
			int tlayoutId = getBottomId();
			// An id of 0 or less means the subclass has no bottom area.
			if(tlayoutId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(tlayoutId, bottomLayout);
			}
			Utility.setGlobalFont(bottomLayout);	
			footerLayout = (LinearLayout)findViewById(R.id.pp_white_content_footer);
			tlayoutId = getFooterId();
			if(tlayoutId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(tlayoutId, footerLayout);
			}
			Utility.setGlobalFont(footerLayout);			

			baseLayout.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UIHelper.hideKeyboard(getApplicationContext(), ((ViewGroup)v).getWindowToken());
					// Returning false lets the touch go on to normal handling after the keyboard
					// is hidden.
					return false;
				}
			});
		}
	}

	protected void exit(Activity activity) {
		UIHelper.exitToGame(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This result code is passed up unchanged and the activity finishes, so a stack of these
		// screens unwinds one by one.
		if(resultCode == 1123899){
			setResult(1123899);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void setTitle(String title) {
		titleView.setText(title);
	}
	protected void setNoPadding() {
		contentLayout.setPadding(0,0,0,0);
		// The guard keeps away from the bottom and footer views, which are null in web view mode.
		if(!isWebView) {
			bottomLayout.setPadding(0,0,0,0);
			footerLayout.setPadding(0,0,0,0);
		}
	}

	protected void setBasePadding(int l, int t, int r, int b) {
		contentLayout.setPadding(l,t,r,b);
		if(!isWebView) {
			bottomLayout.setPadding(l,t,r,b);
			footerLayout.setPadding(l,t,r,b);
		}
	}

	protected void hideKeyboard() {
		UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
	}

	protected void setContentLayoutFullParent() {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(mLayoutParams);
	}

	protected void setWebViewLayout() {
		// Takes effect only when called from init, before onCreate calls setContentView with
		// layoutId.
		layoutId = R.layout.pp_white_base_web_screen;
		isWebView = true;
	}

	@Override
    protected void onRestart() {
        super.onRestart();
    }

	AsyncTask<?,Integer,?> loadingTask;
	protected final int DIAG_LOADING = 914;

	/**
	 * True from the time showLoading stores a task until that task's status is FINISHED.
	 */
	synchronized protected boolean isLoading() {
		return loadingTask != null && loadingTask.getStatus() != Status.FINISHED;
	}

	protected void showLoading(AsyncTask<?,Integer,?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}

	public void stopLoading() {
		dismissDialogSafe(DIAG_LOADING);
	}

	public void dismissDialogSafe(int id) {
		try {
			// dismissDialog throws when no dialog with this id was shown through showDialog; the
			// throwable is only logged.
			dismissDialog(id);
		} catch (Throwable t) {
			PPLog.e("pplus", "dismissDialog exception:", t);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same full-screen loading dialog. Cancelling it cancels the stored task
		// with interruption and closes the activity.
		Dialog dialog = new Dialog(this, R.style.pp_dialog_full_loading_2);
		dialog.setContentView(R.layout.pp_diag_loading);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(loadingTask != null) {
					loadingTask.cancel(true);
				}
				finish();
			}
		});

		return dialog;
	}

	public void showErrorDiaglog(Throwable t) {
		PPLog.d("pplus", "showErrorDiaglog");
		UIHelper.showAlertDialog(this, t);
	}

	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		// An expired token leaves to the game instead of showing the error screen.
		if(t instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
		}
		else {

			Intent intent = new Intent(this, PPError.class);
			if(t != null) {
				intent.putExtra("ERROR_TYPE", PPError.typeOf(t));
			}
			else {
				intent.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
			}
			intent.putExtra("view_kind", 0);
			// These flags bring an existing error screen forward instead of stacking another one,
			// without animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1123888);
		}
	}

	/**
	 * Lets anonymous listener classes in subclasses reach this activity, where this would be the
	 * listener itself.
	 */
	protected PPWhiteBaseActivity getBaseActivity() {
		return this;
	}

	/** A login or signup made on this screen succeeded: the login goes on as after PPLogin. */
	public void onSuccessLoginSignup(Object result) {
		// The screen finishes first, then the member auth flow continues; result is not used.
		finish();
		UIHelper.loginMemberAuthFlow();
	}

	/** The convert flow: the guest's merge into an account, as PP.openMergeToPmangID opens it. */
	protected void gotoConvert(PPAuthToken result) {
		PPImpl.getInstanceIfValid().openMergeToPmangID(this);
	}
}
