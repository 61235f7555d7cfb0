/*
 * Lets the user change their nickname. onCreate checks for a valid instance, limits the text field
 * to 12 characters and passes input through NonSpaceInputFilter, then resizes the base layout to
 * fixed nickname-dialog dimensions, centred. The close icon and OK button get listener classes
 * that receive this dialog. Back press finishes the dialog and reports a nickname failure through
 * JSONManager, and btnRelease schedules a ReleaseRunnable 300 ms later.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.Utility;

/**
 * 닉네임 변경 다이얼로그
 */
public class PPSetProfileNickname extends PPWhiteBaseDialog {

    /*********************************************************
     * Methods
     * ********************************************************/
    /**
     * Dialog를 초기화시킨다.<br />
     * */
    @Override
    protected void init() {
    }

    /**
     * Dialog의 Layout을 output한다.<br />
     * 해당 메서드를 상속될 클래스에서 정의한다. output은 Layout ID로 한다.
     * */
    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_nickname;
    }

    /*********************************************************
     * Dialog Specific
     * ********************************************************/

    EditText editNickname;
    boolean btnClickedFlag = false;

    /**
     * Dialog가 create될 때에 호출된다.<br />
     * Dialog 초기화 작업을 이 메서드에서 진행한다.<br />
     * 
     * @param savedInstanceState
     *            이전 activity와 현재 activity와 이동할 때 넘어오는 parameter bundle.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setTitle(getString(R.string.pp_profile_nickname));

        editNickname = (EditText) findViewById(R.id.edit_profile_nickname);
        // Keeps the keyboard from switching to a full-screen extract editor in landscape, so the
        // small dialog stays visible while typing.
        editNickname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editNickname.setInputType(InputType.TYPE_CLASS_TEXT);
        // Filters run in array order: the length filter caps the text at 12 characters before
        // NonSpaceInputFilter sees it.
        editNickname.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12), new NonSpaceInputFilter()});

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pp_base_layout);

        // The cast assumes the base layout's parent is a FrameLayout; a different parent type
        // would throw a ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_height);
        params.gravity = Gravity.CENTER;
        viewGroup.setLayoutParams(params);

        titleView.setCloseImageClickListener(new NicknameCloseClickListener(this));
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new OkClickListener(this));
    }

    @Override
    public void onBackPressed() {
        finish();
        
        // Uses the same failure report as the image dialog's back press, tagged "nickname", with
        // true and no throwable.
        JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    final void btnRelease() {
        // Posting through the edit field's handler runs the ReleaseRunnable on the UI thread 300
        // ms after the call.
        editNickname.postDelayed(new ReleaseRunnable(this), 300);
    }

}
