package com.brareno.ui.dialog;

import android.content.Intent;
import android.view.View;

import com.brareno.ui.internal.UIHelper;

/** Picks the profile image from the album; the dialog uploads it when the picture comes back. */
class AlbumClickListener implements View.OnClickListener {
	final PPSetProfileImage dialog;

	AlbumClickListener(PPSetProfileImage dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		dialog.startActivityForResult(intent, UIHelper.REQUEST_IMAGE_ALBUM);
	}
}
