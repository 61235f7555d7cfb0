/*
 * Activity with no layout of its own that opens the system file picker at once. It copies the
 * chosen file into getFilesDir(), shows a toast that reports whether the copy worked, and then
 * closes itself.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The customer center's file import: the user picks a file, and it is copied into the app's files
 * under its own name.
 */
public class PPInfoTransfer extends PPBaseActivity {

	static final int REQUEST_PICK_FILE = 1123890;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance already has the picker open and still gets its result, so a second
		// picker is not started.
		if (savedInstanceState != null) {
			return;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("*/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(pick, REQUEST_PICK_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one with no URI, closes the screen without any toast.
		if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			boolean done = importFile(data.getData());
			Toast.makeText(this, done ? R.string.pp_info_transfer_done : R.string.pp_err_message_fail, Toast.LENGTH_LONG).show();
		}
		// Reached on every result, so the screen never stays open after the picker returns.
		finish();
	}

	final boolean importFile(Uri uri) {
		String name = uri.getLastPathSegment();
		// getName keeps only the part after the last separator, so "a/b.txt" becomes "b.txt" and
		// the copy always lands directly in the files directory. A null segment is saved as
		// "import". An existing file with the same name is overwritten.
		File target = new File(getFilesDir(), new File(name == null ? "import" : name).getName());
		// Both streams are closed when the block ends, on success and on failure alike.
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			PPLog.e("pplus", "file import failed", e);
			return false;
		}
	}
}
