package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.ui.internal.Utility;

/**
 * List adapter of the SDK's screens: each row is the given layout, filled by setItemContent.
 */
public abstract class PPCommonBaseAdapter<T> extends ArrayAdapter<T> {

	final int layoutId;

	public PPCommonBaseAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.layoutId = layoutId;
	}

	protected abstract void setItemContent(int position, View row, T item);

	/** A new row of this adapter's layout. */
	public View getDefaultView() {
		return LayoutInflater.from(getContext()).inflate(layoutId, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : getDefaultView();
		setItemContent(position, row, getItem(position));
		return row;
	}

	/** Keeps the list as tall as all its rows, for lists inside a scrolling screen. */
	public void setListViewHeightAutoChange(final ListView listView) {
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				Utility.setListViewHeightBasedOnChildren(listView, false);
			}
		});
	}
}
