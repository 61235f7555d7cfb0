/*
 * Lets the user pick a district or county and returns it to the caller under "county". Three lists
 * are shown: a single current-position row with the sentinel serial -100, a single global row with
 * serial 0, and the server's district list. The current-position row and special districts return
 * at once. Any other row opens PPSelectCounty with request code 1123304, and the county it sends
 * back is returned through finishSelect. DistrictAdapter draws the rows for this screen and for
 * PPSelectCounty.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {

	RoundedRectListView districtLv;

	int previousSelectedCountySrl;

    DistrictAdapter adapter;

	@Override
	int getContentId() {
		return R.layout.pp_select_district;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }
	}

	@Override
	void init() {

		districtLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_list);

		PPTitle titleViewAtTopOfWebView = (PPTitle) findViewById(R.id.pp_title);

		titleViewAtTopOfWebView.setText(getString(R.string.pp_tab_game_area));

		RoundedRectListView currListView = (RoundedRectListView) findViewById(R.id.pp_select_dist_curr);

		RoundedRectListView globalListView = (RoundedRectListView) findViewById(R.id.pp_select_dist_global);

		// The previous selection is passed to every adapter so the matching row gets a check mark.
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		District neigbhor = new District();
		neigbhor.setDistrictName(getString(R.string.pp_district_current_position_f,
                Utility.getAreaNameTxt(getResources())));
		// -100 marks this row as the current position; the click listener tests it to return the
		// row directly instead of opening the county screen.
		neigbhor.setDistrictSrl(-100);

		District global = new District();
		// Serial 0 is not the sentinel, so tapping the global row opens the county screen with
		// district serial 0.
		global.setDistrictSrl(0);
		global.setDistrictName(getString(R.string.pp_district_global));

		// Each fixed row gets its own adapter through setListView.
		setListView(currListView, Util.newList(neigbhor));

		setListView(globalListView, Util.newList(global));

		OnItemClickListener commonClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				District d = (District) parent.getItemAtPosition(position);
				if (d.getDistrictSrl() == -100) {
					finishSelect(d);
					return;
				}
				openSelectCountyActivity(d);
			}
		};

        currListView.setOnItemClickListener(commonClickListener);
        globalListView.setOnItemClickListener(commonClickListener);

		districtLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				District d = (District) parent.getItemAtPosition(position);

				// Special districts are returned as they are; other districts go on to county
				// selection.
				if (d.isSpecialDistrict()) {
					finishSelect(d);
				} else {
					openSelectCountyActivity(d);
				}
			}
		});

		reloadData();
	}

	final void setListView(ListView lv, List<District> data) {

		// A new adapter is built on every call, so a reload replaces the list's contents instead
		// of adding to them.
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);

		for (District d : data) {
			adapter.add(d);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {

		showLoadingSplash();
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onSuccess(List<District> result) {
				super.onSuccess(result);
				hideLoadingSplash();
				if (Utility.checkValidInstance(true)) {
					setListView(districtLv, result);
				}
			}

			@Override
			public void onError(Throwable e) {

				super.onError(e);
				hideLoadingSplash();

				UIHelper.showNoticeDiag(PPSelectDistrict.this, PPErrorRouter.processError(e));

			}
		});
	}

	final void openSelectCountyActivity(District district) {
		Intent i = new Intent(this, PPSelectCounty.class);
		i.putExtra("county", district);
		i.putExtra("county_srl", previousSelectedCountySrl);
		// Passes the white-label flag on so the county screen is drawn in the same mode.
		i.putExtra("WHITELABEL", isWhiteLabel);

		// This request code is matched in onActivityResult to pick up the chosen county.
		startActivityForResult(i, 1123304);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for the county request is handled; a cancelled county screen leaves this
		// screen open.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1123304:
				District d = (District) data.getExtras().getParcelable("county");
				finishSelect(d);
				break;
			}
			break;
		}
	}

	final void finishSelect(District d) {
		Intent i = new Intent();
		i.putExtra("county", d);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	/**
	 * Row adapter used in district mode (district names, arrow on normal rows) and county mode
	 * (county names, no arrow).
	 */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {

		final static class Tag {
			final TextView nameTv;

			final ImageView arrowImg;

			final Drawable arrowDrawable;

			/**
			 * Caches the row's views and its original arrow drawable so a recycled row that showed
			 * the check mark can get its arrow back.
			 */
			Tag(View row) {
				arrowImg = (ImageView) row.findViewById(R.id.pp_district_expand);
				arrowDrawable = arrowImg.getDrawable();
				nameTv = (TextView) row.findViewById(R.id.pp_district_name);
			}
		}

		private boolean isForCounty = false;

		private int previousSelectCountySrl;

		public DistrictAdapter(Context context, int previousSelectCountySrl, boolean isForCounty) {
			super(context, R.layout.pp_row_district);
			this.previousSelectCountySrl = previousSelectCountySrl;
			this.isForCounty = isForCounty;

		}

		@Override
		protected void setItemContent(int position, View row, District d) {

			Tag tag = (Tag) row.getTag();
			if (tag == null) {
				tag = new Tag(row);
				row.setTag(tag);
			}

			tag.nameTv.setText(isForCounty ? d.getCountyName() : d.getDistrictName());

			// Restore the arrow first, because a recycled row may still hold the check icon.
			tag.arrowImg.setImageDrawable(tag.arrowDrawable);
			if (d.isSpecialDistrict() || isForCounty) {
				tag.arrowImg.setVisibility(View.GONE);
			} else {
				tag.arrowImg.setVisibility(View.VISIBLE);
			}

			// Overrides the choice above: a row whose county serial equals the previous one shows
			// the check icon in either mode. For example, with previous 5, a county row with
			// serial 5 shows a visible check even though county rows hide the arrow.
			if (d.getCountySrl() == previousSelectCountySrl) {
				tag.arrowImg.setVisibility(View.VISIBLE);
				tag.arrowImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pp_ic_ok_check));
			}
		}

	}
}
