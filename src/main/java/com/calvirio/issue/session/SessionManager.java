/*
 * Keeps one private preferences file in static fields. A constructor opens the file and creates
 * the shared editor. The static setters and getters then store the tablet flag and the device
 * token, and progressLoader shows or dismisses a progress dialog that is also held statically.
 */
package com.calvirio.issue.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lms.customprogress.CustomProgress;

// Shared Preferences
@SuppressLint("CommitPrefEdits")
public class SessionManager {

	Activity context;
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "Bitter";

	// Shared Preferences reference
	static SharedPreferences pref;

	// Editor reference for Shared preferences
	public static SharedPreferences.Editor editor;

	private static int customerId;

	private static boolean isFranchiseChanged;

	static CustomProgress customProgress;
	
	static ProgressDialog progress;

	/**
	 * A constructor must run before any static accessor, because pref and editor stay null until
	 * then; each new instance replaces them for every caller.
	 */
	public SessionManager(Activity _context) {
		this.context = _context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	public SessionManager(Context _context) {
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit(); 
	}

	public static void progressLoader(Context context, boolean action_flag) {

		if (action_flag) {
			customProgress = new CustomProgress(context).show(context, "",
					false, false, null);
			customProgress.show();
		} else {
			Log.i("create data is here", "controlsdgdsgrggggef24532453753");
			// Dismisses the dialog saved by the last show call, so it needs an earlier call with
			// true.
			customProgress.dismiss();
		}
	}
	
	public static void setDeviceSelection(boolean isTab){
		editor.putBoolean("isTab", isTab);
		// commit writes to disk before returning.
		editor.commit();
	}
	
	public static boolean getDeviceSelection(){
		return pref.getBoolean("isTab", false);
	}
	
	public static void setDeviceToken(String deviceToken){
		editor.putString("deviceToken", deviceToken);
		editor.commit();
	}
	
	public static String getDeviceToken(){
		return pref.getString("deviceToken", "");
	}

}
