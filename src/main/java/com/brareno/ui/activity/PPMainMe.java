package com.brareno.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPMainMe extends PPTitleActivity {

	/**
	 * Set from the login member's anonymous flag on every init(). It decides whether setMyInfo
	 * shows the merge-login button and whether setAnonyMemberId shows the member id.
	 */
	private boolean isAnonymousUser = true;

	private static int USERTYPE_ANONYMOUS = 1;
	private static int USERTYPE_PMANG = 2;
	private static int USERTYPE_SNS = 3;

	/**
	 * Written only in init(). A regPath that is neither empty nor an SnsService name leaves it
	 * unchanged, so it stays ANONYMOUS on the first init. Only the PMANG value is read afterwards,
	 * to offer the find-password button.
	 */
	private int userType = USERTYPE_ANONYMOUS;
	int ACTIVITY_CONTACT_PHONENUMBER_CHANGE = 124;

	private int ACTIVITY_POPUP_SNS_CONNECT = 127;
	int ACTIVITY_POPUP_MERGE = 128;

	PPPlayerInfo playerInfo;
	boolean disableFindPw = false;
	/**
	 * Static, so it outlives this activity instance. Once any contact export succeeds, later
	 * dashboards show the "updated" text instead of the stored refresh date.
	 */
	static boolean contactsRefreshed = false; // flag contacts updated.
	private boolean contactFriendsFunctionRecovery = false;
	/**
	 * Both flags start false and are filled from /friends/check. If that call fails they keep
	 * their last values, and settingContacts then enables or disables its buttons from them.
	 */
	boolean existContactFriends = false;
	boolean existPpFriends = false;
	/**
	 * Shared by every instance of this activity. The merge button sets it before requesting auth
	 * info, and it is cleared when that request fails or in onActivityResult.
	 */
	static AtomicBoolean isProcessing = new AtomicBoolean(false);

	/**
	 * A failed instance check finishes the activity, but super.onCreate has already run by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			this.finish();
		}
	}

	/**
	 * Each key is used twice: makeRequest tags a sub-request with it, and executeCompositeReq
	 * reads that sub-request's response back out of the result map.
	 */
	final String reqKeyMember = "app_member";
	final String reqKeySns = "sns_member";

	/**
	 * Holds the MemberInfo from the last successful composite response. It is null until one
	 * arrives.
	 */
	MemberInfo info;

	final int DIAG_PROFILE = 901;
	final int DIAG_FEELING = 902;
	final int DIAG_ERROR = 920;
	final int DIAG_PROGRESS = 922;
	final int DIAG_LOGOUT_CONFIRM = 931;
	final int DIAG_LOGOUT_ERROR = 932;
	final int DIAG_LOGOUT_PROGRESS = 933;
	final int DIAG_SEND_PASSWORD_RESET_EMAIL = 936;

	/**
	 * Legacy managed dialogs: each id is built once, and showDialog reuses it until removeDialog
	 * discards it. Id 4 builds the feeling editor from the player-info widget, and unknown ids go
	 * to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 4) {
			return playerInfo.makeFeelingEditDialog(this);
		} else if (id == DIAG_ERROR) {
			return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
		} else if (id == DIAG_PROGRESS) {
			return UIHelper.getLoadingDiag(this, R.string.pp_progress);
		} else if (id == DIAG_LOGOUT_CONFIRM) {
			return createLogoutDialog();
		} else if (id == DIAG_LOGOUT_ERROR) {
			return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_logout));
		} else if (id == DIAG_LOGOUT_PROGRESS) {
			return UIHelper.getLoadingDiag(this, R.string.pp_process_logout);
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Runs before every display of dialog 4, so the cached feeling dialog is refreshed with the
	 * current feeling each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 4) {
			playerInfo.prepareEditFeelingDialog(dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);
		// The flag is static, so any result from any child activity re-enables the merge button.
		isProcessing.set(false); // PopUp 이후 팝업 또 뜨는것 방지

		// A non-OK result skips all handling here and goes only to the superclass.
		if (resultCode == RESULT_OK) {

			// A successful merge ends the dashboard and returns to the game rather than redrawing
			// for the merged account.
			if (requestCode == ACTIVITY_POPUP_MERGE) {
				UIHelper.exitToGame(this);

			} else if (UIHelper.isImageGetRequest(requestCode) && data != null) {
				// Image-picker results that carry data only show the pp_err_update_memberprofile
				// confirm message here.
				UIHelper.showConfirmDiag(this, getString(R.string.pp_err_update_memberprofile));
			} else {
				// Any other OK result re-runs init(), for example the nickname editor started with
				// REQKEY_NICKNAME or the own-games screen (1223200). This re-fetches data and
				// rebuilds every section.
				init();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * exitToGame runs first, then the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		UIHelper.exitToGame(this);
		super.onBackPressed();
	}

	/**
	 * Order matters: playerInfo must be found before setListener and the later setters use it, and
	 * userType and isAnonymousUser must be set before the async reload fills the screen with them.
	 */
	@Override
	public void init() {
		playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
		Member loginMember = PPCore.getInstance().getLoginMember();
		loginMember.getEmail();
		// An empty or missing registration path is treated as a PMANG account.
		if (loginMember.getRegPath() == null || loginMember.getRegPath().length() == 0) {
			userType = USERTYPE_PMANG;
		} else if (loginMember != null && loginMember.getRegPath() != null) {
			for (SnsService snsService : SnsService.values()) {
				if (snsService.toString().equals(loginMember.getRegPath())) {
					userType = USERTYPE_SNS;
					break;
				}
			}
		}
		isAnonymousUser = (loginMember.getAnonymousYn() == YN.Y) ? true : false;

		setTitle(getString(R.string.pp_dashboard));
		setListener();

		reloadData();
		initDataWithoutUpdate();
		((PPPlayerInfo) findViewById(R.id.pp_main_me_player_info)).setContext(this);

	}

	/**
	 * Without a login, control goes straight to gotoError with a token-expired exception and no
	 * request is sent. With a login, the friends check always leads into executeCompositeReq,
	 * whether it succeeds or fails.
	 */
	@Override
	protected void reloadData() {
		if (((PPImpl) PPImpl.getInstanceIfValid()).isLogin()) {
			// The callback parses {"value": {"exist_contact_friends": bool, "exist_pp_friends":
			// bool}}. A parse error is only logged and leaves both flags as they were.
			PPImpl.getInstanceIfValid().request("/friends/check", null, "GET", true, null, new PPCallback() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject = jsonObject.getJSONObject("value");
						existContactFriends = jsonObject.getBoolean("exist_contact_friends");
						existPpFriends = jsonObject.getBoolean("exist_pp_friends");
					} catch (JSONException e) {
						PPLog.e("getFriendsExist jsonexception ", e);
					}
					// The composite request is sent only after the flags are set, because
					// settingContacts, run in its callback, reads them.
					executeCompositeReq();
					// Result code 1123888 is reported to the caller on both paths of the friends
					// check.
					setResult(1123888);
				}

				@Override
				public void onError(String reason) {
					// On failure the profile header is also filled at once from the cached login
					// member, before the composite response redraws it.
					executeCompositeReq();
					setMemberProfileInfo();
					setResult(1123888);
					return;
				}
			});
		} else {
			gotoError(new TokenExpiredException(null));
		}

	}

	@Override
	int getContentId() {
		return R.layout.pp_main_me;
	}

	private ProgressDialog pDialog;

	/**
	 * Builds the logout confirmation. The message is formatted with the member's nickname, and
	 * only the positive button starts the logout.
	 */
	private Dialog createLogoutDialog() {

		return UIHelper.makeConfirmDiag(this,

		getString(R.string.pp_logout_confirm, PPCore.getInstance().getLoginMember().getNickname()), true,

		new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					processLogout();
					break;
				}

			}

			// Shows a progress dialog and asks the core to log out. Success discards the progress
			// dialog and leaves for the game; failure closes it and shows the logout error.
			private void processLogout() {
				showDialog(DIAG_LOGOUT_PROGRESS);
				PPCore.getInstance().logoutForDashboard(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						removeDialog(DIAG_LOGOUT_PROGRESS);
						UIHelper.exitToGame(PPMainMe.this);
					}

					@Override
					public void onError(Throwable error) {
						// dismissDialog throws if that dialog id was never shown through
						// showDialog, so the failure is only logged and the error dialog still
						// appears.
						try {
							dismissDialog(DIAG_LOGOUT_PROGRESS);
						} catch (Throwable e) {
							PPLog.w("pplus", "progress diag dismiss failed in PPMemberSetting", e);
						}
						showDialog(DIAG_LOGOUT_ERROR);
					}

				});
			}
		}, R.string.pp_logout);
	}

	/**
	 * Only a failed feeling update is handled, by showing an error confirm. The prepare and
	 * success hooks do nothing here.
	 */
	private void setListener() {
		playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

			@Override
			public void prepareFeelingUpdate() {
			}

			@Override
			public void onFeelingUpdateFail(Throwable error) {
				UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_err_update_memberinfo));
			}

			@Override
			public void onFeelingUpdate(String updatedFeeling) {
			}
		});

	}

	/**
	 * The button's role depends on the live anonymous flag of the login member, not on
	 * isAnonymousUser. Anonymous members get the unregister flow, others the logout confirmation.
	 */
	final void setLogout() {
		Button btn = (Button) findViewById(R.id.pp_main_me_logout);
		if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
			// ANON
			btn.setText(R.string.pp_unregister_auto_info);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The activity is registered with UIHelper before the unregister confirmation
					// screen starts.
					UIHelper.registerActivity(PPMainMe.this);
					startActivity(new Intent(getApplicationContext(), PPUnregisterMemberConfirm.class));
				}
			});
		} else {
			// PMANG
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(DIAG_LOGOUT_CONFIRM);
				}
			});
		}
		// Own games is started for a result, so its RESULT_OK makes onActivityResult re-run
		// init().
		Button btn1 = (Button) findViewById(R.id.pp_main_me_own_games);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PPMainMe.this, PPOwnGames.class);
				startActivityForResult(intent, 1223200);
			}
		});
	}

	/**
	 * Runs after each member load and rebuilds the account list with a fresh adapter. Repeated
	 * calls replace the rows rather than adding to them.
	 */
	final void setMyInfo() {
		if (!Utility.isDomesticIP()) {
			TextView textView = (TextView) findViewById(R.id.pp_member_info);
			// The overseas note is appended to whatever the view currently shows, unless it is
			// already there.
			String overseasNote = getResources().getString(R.string.pp_overseas_user);
			if (!textView.getText().toString().endsWith(overseasNote)) {
				String infoText = textView.getText() + " ";
				infoText += overseasNote;
				textView.setText(infoText);
			}
		}
		RoundedRectListView settingList = (RoundedRectListView) findViewById(R.id.pp_setting_list_member);
		final PPLabelValueAdapter<PPLabelValueItem> adapter = new PPLabelValueAdapter<PPLabelValueItem>(
				getApplicationContext());
		final Member loginMember = PPCore.getInstance().getLoginMember();

		settingList.setAdapter(adapter);
		// Lets the adapter resize the list view to fit its rows.
		adapter.setListViewHeightAutoChange(settingList);

		playerInfo.getFeeling().setText(loginMember.getFeeling());

		// Anonymous members get a merge-login button and no email row; other members get an email
		// row and, if PMANG, possibly find-password.
		if (isAnonymousUser) { // 익명계정 이용중일 경우 (SNS 에도 가입이 안되어 있는 경우, pmang merge 보여줌).

			findViewById(R.id.pp_setting_login).setVisibility(View.VISIBLE);
			Button btn = (Button) findViewById(R.id.pp_setting_login_btn);
			btn.setText(R.string.pp_pmang_merge_login);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The shared flag blocks a second tap while an auth request or the merge
					// screen is pending. onActivityResult or the auth error callback clears it.
					if (isProcessing.get()) {

					} else {
						isProcessing.set(true);
						PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
							@Override
							public void onError(Throwable error) {
								isProcessing.set(false);
								JSONManager.invokeOnLoginFail(error);
							}

							@Override
							public void onSuccess(AuthInfo authInfo) {
								// The merge screen receives the fetched AuthInfo plus a marker
								// naming this dashboard. It is started with ACTIVITY_POPUP_MERGE
								// so a successful merge exits to the game.
								Intent intent = new Intent(PPMainMe.this, PPMemberMerge.class);
								intent.putExtra("merge_auth_info", authInfo);
								intent.putExtra("PREV_ACTIVITY", "dashboard");
								startActivityForResult(intent, ACTIVITY_POPUP_MERGE);
							}
						});
					}
				}
			});
		} else {
			if (userType == USERTYPE_PMANG) {

				// disableFindPw is set by executeCompositeReq when SSO is on and the SNS link
				// cannot be disconnected. In that case the button stays hidden.
				if (!disableFindPw) {
					Button findPW = (Button) findViewById(R.id.pp_find_pw);
					findPW.setVisibility(View.VISIBLE);
					findPW.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Appends from=ppsdk and the device language as query parameters to
							// the configured URL, then opens it through UIHelper.
							String findPWUrl = getApplicationContext().getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang="
									+ PPDeviceUtil.getDeviceLanguage();
							UIHelper.openUrlUseHistory(PPMainMe.this, findPWUrl);
						}
					});
				}
			}
			// The email row is shown without an arrow, and the click handler ignores REQKEY_EMAIL,
			// so it is read-only.
			adapter.add(new MemberEditItem(getResources().getString(R.string.pp_setting_myinfo_id), loginMember.getEmail(), REQKEY_EMAIL, false));
		}
		// Every member gets an editable nickname row with an arrow.
		adapter.add(new MemberEditItem(getResources().getString(R.string.pp_nickname), loginMember.getNickname(), REQKEY_NICKNAME, true));
		adapter.notifyDataSetChanged();
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				MemberEditItem item = (MemberEditItem) adapter.getItem(position);
				// Only the nickname row reacts. It opens the input screen with the attribute code
				// and current value, and uses the key itself as the request code.
				switch (item.reqKey) {
				case REQKEY_NICKNAME:
					Intent intent = new Intent(PPMainMe.this, PPMemberSettingInput.class);
					intent.putExtra("ATTR_CODE", item.reqKey);
					intent.putExtra("ATTR_VALUE", item.value);
					startActivityForResult(intent, item.reqKey);
					break;
				}
			}
		});
	}

	/**
	 * These double as row identifiers and as activity request codes.
	 */
	final static int REQKEY_EMAIL = 1123201;
	final static int REQKEY_NICKNAME = 1123204;

	/**
	 * One label/value row in the account list. reqKey picks the click action, and showArrow marks
	 * whether the row looks tappable.
	 */
	class MemberEditItem implements PPLabelValueItem {

		boolean showArrow = true;
		int reqKey;
		String label;
		String value;

		public MemberEditItem(String label, String value, int reqKey, boolean showArrow) {
			this.label = label;
			this.value = value;
			this.reqKey = reqKey;
			this.showArrow = showArrow;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public boolean showArrow() {
			return showArrow;
		}
	}

	/**
	 * Does nothing unless the core holds a Contact, which executeCompositeReq sets from the member
	 * info. Button states start from existContactFriends and existPpFriends, and each handler
	 * updates them after its server call succeeds.
	 */
	final void settingContacts() {
		Contact contact = PPCore.getInstance().getContact();
		if (contact != null) {
			String phoneNumber = contact.getPhoneNumber();
			findViewById(R.id.pp_setting_contacts).setVisibility(View.VISIBLE);
			LinearLayout btn = (LinearLayout) findViewById(R.id.pp_setting_contact_phone);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), PPMemberSettingPhoneAuth.class);
					startActivityForResult(intent, ACTIVITY_CONTACT_PHONENUMBER_CHANGE);
				}
			});
			((TextView) findViewById(R.id.pp_setting_contact_txt_mynumber)).setText(phoneNumber);
			final Button btnAllFriendsInit = (Button) findViewById(R.id.pp_setting_friends_refresh_all_btn);
			final Button btnDeleteContactFriend = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
			final Button btnGameFriendsInit = (Button) findViewById(R.id.pp_setting_friends_delete_game_friend_btn);
			final Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);
			// With contact friends the section is in delete mode. Without them it switches to
			// recovery mode, and reset-all is disabled only if there are no game friends either.
			if (existContactFriends) {
				btnDeleteContactFriend.setEnabled(true);
				changeContactsFriendsFunction(false);
				btnAllFriendsInit.setEnabled(true);
			} else {
				btnDeleteContactFriend.setEnabled(true);
				changeContactsFriendsFunction(true);
				if (!existPpFriends) {
					btnAllFriendsInit.setEnabled(false);
				}
			}
			// Deleting game friends is possible only when the server reported game friends.
			if (existPpFriends) {
				btnGameFriendsInit.setEnabled(true);
			} else {
				btnGameFriendsInit.setEnabled(false);
			}
			// After confirmation the friends are deleted with flags (true, true). Success disables
			// reset-all, game-friend and refresh buttons and puts the contact section into
			// recovery mode. Errors are ignored and leave the buttons as they were.
			btnAllFriendsInit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_refresh_all), true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
								@Override
								public void onError(Throwable error) {
								}

								@Override
								public void onSuccess(String string) {
									btnAllFriendsInit.setEnabled(false);
									btnGameFriendsInit.setEnabled(false);
									btnRecentRefresh.setEnabled(false);
									changeContactsFriendsFunction(true);
								}
							}, true, true);

						}
					}, R.string.pp_confirm, true);
				}
			});

			// The branch is chosen at click time from existContactFriends, which
			// changeContactsFriendsFunction keeps in step with the label. The same button
			// therefore toggles between delete and re-search.
			btnDeleteContactFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (existContactFriends) {

						UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_delete_contact_friend), true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes with flags (false, true). Success switches to
										// recovery mode, and reset-all is disabled only if no game
										// friends remain.
										PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
											@Override
											public void onError(Throwable error) {
											}

											@Override
											public void onSuccess(String string) {
												changeContactsFriendsFunction(true);
												if (!existPpFriends) {
													btnAllFriendsInit.setEnabled(false);
												}
											}
										}, false, true);

									}
								}, R.string.pp_confirm, true);

					} else {
						UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_research_contact_friend), true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Re-search first restores phone contacts. Only on success
										// does it return to delete mode and then export contacts,
										// whose success marks contacts refreshed. A restore error
										// is only logged.
										PPCore.getInstance().restorePhoneContact(new ApiCallbackAdapter<String>() {

											@Override
											public void onError(Throwable error) {
												PPLog.e("restorePhoneContact error: ", error);
											}

											@Override
											public void onSuccess(String string) {
												changeContactsFriendsFunction(false);
												btnAllFriendsInit.setEnabled(true);
												PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
													@Override
													public void onError(Throwable error) {
													}

													@Override
													public void onSuccess(Long timestamp) {
														contactsRefreshed = true;
														setContactRefreshText();
													}
												});
											}
										});
									}
								}, R.string.pp_confirm, true);
					}
				}
			});
			// Deletes with flags (true, false). Success also clears existPpFriends, so a later
			// contact-friend deletion disables reset-all.
			btnGameFriendsInit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_delete_game_friend), true,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
										@Override
										public void onError(Throwable error) {
										}

										@Override
										public void onSuccess(String string) {
											btnGameFriendsInit.setEnabled(false);
											existPpFriends = false;
										}
									}, true, false);

								}
							}, R.string.pp_confirm, true);
				}
			});
			// Exports contacts without a confirmation. Only success changes the refresh label, and
			// errors are ignored.
			btnRecentRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
						@Override
						public void onError(Throwable error) {
						}

						@Override
						public void onSuccess(Long timestamp) {
							contactsRefreshed = true;
							setContactRefreshText();
						}
					});
				}
			});
		}
	}

	/**
	 * Switches the contact-friend section between its two modes. recovery=true shows the recovery
	 * text and re-search button, marks no contact friends and disables refresh; false does the
	 * reverse. The flag change is what makes the next delete-button click pick the other branch.
	 */
	final void changeContactsFriendsFunction(boolean recovery) {
		TextView txtContactFriend = (TextView) findViewById(R.id.pp_setting_friends_delete_contact_friend);
		Button btnDeleteContactFriend = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
		Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);
		if (recovery) {
			txtContactFriend.setText(R.string.pp_setting_friends_recovery_contact_friend);
			btnDeleteContactFriend.setText(R.string.pp_research);
			existContactFriends = false;
			btnRecentRefresh.setEnabled(false);
		} else {
			txtContactFriend.setText(R.string.pp_setting_friends_delete_contact_friend);
			btnDeleteContactFriend.setText(R.string.pp_delete);
			existContactFriends = true;
			btnRecentRefresh.setEnabled(true);
		}
	}

	/**
	 * set block pushes
	 */
	final void setBlockPush() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.pp_setting_check_block_push);
		boolean pushAllow = PPImpl.getInstanceIfValid().isPushAllow();
		boolean localPushAllow = PPImpl.getInstanceIfValid().isLocalPushAllow();
		// Checked only when both remote and local push are disallowed. For example, push allowed
		// with local push disallowed leaves it unchecked.
		checkBox.setChecked(!pushAllow && !localPushAllow);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling always sets both settings to the same value, the opposite of the check
				// state.
				PPImpl.getInstanceIfValid().setPushAllow(!isChecked);
				PPImpl.getInstanceIfValid().setLocalPushAllow(!isChecked);
			}
		});

	}

	/**
	 * The publisher code is matched without case: INT and NPS get their own text, and any other
	 * code falls back to the GMS text.
	 */
	private void setPublisherInfo() {
		TextView tvPublisherInfo = (TextView) findViewById(R.id.pp_publisher_info);
		TextView tvPublisherLink = (TextView) findViewById(R.id.pp_publisher_info_link);

		if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher()))
			tvPublisherInfo.setText(R.string.pp_publisher_int);
		else if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
			tvPublisherInfo.setText(R.string.pp_publisher_nps);
		} else {
			tvPublisherInfo.setText(R.string.pp_publisher_gms);
		}
		tvPublisherLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is chosen again at click time with the same INT/NPS/other rule and
				// opened by any app that handles ACTION_VIEW.
				String publisherLink = PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT") ? getApplicationContext().getString(
						R.string.pp_publisher_int_url) : PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS") ? getApplicationContext()
						.getString(R.string.pp_publisher_nps_url) : getApplicationContext().getString(R.string.pp_publisher_gms_url);

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(publisherLink));
				startActivity(i);
			}
		});
	}

	/**
	 * Only acts when a Contact exists. The label is the recent-refresh prefix followed by either
	 * the "updated" text or the stored refresh time.
	 */
	final void setContactRefreshText() {
		Contact contact = PPCore.getInstance().getContact();
		if (contact != null) {
			String contactsRefreshedText = "";
			// A successful export in this process wins over the stored date.
			if (contactsRefreshed) {
				contactsRefreshedText += getApplicationContext().getString(R.string.pp_setting_contact_refresh_updated);
			} else {
				Date contactRefreshDate = null;
				contactRefreshDate = contact.getRefreshDt();
				if (contactRefreshDate != null) {
					// Formats with a 12-hour clock and AM/PM marker. With no stored date only the
					// prefix is shown.
					contactsRefreshedText += DateFormat.format("yyyy-MM-dd h:mm aa", contactRefreshDate.getTime());
				}
			}
			contactsRefreshedText = getApplicationContext().getString(R.string.pp_setting_contacts_recent_refresh) + contactsRefreshedText;
			TextView txtRecent = (TextView) findViewById(R.id.pp_setting_contacts_recent_refresh);
			txtRecent.setText(contactsRefreshedText);
		}
	}

	/**
	 * Loads the member with a splash shown during the call. Success copies feeling and nickname
	 * into the login member before the sections are filled. Failure fills only the account list
	 * and logout button and shows a network error.
	 */
	private void getMyMemberInfo() {
		PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {

			@Override
			public void onPrepare() {
				showLoadingSplash();
			}

			@Override
			public void onError(Throwable error) {
				setMyInfo();
				setLogout();
				stopLoadingSplash();
				UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
			}

			@Override
			public void onSuccess(MemberInfo memberInfo) {
				Member loginMember = PPCore.getInstance().getLoginMember();
				loginMember.setFeeling(memberInfo.getFeeling());
				loginMember.setNickname(memberInfo.getNickname());
				setMyInfo();
				settingContacts();
				setLogout();
				setAnonyMemberId();
				stopLoadingSplash();
			}

		}, 0L);
	}

	/**
	 * Sends the combined member and SNS request built by makeRequest. A transport error goes to
	 * gotoError. A response that cannot be read still fills the screen, but with an error dialog.
	 */
	final void executeCompositeReq() {
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

			@Override
			public void onError(Throwable paramThrowable) {
				PPLog.d("pplus", "dashboard composite error " + paramThrowable);
				gotoError(paramThrowable);
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				PPLog.d("pplus", "composite req success : " + result);

				try {
					CompositeRespItem respItem;

					MemberInfo appMember;
					// Any missing key, null item or wrong result type throws here. The catch below
					// turns that into settingMain(false).
					respItem = result.get(reqKeyMember);
					appMember = (MemberInfo) respItem.getResultObject();
					info = appMember;

					// Caches the contact for settingContacts and copies feeling, nickname and
					// image URL into the shared login member. The header and list then read these
					// copies.
					PPCore.getInstance().setContact(appMember.getContact());
					Member loginMember = PPCore.getInstance().getLoginMember();
					loginMember.setFeeling(info.getFeeling());
					loginMember.setNickname(info.getNickname());
					loginMember.setProfileImgUrl(info.getProfileImgUrl());

					SnsSsoResult snsSso = (SnsSsoResult) result.get(reqKeySns).getResultObject();
					// Find-password is hidden only when SSO is active and the SNS link cannot be
					// disconnected. The flag is never reset to false within this instance.
					if (snsSso.getSsoYn() == YN.Y && !snsSso.getIsAbleToDisconnect()) {
						disableFindPw = true;
					}
					settingMain(true);
				} catch (Throwable exp) {
					PPLog.w("pplus", "exception : " + exp);
					settingMain(false);
				}
			}

			// Fills every member-dependent section in a fixed order, then closes the splash.
			// result=false only adds the network error dialog.
			private void settingMain(boolean result) {
				setMyInfo();
				setMemberProfileInfo();
				settingContacts();
				setLogout();
				setAnonyMemberId();
				setBlockPush();
				if (result == false) {
					UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
				}
				stopLoadingSplash();
			}
		}, makeRequest(), null);
	}

	private CompositeUrlRequest makeRequest() {
		// Asks for this app's member info for "@self", using the configured app id. The SNS SSO
		// item takes no parameters.
		Map<String, Object> params = Util.newMap("app_id", Long.valueOf(PPCore.getInstance().getConfig().appId), "member_id", "@self");
		CompositeUrlRequest compositeReq = new CompositeUrlRequest(HttpMethod.GET);
		compositeReq.addReqItem(new CompositeReqItem(reqKeyMember, RequestFactory.MEMBER_INFO, params));
		compositeReq.addReqItem(new CompositeReqItem(reqKeySns, RequestFactory.GET_SNS_SSO_TOKEN, null));
		PPLog.d("pplus", "url : " + compositeReq.toString());
		return compositeReq;
	}

	private void initDataWithoutUpdate() {
		setPublisherInfo();
		setCopyright();
	}

	private void setCopyright() {
		TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);

		String copyrightMsg = getString(R.string.pp_copyright);

		if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
			copyrightMsg = getString(R.string.pp_copyright_nps);
		} else if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
			copyrightMsg = getString(R.string.pp_copyright_int);
		}

		// the text between the two "!" markers is highlighted
		int startIndex = copyrightMsg.indexOf("!");
		// For example, in "Foo !Bar! baz" startIndex is 4 and lastIndexOf gives 8, so endIndex is
		// 7. After the markers are removed, "Foo Bar baz" has "Bar" at 4 to 7, the span's
		// exclusive end.
		int endIndex = copyrightMsg.lastIndexOf("!") - 1;
		copyrightMsg = copyrightMsg.replace("!", "");

		SpannableStringBuilder ssb = new SpannableStringBuilder(copyrightMsg);
		// The marked text is drawn in opaque white.
		ssb.setSpan(new ForegroundColorSpan(0xFFFFFFFF), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCopyright.setText(ssb);
	}

	/**
	 * Reads only the cached login member, so it shows whatever the last composite response or
	 * login stored. Each widget part is updated only if the player-info view provides it.
	 */
	protected void setMemberProfileInfo() {

		Member loginMember = PPCore.getInstance().getLoginMember();

		// setting profile image
		// using profile image from login Member since it's stored at login
		// process.
		if (playerInfo.getImage() != null) {
			// PPUrlImage is given the loading icon, the default user icon and the profile URL. Its
			// returned drawable is shown first, and the callback swaps in the loaded image when it
			// arrives.
			playerInfo.getImage().setBackgroundDrawable(
					new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()), Utility.getBitmapDrawable(
							R.drawable.pp_user_icon_default, getResources()), loginMember.getProfileImgUrl()).setCustomImageCoord(
							Utility.getBigProfileImageCoord(getResources())).getIcon(new PPImageCallback() {
						@Override
						public void onImageLoaded(BitmapDrawable icon) {
							playerInfo.getImage().setBackgroundDrawable(icon);
						}
					}));
		}

		// setting nick name
		if (playerInfo.getNick() != null) {
			playerInfo.getNick().setText(loginMember.getNickname());
		}

		// setting feeling
		if (playerInfo.getFeeling() != null) {
			playerInfo.getFeeling().setText(loginMember.getFeeling());
		}

	}

	/**
	 * Only anonymous members see the id row. The numeric id is turned into text by concatenating
	 * it with an empty string.
	 */
	final void setAnonyMemberId() {
		if (isAnonymousUser) {
			findViewById(R.id.pp_setting_anony_memberid_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pp_setting_anony_memberid)).setText(PPCore.getInstance().getMemerId() + "");
		}
	}
}
