/*
 * Lists games through PPCommonAdapter and adds one extra row, a more button, while both a paging
 * param and a listener are set. getCount, getItem, getItemViewType and getView each compare a
 * position with super.getCount(), the real game count. The extra row therefore sits after the last
 * game, with a null item and view type 1.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.GameViewHolder;

/**
 * The member's games, one row each. While the server has more, a last row asks for the next page
 * through the OnMoreListener.
 */
public abstract class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	/** Asked for the next page; answers the page after it, or null. */
	public static abstract class OnMoreListener {
		protected abstract PagingParam moreButtonClicked(PagingParam paging);
	}

	PagingParam pagingParam;
	OnMoreListener onMoreListener;

	public PPGameAdapter(Context context) {
		super(context, R.layout.pp_row_common_list);
	}

	public abstract void onItemClick(long appId, PPGameItem item);

	public void setPagingParam(PagingParam pagingParam) {
		this.pagingParam = pagingParam;
	}

	public void setOnMoreListener(OnMoreListener listener) {
		onMoreListener = listener;
	}

	/** The view is shown only while the list has rows. */
	public void addEmptyGoneView(final View view) {
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Uses the parent count so the more row alone is not counted: with zero games and
				// a page still pending, the view is hidden.
				view.setVisibility(PPGameAdapter.super.getCount() == 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	boolean hasMoreRow() {
		return pagingParam != null && onMoreListener != null;
	}

	@Override
	public int getCount() {
		return super.getCount() + (hasMoreRow() ? 1 : 0);
	}

	@Override
	public PPGameItem getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep a recycled game row from being handed to the button position, and a
		// button from being handed to a game row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < super.getCount() ? 0 : 1;
	}

	@Override
	public View getAndSetViews(View convertView, PPGameItem item) {
		if (convertView == null) {
			convertView = getDefaultView();
			// The holder is made once per new row. drawViews reads it back from the tag, so game
			// rows must come from this method.
			convertView.setTag(new GameViewHolder(convertView, 2));
		}
		return convertView;
	}

	@Override
	public void drawViews(View parent, PPGameItem item) {
		((GameViewHolder) parent.getTag()).setGameData(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < super.getCount()) {
			final PPGameItem item = getItem(position);
			// The parent's getView calls getAndSetViews and then setItemContent, which draws the
			// game and sets its divider.
			View row = super.getView(position, convertView, parent);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(item.getAppId(), item);
				}
			});
			return row;
		}
		// A recycled view is reused only if it is already a Button; otherwise a new button is
		// made.
		Button more = convertView instanceof Button ? (Button) convertView : new Button(getContext());
		more.setText(R.string.pp_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PagingParam paging = pagingParam;
				// Cleared before the listener runs, so the more row disappears on redraw unless
				// the listener returns the next page. For example, a null return after the last
				// page leaves getCount equal to the game count.
				pagingParam = null;
				PagingParam next = onMoreListener.moreButtonClicked(paging);
				if (next != null) {
					pagingParam = next;
				}
				notifyDataSetChanged();
			}
		});
		return more;
	}
}
