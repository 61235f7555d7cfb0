package com.brareno.ui.activity.login;

import android.app.Activity;

import com.brareno.core.internal.model.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * What the login screens hand on to each other: the activity that started the login (the next
 * screen opens from it), the apps of a merge and the member before a member change.
 */
public final class LoginControllerDataStore {

	private static Activity loginCallerActivity;
	private static ArrayList<App> mergedApps;
	private static long memberSettingBeforeMemberId;

	private LoginControllerDataStore() {
	}

	public static void saveLoginCallerActivity(Activity activity) {
		loginCallerActivity = activity;
	}

	public static Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}

	/** The apps as the server's JSON array (error parameter "apps"); null or empty keeps none. */
	public static void saveMergedApps(String appsJson) {
		ArrayList<App> apps = null;
		if (appsJson != null && appsJson.length() > 0) {
			apps = new Gson().fromJson(appsJson, new TypeToken<ArrayList<App>>() {}.getType());
		}
		saveMergedApps(apps);
	}

	public static void saveMergedApps(ArrayList<App> apps) {
		mergedApps = apps;
	}

	public static ArrayList<App> getMergedApps() {
		return mergedApps;
	}

	public static void setMemberSettingBeforeMemberId(long memberId) {
		memberSettingBeforeMemberId = memberId;
	}

	public static long getMemberSettingBeforeMemberId() {
		return memberSettingBeforeMemberId;
	}
}
