/*
 * Checks the Selection start activity: it records in SessionManager whether the device counts as a
 * tablet and the secure ANDROID_ID, then starts the phone or the tablet splash. The screen-size
 * test calls isTablet directly while switching Robolectric qualifiers.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.GridView;

import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.Selection;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.category.tab.SplashScreen_Tablet;
import com.calvirio.issue.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start and device choice. */
public class StartTest extends AppTestBase {

	@Test
	public void phoneStartsThroughSplashToCategories() throws Exception {
		// A known ANDROID_ID lets the test check that the stored token is exactly that value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		Robolectric.buildActivity(Selection.class).setup();
		assertFalse(SessionManager.getDeviceSelection());
		assertEquals("device-42", SessionManager.getDeviceToken());
		follow(SplashScreen.class);
		ImageGridActivity grid = follow(ImageGridActivity.class);
		GridView view = grid.findViewById(R.id.gridview);
		waitFor(() -> view.getAdapter() != null);
		// The grid's adapter ends up with two entries from the served catalogue.
		assertEquals(2, view.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletStartsTheTabletSplash() throws Exception {
		Robolectric.buildActivity(Selection.class).setup();
		assertTrue(SessionManager.getDeviceSelection());
		follow(SplashScreen_Tablet.class);
	}

	@Test
	public void largeAndXlargeScreensAreTablets() {
		String[] sizes = { "small", "normal", "large", "xlarge" };
		boolean[] tablet = { false, false, true, true };
		// get() without setup only constructs the activity, which is enough for calling isTablet.
		Selection selection = Robolectric.buildActivity(Selection.class).get();
		for (int i = 0; i < sizes.length; i++) {
			RuntimeEnvironment.setQualifiers(sizes[i]);
			assertEquals(sizes[i], tablet[i], selection.isTablet(app));
		}
	}
}
