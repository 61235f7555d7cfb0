package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;

/** Rows of label and value, with an arrow on the rows that open an editor. */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_common_list);
	}

	@Override
	public void drawViews(View parent, T item) {
		((TextView) parent.findViewById(R.id.pp_row_title)).setText(item.getLabel());
		((TextView) parent.findViewById(R.id.pp_row_value)).setText(item.getValue());
		parent.findViewById(R.id.pp_row_arrow).setVisibility(item.showArrow() ? View.VISIBLE : View.GONE);
	}
}
