/*
 * Handles the reply to a device-contacts check by parsing a JSON status. When its "value" flag is
 * true and the core requires phone-auth confirmation, it shows a yes/no dialog whose yes and
 * cancel listeners receive this callback. Every other path reports "false" to
 * JSONManager.invokeOnCheckDeviceContacts: an error reply, a false flag, no confirmation required,
 * a parse failure or a failed show.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.Dialog;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

final class ContactCheckCallback implements PPCallback
{
	/**
	 * Context for the prompt string and the dialog; the dialog listeners are handed this callback
	 * object.
	 */
	final Activity activity;

	ContactCheckCallback(final Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onError(final String status)
	{
		JSONManager.invokeOnCheckDeviceContacts("false", false);
	}

	@Override
	public void onSuccess(final String status)
	{
		try
		{
			final JSONObject json = new JSONObject(status);
			// getBoolean throws JSONException when "value" is missing or not a boolean, which
			// lands in the catch below and reports false.
			boolean canFind = json.getBoolean("value");
			if (canFind)
			{
				if (PPCore.getInstance().isContactRequirePhoneAuthConfirm())
				{
					final Dialog dialog = UIHelper.makeYesNoDiag(activity, activity.getString(R.string.pp_setting_friends_alert_find_friend_by_contact),
							new ContactCheckYesListener(this));

					dialog.setOnCancelListener(new ContactCheckCancelListener(this));
					// Touches outside the dialog do not cancel it, so the cancel listener fires
					// only on an explicit cancel such as the back key.
					dialog.setCanceledOnTouchOutside(false);
					try
					{
						dialog.show();
					}
					catch (final Exception e)
					{
						// If the dialog cannot be shown, the check is still answered with false so
						// the caller gets a result.
						PPLog.e("checkDeviceChanged contact status popup error", e);
						JSONManager.invokeOnCheckDeviceContacts("false", false);
					}
				}
				else
				{
					JSONManager.invokeOnCheckDeviceContacts("false", false);
					return;
				}
			}
			else
			{
				JSONManager.invokeOnCheckDeviceContacts("false", false);
				return;
			}
		}
		catch (final JSONException e)
		{
			PPLog.e("checkDeviceChanged contact status", e);
			JSONManager.invokeOnCheckDeviceContacts("false", false);
			return;
		}
	}
};
