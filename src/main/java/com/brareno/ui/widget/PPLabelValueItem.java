package com.brareno.ui.widget;

/** One row of a PPLabelValueAdapter: a label, its value and whether the row opens an editor. */
public interface PPLabelValueItem {
	String getLabel();

	String getValue();

	boolean showArrow();
}
