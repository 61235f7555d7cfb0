/*
 * On its background thread, waits three seconds and then starts a guest login through the PPImpl
 * instance. It takes the activity and callback from the first parameter map under the keys
 * "activity" and "callback". The login result reaches the caller only through LoginTaskCallback;
 * the task's own result is null.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.core.PPCallback;
import com.brareno.ui.PPImpl;

import java.util.Map;

public class LoginAsyncTask extends AsyncTask<Map<String, Object>, String, String> {
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}
	@Override
	protected String doInBackground(Map<String, Object>... paramsList) {
		// Only the first map is read, so the task must be executed with at least one map holding
		// both keys.
		Map<String, Object> params = paramsList[0];
		
		Activity activity = (Activity) params.get("activity");
		PPCallback callback = (PPCallback) params.get("callback");
		 
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// An interrupted sleep only prints the trace and then proceeds to the login.
			e.printStackTrace();
		}
		PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
		ppImpl.loginByGamePlayIdGuest(activity, new LoginTaskCallback(this, callback));
		return null;
	}

}
