/*
 * Lists the counties of one district passed in the Intent and returns the tapped one to its
 * caller. The counties come from PPCore.listCounty for that district's serial and are shown with
 * PPSelectDistrict's adapter in county mode, which marks the previously selected county. A tap
 * sets RESULT_OK with the chosen item under "county" and closes.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {

	RoundedRectListView lv;

	PPSelectDistrict.DistrictAdapter adapter;

	String districtName = null;

	District district;

	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return R.layout.pp_select_county;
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

		// Requires the "county" extra (a District) and the "county_srl" extra; init fails if the
		// extras are missing.
		district = (District) getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		lv = (RoundedRectListView) findViewById(R.id.countylist);
		// Passing true selects county mode: rows show county names and have no expand arrow,
		// except the check on the previous selection.
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);

		// PPSelectDistrict reads this "county" result and passes it on to its own caller.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// return the chosen county to the caller
				Intent i = new Intent();
				i.putExtra("county", adapter.getItem(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});

		districtName = district.getDistrictName();

		setTitle(districtName);

		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onSuccess(List<District> result) {
				super.onSuccess(result);
				hideLoadingSplash();
				// Results are appended to the adapter after the instance check passes again,
				// because this runs later on the callback.
				if (Utility.checkValidInstance(true)) {
					for (District d : result) {
						adapter.add(d);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable e) {

				super.onError(e);
				hideLoadingSplash();
				// On failure the splash is hidden and a notice dialog shows the routed error, and
				// the list stays empty.
				UIHelper.showNoticeDiag(PPSelectCounty.this, PPErrorRouter.processError(e));

			}

		}, district.getDistrictSrl());
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

}
