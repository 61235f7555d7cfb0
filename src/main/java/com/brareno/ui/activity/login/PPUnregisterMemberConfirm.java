/*
 * Shows the member's apps and, after a confirmation dialog, asks the server to unregister the
 * member's data. On create it checks the instance, binds the title's close button and the footer
 * button, and fills a display-only list from the member app list request. Confirming runs
 * unRegisterUserData behind a small progress dialog. Success resets local device, policy and push
 * flags, logs out and finishes; an expired token also logs out and finishes.
 */
package com.brareno.ui.activity.login;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.List;

@SuppressWarnings("deprecation")
public class PPUnregisterMemberConfirm extends PPWhiteBaseActivity {
	
	PPCommonAdapter<PPGameItem> gameAdapter;
	Button closeBtn;
	Button confirmBtn;
	TextView listTitle;
	RectangleListView appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations shows this screen without a transition.
		overridePendingTransition(0, 0);
		
		// If checkValidInstance(true) rejects the instance, the activity finishes before any view
		// is bound.
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		setWidget();
		setListener();
	}
	
	@Override
	protected void init() {
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_unregister_member_title));
		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		closeBtn = titleView.getRightButton(getString(R.string.pp_close));
		confirmBtn = (Button) findViewById(R.id.pp_btn_agree);
		// The shared agree-footer button is relabeled as the unregister action.
		confirmBtn.setText(R.string.pp_unregister_member_title);
		listTitle = (TextView)findViewById(R.id.pp_list_top_row);
		appList = (RectangleListView) findViewById(R.id.pp_member_unregister_confirm_apps);
		setAppList();
	}
	
	@Override
	protected int getContentId() {
		return R.layout.pp_white_unregister_member_confirm;
	}

	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	private void setListener() {	
		closeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent only after the user confirms this dialog; the cancel button
				// does nothing.
				Builder b = new Builder(PPUnregisterMemberConfirm.this);
				b.setMessage(UIHelper.getDialogMsg(PPUnregisterMemberConfirm.this, R.string.pp_app_unregister))
				.setPositiveButton(R.string.pp_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Local flags are reset only once the server confirms the unregister.
						PPCore.getInstance().unRegisterUserData(new ApiCallbackAdapter<Void>(){

							// The instance initializer below runs when the callback object is
							// created, so the progress dialog appears before unRegisterUserData is
							// called, and each callback path dismisses it.
							final Dialog testDialog =  new Dialog(PPUnregisterMemberConfirm.this);

							// progress dialog shown while the request runs
							{
								testDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								testDialog.setContentView(R.layout.pp_info_small_bar);
								((TextView)testDialog.findViewById(R.id.pp_info_bar_text)).setText(R.string.pp_unregister_progress);
								testDialog.show();
							}

							@Override
							public void onAlreadyRunning() {
								Utility.showToastMessage(PPUnregisterMemberConfirm.this, Utility.getResourceSafely(PPUnregisterMemberConfirm.this.getResources(), R.string.pp_server_busy_kor));
								testDialog.dismiss();
							}

							@Override
							public void onError(Throwable e) {
								if (e instanceof ApiFailException) {
									ApiFailException apiError = (ApiFailException) e;
									// An expired auth token logs the member out, opens system
									// Settings on API levels above 10, finishes, and shows a
									// token-error toast instead of the failure alert.
									if (apiError.resultCode.equals(ErrorCode.API_ERR_AUTH_EXPIRED_AUTHTOKEN.code)) {
										UIHelper.memberLogout(PPUnregisterMemberConfirm.this);
										if (Build.VERSION.SDK_INT > 10) {
											startActivity(new Intent(Settings.ACTION_SETTINGS));
										}
										finish();
										Toast.makeText(PPUnregisterMemberConfirm.this, R.string.pp_error_invalid_token, Toast.LENGTH_SHORT).show();	
										testDialog.dismiss();
										return;
									}
								} 
								
								// Any other failure, API or not, shows the generic
								// unregister-failure alert and leaves the screen open.
								UIHelper.showAlertDialog(PPUnregisterMemberConfirm.this, R.string.pp_unregister_fail);
								testDialog.dismiss();
								
								return;
							}

							@Override
							public void onSuccess(Void arg0) {
								Utility.unsetDeviceUsed();
								PPCore.getInstance().setUsedDevice(false);
								Utility.setAgreeAllPolicy(false);
								// Push and local push preferences are reset to allowed.
								Utility.savePushAllow(true);
								Utility.saveLocalPushAllow(true);
								Utility.memberLogout(PPUnregisterMemberConfirm.this);
								if (Build.VERSION.SDK_INT > 10) {
									// API LEVEL 10 이후에는 settings 화면으로 이동시킨다.
									startActivity(new Intent(Settings.ACTION_SETTINGS));
								}
								finish();
								
								testDialog.dismiss();
								
								String unlinkMsg = getResources().getString(R.string.pp_unregister_finish_msg);
								Toast.makeText(PPUnregisterMemberConfirm.this, unlinkMsg, Toast.LENGTH_LONG).show();
								// After finishing, an extra alert is shown when PPCore still
								// reports that adult auth is required.
								if (PPCore.getInstance().isRequireAdultAuth()) {
									UIHelper.showAlertDialog(PPUnregisterMemberConfirm.this, null, Utility.getResourceSafely(getResources(), R.string.pp_member_logout_adult_alert));
								}
							}
							
						});

					}
				})
				.setNegativeButton(R.string.pp_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				b.show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED to the caller before finishing.
		onCancel();
	}

	protected void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The adapter sizes the list height to its rows. Clicks, focus and selection are turned off so
	 * the list only displays, and the choice mode is set only on API 11 and up.
	 */
	private void setAppList() {
		gameAdapter = new PPCommonAdapter<PPGameItem>(getApplicationContext(), R.layout.pp_row_common_list);
		gameAdapter.setListViewHeightAutoChange(appList);
		appList.setAdapter(gameAdapter);
		if (Build.VERSION.SDK_INT >= 11) {
			appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		appList.setClickable(false);
		appList.setFocusable(false);
		appList.setSelected(false);	
		
		final BitmapDrawable bitmapDrawable = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
		// Each returned App is added as a PPGameItem with the loading icon drawable and the small
		// profile size. The header text is formatted with the returned count. A null result leaves
		// the list and header untouched.
		PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {
			@Override
			public void addItem(List<App> result) {
				if (result != null) {
					for(App app : result) {
						gameAdapter.add(new PPGameItem(app, bitmapDrawable, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small) ));
					}
					
					listTitle.setText(getString(R.string.pp_unregister_list_title, result.size()));
				}				
			}
		}, -1L, new PagingParam(0, 99999));
		gameAdapter.notifyDataSetChanged();
	}
}
