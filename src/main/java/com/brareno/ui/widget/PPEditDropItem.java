package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An input field with a drop-down of earlier values (login ids, the device's email accounts).
 * The arrow that opens the list stays hidden until the screen gives the field a list.
 */
public class PPEditDropItem extends PPEditItem {

	private final TextView iconArrow;

	public PPEditDropItem(Context context) {
		this(context, null);
	}

	public PPEditDropItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAutoCompleteTextView().setThreshold(1);
		iconArrow = new TextView(context);
		iconArrow.setText("\u25BC");
		iconArrow.setPadding(16, 8, 16, 8);
		iconArrow.setVisibility(View.GONE);
		iconArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
		addView(iconArrow);
	}

	@Override
	EditText newEdit(Context context) {
		return new AutoCompleteTextView(context);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return (AutoCompleteTextView) edit;
	}

	public View getIconArrow() {
		return iconArrow;
	}

	/** Opens the list when there is one and the field is on screen. */
	public void showDropDown() {
		AutoCompleteTextView view = getAutoCompleteTextView();
		if (view.getAdapter() != null && view.getAdapter().getCount() > 0 && view.getWindowToken() != null) {
			view.showDropDown();
		}
	}

	/** Moves the focus to the next field once a value is picked from the list. */
	public void selectedNextFocus(final PPEditItem next) {
		getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				next.requestFocus();
			}
		});
	}
}
