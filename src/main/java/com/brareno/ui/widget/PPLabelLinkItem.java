package com.brareno.ui.widget;

/** A label that links to a page, both as resource ids (the terms links). */
public interface PPLabelLinkItem {
	int getLabelRes();

	int getUrlRes();
}
