/*
 * Stores the device's ANDROID_ID as the session's device token and classifies the screen as tablet
 * or phone. It saves that flag for later screens, then opens the matching splash screen and
 * finishes, so it does not stay on the back stack.
 */
package com.calvirio.issue.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;

import com.calvirio.issue.category.tab.SplashScreen_Tablet;
import com.calvirio.issue.session.SessionManager;

public class Selection extends Activity {

	boolean tablet;

	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();

		mContext = this;

		new SessionManager(mContext);
		String android_id = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
		SessionManager.setDeviceToken(android_id);

	
	
		tablet = isTablet(mContext);

		// The flag set in each branch is the value that later screens read through
		// getDeviceSelection.
		if (tablet == true) {
			SessionManager.setDeviceSelection(true);

			
			Intent in = new Intent(mContext, SplashScreen_Tablet.class);
			startActivity(in);
			finish();


		} else {

			SessionManager.setDeviceSelection(false);

			Intent in = new Intent(mContext, SplashScreen.class);
			startActivity(in);
			finish();

		}
	}

	public boolean isTablet(Context context) {
		// Large and xlarge count as tablet, and small and normal count as phone.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// Only the size bits of screenLayout are compared, isolated by SCREENLAYOUT_SIZE_MASK.
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	

}
