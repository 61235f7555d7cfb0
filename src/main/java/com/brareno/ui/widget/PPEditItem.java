/*
 * Builds a horizontal row whose single-line EditText takes all width left by sibling views,
 * through a zero width and weight 1. Subclasses change the field's type by overriding newEdit.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brareno.ui.internal.Utility;

/**
 * One input field of the SDK's forms. The layout gives its hint as android:hint.
 */
public class PPEditItem extends LinearLayout {

	protected final EditText edit;

	public PPEditItem(Context context) {
		this(context, null);
	}

	public PPEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// newEdit is called from this constructor, so an override runs before the subclass's own
		// fields are assigned and must not use them.
		edit = newEdit(context);
		edit.setSingleLine(true);
		if (attrs != null) {
			edit.setHint(Utility.getString(getResources(), attrs, "hint"));
		}
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	EditText newEdit(Context context) {
		return new EditText(context);
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}
}
