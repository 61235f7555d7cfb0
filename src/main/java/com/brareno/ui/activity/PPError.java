/*
 * Shows a full-screen error for a failed SDK request and lets the user retry or leave. The
 * launcher passes an ERROR_TYPE class name, such as typeOf produces. Only timeout and connection
 * failures show the reload button, which returns PP_VIEW_RESULT_ERROR_RETRY. Both the close button
 * and back go through exit.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {
	/**
	 * Type string returned by typeOf when there is no throwable.
	 */
	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * The type that the screen is opened for: a failed request counts as the connection failure
	 * (a refused connection, say) that it wraps.
	 */
	public static String typeOf(Throwable t) {
		// Only a RequestFailException with a cause is unwrapped, and only one level deep. A
		// RequestFailException wrapping ConnectException yields java.net.ConnectException, and
		// null yields UNKNOWN.
		if (t instanceof RequestFailException && t.getCause() != null) {
			t = t.getCause();
		}
		return t != null ? t.getClass().getName() : ERROR_TYPE_UNKNOWN;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Utility.checkValidInstance(true))
			finish();
		else {
			// The window flag and the no-title feature are set here because initView calls
			// setContentView, and requestWindowFeature must come before it.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			initView(bundle.getString("ERROR_TYPE"));
		}
	}
	
	public void initView(String type) {
		setContentView(R.layout.pp_error);
		
		TextView top_status = (TextView)findViewById(R.id.pp_top_status_text);
		if (top_status != null && PPCore.getInstance().isLoggedIn()) {
		    top_status.setText(UIHelper.getUserName(this.getApplicationContext()));
		}
		
		ImageButton cancel_btn = (ImageButton)findViewById(R.id.pp_topstatus_close);
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
				
			}
		});
		
		// Names are compared exactly, so a subclass of these exceptions does not get the reload
		// button.
		if(type.equals(TimeoutException.class.getName())
				|| type.equals(ConnectException.class.getName())
				|| type.equals(HttpHostConnectException.class.getName())){
			
			findViewById(R.id.pp_error_tv_content).setVisibility(View.GONE);
			Button btn = (Button) findViewById(R.id.pp_btn_reload);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setResult(Constants.PP_VIEW_RESULT_ERROR_RETRY);
					finish();
				}
			});
		}
		
	}
	@Override
	public void onBackPressed() {
		exit();	
	}	
	
	final void exit(){
		// With WHITELABEL true, the caller gets a fixed result code and a close report for the
		// view_kind extra. Otherwise UIHelper.exitToGame handles leaving.
		if (getIntent().getExtras().getBoolean("WHITELABEL", false)) {
			setResult(1123899);
			JSONManager.invokeOnViewClose(getIntent().getExtras().getInt("view_kind"));
			finish();
		} else
			UIHelper.exitToGame(this);
	}
}
