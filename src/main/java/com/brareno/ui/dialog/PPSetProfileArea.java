/*
 * Lets the user pick a profile area in two steps, first a top-level area and then one of its
 * sub-areas, each fetched from PPCore into the same grid. selected0DepthItem holds the top-level
 * choice and decides what a tap, the back key and the title do: null means the top-level list,
 * otherwise the sub-area list of that item. A sub-area tap saves both serials. A successful save
 * or a cancel finishes the screen and reports a profile success or failure for "area", followed by
 * view-close event 5. The user's current area, fetched in init, is highlighted in whichever list
 * is shown.
 */
package com.brareno.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.PPServiceCallback;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.UserProfileArea;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPSetProfileArea extends PPWhiteBaseDialog {

	GridView gvArea;
	/**
	 * Blocks further taps from the first tap until the list request or save it started gets a
	 * reply.
	 */
	boolean btnClickedFlag = false;

	AreaItem selected0DepthItem = null;
	AreaAdapter areaAdapter = null;

	/**
	 * Serials of the user's stored district and county, compared against each row to highlight it;
	 * replaced when getProfileArea replies.
	 */
	long userDistrictSrl = 1000000, userCountySrl = 1000000;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		this.setTitle(getString(R.string.pp_profile_area));

		titleView.setBackImageClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In the sub-area list, back returns to the top-level list; only at the top level
				// does it cancel the screen.
				if (selected0DepthItem != null)
					goto1Depth();
				else {
					finish();
					JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}
			}
		});

		titleView.setCloseImageClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}
		});

		gvArea = (GridView) findViewById(R.id.profile_area);
		gvArea.requestFocusFromTouch();
		gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (btnClickedFlag)
					return;
				btnClickedFlag = true;
				AreaItem selectedItemInfo = (AreaItem) parent.getItemAtPosition(position);

				if (selected0DepthItem == null) // 0뎁스 선택 되엇을때
				{
					selected0DepthItem = selectedItemInfo;
					requestData(2, selected0DepthItem.getSrl());
				} else
					// 1뎁스 선택 되었을때
					saveProfileArea(selected0DepthItem.getSrl(), selectedItemInfo.getSrl());
			}
		});

		requestData(1, 0); // 0뎁스 요청
	}

	@Override
	protected void init() {
		layoutId = R.layout.pp_white_base_noscroll_screen;
		PPCore.getInstance().getProfileArea(new PPServiceCallback<UserProfileArea>() {
			public void onSuccess(UserProfileArea resultData) {
				// The adapter may already be showing rows fetched before this reply, so it is
				// refreshed to apply the highlight.
				userDistrictSrl = resultData.getSrlDistrict();
				userCountySrl = resultData.getSrlCounty();
				if (areaAdapter != null)
					areaAdapter.notifyDataSetChanged();
			}

			public void onFail(int errorCode, String message) {
				PPLog.d("pplus", "getProfileArea fail = " + message);
			}
		});
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_area;
	}

	@Override
	public void onBackPressed() {

		if (selected0DepthItem != null)
			goto1Depth();
		else {
			finish();
			JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
			JSONManager.invokeOnViewClose(5);
		}
	}

	/**
	 * Clears the top-level choice before reloading, so setContent shows the generic title and
	 * hides the back arrow.
	 */
	final void goto1Depth() {
		selected0DepthItem = null;
		requestData(1, 0);
	}

	final void requestData(int depthCnt, long parentSrl) {
		// Old rows are removed before the request so the previous level does not stay on screen
		// while the next one loads.
		if (areaAdapter != null) {
			areaAdapter.clear();
			areaAdapter.notifyDataSetChanged();
		}

		showDialog(914);

		PPCore.getInstance().listProfileArea(new PPServiceCallback<List<AreaItem>>() {
			@Override
			public void onSuccess(final List<AreaItem> areas) {
				// 성공
				setContent(areas);
				dismissDialog();
				// Taps are re-enabled only after a reply, so a tap cannot start a second request
				// while one is pending.
				btnClickedFlag = false;
			}

			@Override
			public void onFail(final int errorCode, final String message) {
				// 실패
				dismissDialog();
				// On failure the grid stays empty, but taps are allowed again.
				btnClickedFlag = false;
			}
		}, depthCnt, parentSrl);
	}

	/**
	 * Each level gets a fresh adapter instead of refilling the old one.
	 */
	final void setContent(List<AreaItem> areas) {
		areaAdapter = new AreaAdapter(areas);

		gvArea.setAdapter(areaAdapter);
		if (selected0DepthItem == null) {
			this.setTitle(getString(R.string.pp_profile_area));
			titleView.setBackVisible(View.INVISIBLE);
		} else {
			this.setTitle(selected0DepthItem.getName());
			titleView.setBackVisible(View.VISIBLE);
		}
	}

	/**
	 * Re-enables taps 300 ms after the call, posted through the title view.
	 */
	final void btnRelease() {
		titleView.postDelayed(new Runnable() {
			public void run() {
				btnClickedFlag = false;
			}
		}, 300);
	}

	/**
	 * The first argument is the top-level serial and the second the sub-area serial, as passed by
	 * the tap handler. Success finishes and reports success, while failure keeps the screen open
	 * and allows another tap.
	 */
	final void saveProfileArea(long provinceSrl, long countySrl) {
		PPCore.getInstance().setProfileArea(new PPServiceCallback<UserProfileArea>() {
			public void onSuccess(final UserProfileArea resultData) {
				Toast.makeText(PPSetProfileArea.this, getString(R.string.different_message_204000), Toast.LENGTH_LONG).show();
				finish();
				JSONManager.invokeOnProfileSuccess("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}

			public void onFail(final int errorCode, final String message) {
				Toast.makeText(PPSetProfileArea.this, message, Toast.LENGTH_LONG).show();
				btnClickedFlag = false;
				dismissDialog();
			}
		}, provinceSrl, countySrl);
	}

	class AreaAdapter extends ArrayAdapter<AreaItem> {

		public AreaAdapter(List<AreaItem> area_contfigs) {
			super(getApplicationContext(), R.layout.pp_white_diag_set_profile_area_item, area_contfigs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A view tagged after being highlighted is not reused, because this method sets the
			// highlight but never resets it; inflating a new view gives a plain row.
			if (convertView == null || convertView.getTag() != null) {
				LayoutInflater li = LayoutInflater.from(getApplicationContext());
				convertView = li.inflate(R.layout.pp_white_diag_set_profile_area_item, parent, false);
			}

			TextView areaItem = (TextView) convertView.findViewById(R.id.row_item);
			areaItem.setText(getItem(position).getName());

			// highlight the area currently stored in the user's profile
			if (userDistrictSrl == getItem(position).getSrl() || userCountySrl == getItem(position).getSrl()) {
				// Matching either stored serial lets the same check mark a row in the top-level
				// list and in the sub-area list.
				TextView text = (TextView) convertView.findViewById(R.id.row_item);
				text.setTextColor(Color.parseColor("#3b3b3b"));
				text.setBackgroundResource(R.drawable.pp_profile_item_area_selected_bg);
				// The tag marks this view as highlighted so the recycling check above discards it.
				convertView.setTag(Boolean.TRUE);
			}
			return convertView;
		}

	}

}
