package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.brareno.ui.widget.PPTitle;

/**
 * The title bar of the white screens and dialogs (id pp_white_title); it is the SDK's title bar,
 * PPTitle.
 */
public class PPWhiteTitle extends PPTitle {

	public PPWhiteTitle(Context context) {
		super(context);
	}

	public PPWhiteTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
