package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook sign-in library (a sign-in service, not rebuilt here): login signs in
 * at once, so the sharing that follows a sign-in runs.
 */
public class SimpleFacebook {

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook();
	}

	public void login(OnLoginListener onLoginListener) {
		onLoginListener.onLogin();
	}

	/**
	 * No sign-in screen is ever started, so no result is this stand-in's.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface OnLoginListener {

		void onLogin();

		void onNotAcceptingPermissions();

		void onThinking();

		void onException(Throwable throwable);

		void onFail(String reason);
	}
}
