package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the SDK's screens; its look comes from the layout. */
public class RoundedRectListView extends ListView {

	public RoundedRectListView(Context context) {
		super(context);
	}

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
