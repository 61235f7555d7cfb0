package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the SDK's screens; its look comes from the layout. */
public class RectangleListView extends ListView {

	public RectangleListView(Context context) {
		super(context);
	}

	public RectangleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
