/*
 * View holder for one game row. The constructor looks up the icon, name and last-played views
 * once. setGameData then fills them from a PPGameItem, and the icon image may be replaced later
 * when it finishes loading.
 */
package com.brareno.ui.activity.login;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.image.PPImageCallback;

/**
 * The views of one game row (pp_row_common_list): icon and name, and with two lines also when the
 * game was last played.
 */
public class GameViewHolder {

	final ImageView icon;
	final TextView name;
	final TextView lastPlay;
	/**
	 * Only a value above 1 shows the last-played text.
	 */
	final int lines;

	public GameViewHolder(View row, int lines) {
		icon = (ImageView) row.findViewById(R.id.pp_row_icon);
		name = (TextView) row.findViewById(R.id.pp_row_title);
		lastPlay = (TextView) row.findViewById(R.id.pp_row_value);
		this.lines = lines;
	}

	public void setGameData(PPGameItem item) {
		name.setText(item.toString());
		// For a one-line row, the text is set to empty rather than left as it was, so no earlier
		// text stays in the row.
		lastPlay.setText(lines > 1 ? Utility.getLastPlayedTxt(item.getApp().getLastPlayDt()) : "");
		icon.setVisibility(View.VISIBLE);
		// The drawable returned now is shown at once. The callback replaces it with the loaded
		// image when that arrives.
		icon.setImageDrawable(item.getIcon().getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable image) {
				icon.setImageDrawable(image);
			}
		}));
	}
}
