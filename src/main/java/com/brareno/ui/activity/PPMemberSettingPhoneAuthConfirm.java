/*
 * Runs the second step of phone verification: it shows the number passed as the "phone_number"
 * extra, counts down a three-minute window, and sends the typed code to PPCore to register or
 * change the member's phone. A receiver for SMS broadcasts fills the code field when Utility finds
 * a code in an incoming message. Confirm sends the code and, on success, stores the returned
 * contact and finishes with RESULT_OK. Retry asks PPCore to send a new code and restarts the
 * countdown. startTimer and handlerCounter share the count and expireCount state, and onDestroy
 * removes pending ticks and the receiver.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PPMemberSettingPhoneAuthConfirm extends PPTitleActivity {

    String phoneNumber;
    PPDialogEditItem editAuthNumber;

    TextView tvCount;
    
    /**
     * Number of ticks in one countdown: 180 ticks of DELAY_SEC (1000 ms) make three minutes, which
     * matches the 3-minute start time set in startTimer.
     */
    private static final int MAX_COUNT = 180; 
    /**
     * Ticks elapsed since the last startTimer; it is reset to 0 there and incremented once per
     * handlerCounter message.
     */
    int count;
    /**
     * Start time of the countdown; only its minutes and seconds reach the screen through the mm:ss
     * format.
     */
    Date expireCount;

    private Button btnConfirm;
    private Button btnRetry;

    /**
     * Dialog ids passed to showDialog and removeDialog and resolved in onCreateDialog.
     */
    final int DIAG_ERROR = 920;
    final int DIAG_ERROR_AUTH_NUMBER = 922;
    final int DIAG_PROGRESS = 950;
    
    String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
    
    /**
     * Registered once in init on the application context, so onDestroy must unregister it or it
     * outlives the activity.
     */
    private BroadcastReceiver smsBroadcastReceiver = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!Utility.checkValidInstance(true)) {
            finish();
        }
        
    }

    
    /**
     * Initialize UIs.
     */
    @Override
    void init() {
                // The null check keeps a repeated init call from registering a second receiver.
                if (smsBroadcastReceiver == null) {
                    smsBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Utility extracts a code from the SMS intent, given the number from
                            // PPCore.getPphone(); null means no code was found and the field is
                            // left as it is.
                            String verificationCode = Utility.getSMSBroadcastMessage(intent, PPCore.getInstance().getPphone());

                            if (verificationCode != null) {
                                
                                ((PPDialogEditItem)findViewById(R.id.pp_auth_number)).setText(verificationCode);
                            }
                        }
                    };
                    // The receiver is registered on the application context rather than the
                    // activity, so onDestroy unregisters it through getApplicationContext() as
                    // well.
                    getApplicationContext().registerReceiver(smsBroadcastReceiver, new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
                }
            
            if (getIntent() != null) {
                // phoneNumber stays null when the extra is absent; it is used both in the guide
                // text and in every request.
                phoneNumber = getIntent().getStringExtra("phone_number");
            }
            
            TextView tvGuide1 = (TextView) findViewById(R.id.pp_phone_auth_confirm_guide_1);
            tvGuide1.setText(getApplicationContext().getString(R.string.pp_setting_phone_auth_confirm_guide_1, phoneNumber));
            
            tvCount = (TextView) findViewById(R.id.pp_auth_count);
            
            setTitle(getString(R.string.pp_setting_phone_auth_confirm_title));
            
            editAuthNumber = (PPDialogEditItem) findViewById(R.id.pp_auth_number);
            // A numeric input type makes the soft keyboard offer digits for the code.
            editAuthNumber.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
            
            btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);
            btnRetry = (Button) findViewById(R.id.pp_btn_retry);
            
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UIHelper.hideIME(editAuthNumber.getEdit(), true);
                    
                    // A blank or whitespace-only code is rejected locally with a toast, and no
                    // request is sent.
                    if(editAuthNumber.getText().trim().length() == 0) { 
                        showToast(R.string.pp_err_check_auth_number);
                        return;
                    }

                    // Both callbacks remove the progress dialog; removeDialog also discards the
                    // instance, so onCreateDialog builds a fresh one next time.
                    showDialog(DIAG_PROGRESS);

                    PPCore.getInstance().sendRegisterOrChangePickedPhone(new ApiCallbackAdapter<MemberInfo>() {

                        @Override
                        public void onSuccess(MemberInfo result) {
                            removeDialog(DIAG_PROGRESS);
                            // The contact in the returned MemberInfo replaces PPCore's cached
                            // contact before the caller receives RESULT_OK.
                            PPCore.getInstance().setContact(result.getContact());
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable error) {
                            removeDialog(DIAG_PROGRESS);
                            PPLog.e(error.getMessage());
                            // Every error shows the same dialog, which is built from the no-match
                            // message string.
                            showDialog(DIAG_ERROR_AUTH_NUMBER);
                        }
                    }, phoneNumber, editAuthNumber.getText().trim());

                }
            });
            
            btnRetry.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UIHelper.hideIME(editAuthNumber.getEdit(), true);
                    
                    showDialog(DIAG_PROGRESS);

                    // Asks PPCore to send a new code to the same number with the Korean country
                    // code; on success the only effect is dismissing the progress dialog.
                    PPCore.getInstance().sendPreRegisterOrChangePickedPhone(new ApiCallbackAdapter<String>() {

                        @Override
                        public void onSuccess(String result) {
                            removeDialog(DIAG_PROGRESS);
                        }

                        @Override
                        public void onError(Throwable error) {
                            removeDialog(DIAG_PROGRESS);
                            PPLog.e(error.getMessage());
                            showDialog(DIAG_ERROR);        
                        }
                    }, phoneNumber, UIHelper.COUNTRY_CODE_KOREA);
                    
                    // The countdown restarts as soon as retry is tapped, without waiting for the
                    // resend result.
                    startTimer();
                    
                }
            });
            
            
            startTimer();

            reloadData();
    }

    @Override
    int getContentId() {
        return R.layout.pp_member_setting_phone_auth_confirm;
    }

    /**
     * The Handler is created on the thread that builds the activity, so its ticks run there and
     * can update tvCount. Each message with what 0 is one tick, and each tick schedules the next
     * until count reaches MAX_COUNT.
     */
    private Handler handlerCounter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count++;
            // remaining time, counted down from expireCount one second per tick
            Date remaining = new Date(expireCount.getTime() - count * (long) DELAY_SEC);
            tvCount.setText(new SimpleDateFormat("mm:ss", Locale.US).format(remaining));
            
            // At count 1 the text reads 02:59 (3:00 minus 1000 ms). At count 180 it reads 00:00,
            // and no further tick is posted, so that text stays on screen.
            if (count < MAX_COUNT) {
                sendEmptyMessageDelayed(0, DELAY_SEC);
            }
        }
    };
    
    @Override
    protected void reloadData() {
    	// There is nothing to fetch on this screen, so this only hides the loading splash.
    	stopLoadingSplash();
    }

    /**
     * Create dialog instances.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIAG_ERROR_AUTH_NUMBER) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_setting_phone_auth_confirm_error_nomatch));
        } else if (id == DIAG_ERROR) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
        } else if (id == DIAG_PROGRESS) {
            return UIHelper.getLoadingDiag(this, R.string.pp_progress);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping any pending tick stops the Handler from touching views after the activity is
        // destroyed.
        handlerCounter.removeMessages(0);
        if (smsBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
        }
    }
    
    /**
     * Queued ticks are removed first, so a call during a running countdown restarts it instead of
     * starting a second tick chain that would count twice as fast.
     */
    protected void startTimer() {
        count = 0;
        handlerCounter.removeMessages(0);
        // Uses the deprecated Date(year, month, day, hour, minute) constructor; for the mm:ss
        // display only the 3-minute part matters.
        expireCount = new Date(0, 0, 0, 0, 3);
        handlerCounter.sendEmptyMessageDelayed(0, DELAY_SEC);
    }


	/**
	 * Tick interval in milliseconds. It serves both as the Handler delay and as the amount
	 * subtracted from expireCount per tick.
	 */
	public static final int DELAY_SEC = 1000;
}
