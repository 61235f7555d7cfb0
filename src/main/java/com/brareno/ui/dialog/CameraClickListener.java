package com.brareno.ui.dialog;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.brareno.ui.internal.UIHelper;

/** Takes the profile image with the camera; the dialog uploads it when the picture comes back. */
class CameraClickListener implements View.OnClickListener {
	final PPSetProfileImage dialog;

	CameraClickListener(PPSetProfileImage dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), UIHelper.REQUEST_IMAGE_CAMERA);
	}
}
