/*
 * A player profile header that inflates a layout holding the player's image, nickname and feeling
 * text, and wires its clicks: the image or its edit button opens the profile, and the chat box
 * opens a dialog to edit the feeling. Confirming the dialog sends the typed text through
 * PPCore.updateFeeling. That callback shows a progress dialog, notifies an optional
 * PlayerFeelingUpdateListener, and on success copies the text into the feeling view and reports
 * the profile change. prepareEditFeelingDialog only works on a dialog built by
 * makeFeelingEditDialog, because it finds the EditText by the id set there.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPPlayerInfo extends RelativeLayout {
  /**
   * Id given to the dialog's EditText so that prepareEditFeelingDialog can look it up again with
   * findViewById.
   */
  private int FEELING_TEXT_ID = 888;
  /**
   * When true, prepareEditFeelingDialog leaves the edit box empty instead of refilling it with the
   * current feeling.
   */
  private boolean usingDialog = false;
  /**
   * Enforced by a LengthFilter on the dialog input, so characters past the 28th are dropped as
   * they are typed or pasted.
   */
  private final int MAX_FEELING_LENGTH = 28;
  
  ImageView image;
  TextView nick;
  TextView feeling;
  Button imageEditBtn;
  LinearLayout chatbox;
  
  /**
   * Optional, and every use inside the update callback checks it for null first.
   */
  PlayerFeelingUpdateListener listener = null;
  /**
   * Click handlers act only when this is an Activity, and setContext can replace it after
   * construction.
   */
  Context mContext;
  
  public interface PlayerFeelingUpdateListener {
    public void prepareFeelingUpdate();
    public void onFeelingUpdate(String feelings);
    public void onFeelingUpdateFail(Throwable th);
  }
  
  public PPPlayerInfo(Context context) {
    this(context, null);
  }
  
  public PPPlayerInfo(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PPPlayerInfo(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.pp_widget_player_info, this);
    image = (ImageView)findViewById(R.id.pp_player_image);
    nick = (TextView)findViewById(R.id.pp_player_nick);
    feeling = (TextView)findViewById(R.id.pp_player_feeling);
    imageEditBtn = (Button)findViewById(R.id.pp_player_image_btn);
    chatbox = (LinearLayout)findViewById(R.id.pp_player_chatbox);
    setListener();
    
    // The feeling is shown read-only here and can only be changed through the edit dialog.
    feeling.setEnabled(false);
    feeling.setFocusable(false);
  }
  
  private void setListener() {
    
    // Clicking the feeling box opens the feeling edit dialog
    chatbox.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mContext instanceof Activity) {
          // The dialog needs an Activity window, which is why the instanceof check comes first.
          makeFeelingEditDialog((Activity) mContext).show();
        }
      }
    });
    
    OnClickListener profileChangeListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mContext instanceof Activity) {
          PPImpl.getInstanceIfValid().openProfile(mContext, "image", null);
        }
      }
    };
    
    image.setOnClickListener(profileChangeListener);
    imageEditBtn.setOnClickListener(profileChangeListener);
  }
  
  public ImageView getImage() {
    return image;
  }

  public void setImage(ImageView image) {
    this.image = image;
  }

  public TextView getNick() {
    return nick;
  }

  public void setNick(TextView nick) {
    this.nick = nick;
  }

  public TextView getFeeling() {
    return feeling;
  }

  public void setFeeling(EditText feeling) {
    this.feeling = feeling;
  }
  
  /**
   * Hides the edit button and clears the image and chat box handlers, so neither the profile nor
   * the feeling dialog can be opened from this view.
   */
  public void setNonEditable() {
    imageEditBtn.setVisibility(View.GONE);
    image.setFocusable(false);
    setFocusable(false);
    image.setOnClickListener(null);
    chatbox.setOnClickListener(null);
  }
  
  public void setUsingDialog() {
    this.usingDialog = true;
  }
  
  public PlayerFeelingUpdateListener getFeelingUpdateListener() {
    return listener;
  }

  public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
    this.listener = listener;
  }

  public void setContext(Activity ctx) {
    mContext = ctx;
  }
  
  /**
   * Builds the dialog without showing it, and the caller decides when to show it. The edit box
   * starts with the current feeling, and append leaves the cursor at the end of that text.
   */
  public Dialog makeFeelingEditDialog(final Activity activity) {
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    
    dialog.setTitle(activity.getString(R.string.pp_request_feeling));
    final EditText ed = new EditText(activity);
    ed.setId(FEELING_TEXT_ID);
    ed.append(getFeeling().getText().toString());
    ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_FEELING_LENGTH)});
    ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
    ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // Pressing Done on the keyboard clicks the positive button, which runs
          // FeelingUpdateListener as if the user had tapped confirm.
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Enter key events are reported as handled, and every other action returns false.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          return true;
        }
        return false;
      }
    });
    
    dialog.setView(ed);
    
    // setButton and setButton2 register the positive and negative buttons, and the positive one is
    // the button clicked on Done.
    dialog.setButton(activity.getString(R.string.pp_confirm), new FeelingUpdateListener(ed, activity));
    dialog.setButton2(activity.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {  
      public void onClick(DialogInterface dialog, int which) {  
        UIHelper.hideKeyboard(getContext(), getWindowToken());
      }  
    });
    
    return dialog;
  }
  
  /**
   * Call this before reshowing a dialog from makeFeelingEditDialog. It pins the dialog to the top
   * with a margin, asks for a visible keyboard with a resizing layout, and resets the text.
   */
  public void prepareEditFeelingDialog(Dialog diag) {
    WindowManager.LayoutParams wlp = diag.getWindow().getAttributes();
    wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    wlp.gravity = Gravity.TOP;
    wlp.y = getResources().getDimensionPixelOffset(R.dimen.pp_diag_margin_top);
    
    EditText ed = (EditText) diag.findViewById(FEELING_TEXT_ID);
    ed.setText("");
    if (!usingDialog) {
      ed.append(getFeeling().getText().toString()); 
    }
    // The edited attributes only take effect once they are written back here.
    diag.getWindow().setAttributes(wlp);
  }

  class FeelingUpdateListener implements DialogInterface.OnClickListener {
    EditText ed;
    Activity act;
    
    public FeelingUpdateListener(EditText ed, Activity act) {
      this.ed = ed;
      this.act = act;
    }
    
    public void onClick(DialogInterface dialog, int which) {
      // The request carries the text as it was when confirm was clicked, and onSuccess reads the
      // EditText again to display it.
      PPCore.getInstance().updateFeeling(new ApiCallbackAdapter<Boolean>() {
        ProgressDialog diag;
        
        @Override
        public void onPrepare() {
          // The progress dialog is created here and dismissed in both onError and onSuccess, so it
          // never outlives the request's result.
          diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
          diag.show();
          if (listener != null) {
            listener.prepareFeelingUpdate();
          }
        }

        @Override
        public void onError(Throwable th) {
          UIHelper.dismissDialogSafely(diag);
          if (listener != null) {
            listener.onFeelingUpdateFail(th);
          }
          UIHelper.hideKeyboard(getContext(), getWindowToken());
        }

        @Override
        public void onSuccess(Boolean val) {
          UIHelper.dismissDialogSafely(diag);
          String feel = ed.getText().toString();
          if (listener != null) {
            listener.onFeelingUpdate(feel);
          }
          feeling.setText(feel);
          UIHelper.hideKeyboard(getContext(), getWindowToken());
          // Only the feeling is reported, so the first argument is null.
          JSONManager.invokeOnProfileChange(null, feel, false);
        }
      }, ed.getText().toString());
    }
  }
}
