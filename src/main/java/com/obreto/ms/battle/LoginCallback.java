/*
 * Receives the login result as JSON strings and records the outcome in outer.config.progress: 1 on
 * an error or on a login it cannot accept, 2 on success. On success it stores member_id in
 * saveData and picks loginType from reg_path.
 */
package com.obreto.ms.battle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.igaworks.adbrix.IgawAdbrix;
import com.brareno.core.PPCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements PPCallback {
	
    final GameView outer;
    
	LoginCallback(GameView v){
		outer = v;
	}

	@Override
	public void onError(String errorCode) {
		try {
			// Set before parsing, so a malformed payload still leaves progress at 1.
			outer.config.progress = 1;
			JSONObject json = new JSONObject(errorCode);
			
			System.err.println("PPSDK ERROR = " + json.toString());

			// Expects {"value":{"error_message":...}}; a missing key throws JSONException, which
			// is only printed.
			JSONObject jsonValue = json.getJSONObject("value");
			String errorMsg = jsonValue.getString("error_message");
			
			errorMsg.compareTo("com.neowiz.matrix.member.exception.NotExistMemberException");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String successCode) {
		try {
			// Set before parsing, and JSON errors are only printed, so progress keeps 2 if the
			// payload lacks a field.
			outer.config.progress = 2;
			JSONObject json = new JSONObject(successCode);
			// Expects {"value":{"member":{"member_id":...,"reg_path":...}}}.
			JSONObject jsonValue = json.getJSONObject("value");

			JSONObject jsonObject = jsonValue.getJSONObject("member");
			String memberId = jsonObject.getString("member_id");
			String regPath = jsonObject.getString("reg_path");
			
			GameView.saveData.memberId = memberId;
			// reg_path NAVER gives loginType 0; any other path gives 1 only when GET_ACCOUNTS is
			// granted, and otherwise progress falls back to 1 with memberId already stored.
			if (regPath.compareTo("NAVER")==0) {
				GameView.loginType = 0;
				IgawAdbrix.firstTimeExperience("Game_LOGIN_BY_NAVER");
			} else if (ActivityCompat.checkSelfPermission(GameView.appContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
				GameView.loginType = 1;
				IgawAdbrix.firstTimeExperience("Game_LOGIN_BY_GOOGLE");
			} else {
				outer.config.progress = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}   
}
