// Part of the cafe SDK replacement (see Glink): the listener of the cafe's dialogs.
package com.naver.glink.android.sdk.ui;

import android.content.DialogInterface;

public class DialogHelper {

    public static abstract class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            onCanceled(dialog);
        }

        public void onCanceled(DialogInterface dialog) {
        }
    }
}
