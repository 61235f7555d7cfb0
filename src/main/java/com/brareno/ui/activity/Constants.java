package com.brareno.ui.activity;

/** Result codes between the SDK's screens. */
public final class Constants {
	/** Answered by the error screen's reload button: the screen below loads its data again. */
	public static final int PP_VIEW_RESULT_ERROR_RETRY = 1123887;

	private Constants() {
	}
}
