package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * Title bar of the SDK's screens: the title text, with an optional button on each side and the
 * back and close buttons. The back and close buttons show once a listener is set for them.
 */
public class PPTitle extends LinearLayout {

	final TextView text;
	final Button back;
	final Button close;
	Button left;
	Button right;

	public PPTitle(Context context) {
		this(context, null);
	}

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		back = newButton(context, context.getString(R.string.pp_prev));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(18);
		text.setGravity(Gravity.CENTER);
		if (attrs != null) {
			text.setText(Utility.getString(getResources(), attrs, "text"));
		}
		close = newButton(context, context.getString(R.string.pp_close));
		addView(back);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(close);
	}

	private static Button newButton(Context context, String label) {
		Button b = new Button(context);
		b.setText(label);
		b.setVisibility(View.GONE);
		return b;
	}

	public void setText(CharSequence title) {
		text.setText(title);
	}

	public CharSequence getText() {
		return text.getText();
	}

	/** The button left of the title, made on first use, labelled and shown. */
	public Button getLeftButton(String label) {
		if (left == null) {
			left = newButton(getContext(), label);
			addView(left, 0);
		}
		left.setText(label);
		left.setVisibility(View.VISIBLE);
		return left;
	}

	/** The button right of the title, made on first use, labelled and shown. */
	public Button getRightButton(String label) {
		if (right == null) {
			right = newButton(getContext(), label);
			addView(right, indexOfChild(close));
		}
		right.setText(label);
		right.setVisibility(View.VISIBLE);
		return right;
	}

	public void setBackImageClickListener(View.OnClickListener listener) {
		back.setOnClickListener(listener);
		back.setVisibility(View.VISIBLE);
	}

	public void setCloseImageClickListener(View.OnClickListener listener) {
		close.setOnClickListener(listener);
		close.setVisibility(View.VISIBLE);
	}

	public void setBackVisible(int visibility) {
		back.setVisibility(visibility);
	}
}
