package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.PagingList;
import com.brareno.ui.R;

import java.util.List;

/**
 * Row adapter over pp_row_common_list-like layouts. getAndSetViews makes the row and drawViews
 * fills it; by default the row's title shows the item's text.
 */
public class PPCommonAdapter<T> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public View getAndSetViews(View convertView, T item) {
		return convertView != null ? convertView : getDefaultView();
	}

	public void drawViews(View parent, T item) {
		((TextView) parent.findViewById(R.id.pp_row_title)).setText(String.valueOf(item));
	}

	protected boolean getVisibilityForDivider(int position, T item) {
		return position < getCount() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, getAndSetViews(convertView, getItem(position)), parent);
	}

	@Override
	protected void setItemContent(int position, View row, T item) {
		drawViews(row, item);
		View divider = row.findViewById(R.id.pp_row_divider);
		if (divider != null) {
			divider.setVisibility(getVisibilityForDivider(position, item) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Takes one page of a list request; addItem adds its rows, then the list is redrawn.
	 */
	public abstract class MoreApiCallback<E> extends ApiCallbackAdapter<PagingList<E>> {
		public abstract void addItem(List<E> result);

		@Override
		public void onSuccess(PagingList<E> result) {
			addItem(result == null ? null : result.getList());
			notifyDataSetChanged();
		}
	}
}
