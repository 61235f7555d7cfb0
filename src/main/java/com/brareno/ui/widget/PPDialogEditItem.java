package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The input field of the SDK's small forms (the phone verification number).
 */
public class PPDialogEditItem extends PPEditItem {

	public PPDialogEditItem(Context context) {
		super(context);
	}

	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getText() {
		return getEditVal();
	}

	public void setText(String text) {
		edit.setText(text);
	}
}
