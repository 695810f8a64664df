package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.settings.SettingDiscription;
import com.calvirio.issue.settings.SettingsList_Activity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the banner strip. */
public class BannerTest extends AppTestBase {

	private void refresh() throws Exception {
		device(false);
		Robolectric.buildActivity(SplashScreen.class).setup();
		awaitStarted(ImageGridActivity.class);
	}

	private ViewFlipper flipper(Activity activity) {
		return activity.findViewById(R.id.flipper1);
	}

	@Test
	public void onlineBannersAreSavedFlipAndOpenTheirUrlInAPopUp() throws Exception {
		refresh();
		Activity settings = Robolectric.buildActivity(SettingsList_Activity.class).setup().get();
		ViewFlipper flipper = flipper(settings);
		waitFor(() -> flipper.getChildCount() == 2);
		assertTrue(flipper.isFlipping());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Bitter/Banner/phone_promo.png").exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Bitter/Banner/phone_plain.png").exists());

		ImageView promo = flipper.getChildAt(0).findViewById(R.id.imageView);
		assertEquals("http://issues.example/promo", promo.getTag());
		promo.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView page = popup.getContentView().findViewById(R.id.webView1);
		assertEquals("http://issues.example/promo", shadowOf(page).getLastLoadedUrl());
		popup.getContentView().findViewById(R.id.imageView1).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void offlineTheSavedBannersShowAndWithoutBannersTheStripHides() throws Exception {
		refresh();
		ViewFlipper online = flipper(Robolectric.buildActivity(SettingDiscription.class).setup().get());
		waitFor(() -> online.getChildCount() == 2);
		offline();
		ViewFlipper saved = flipper(Robolectric.buildActivity(SettingDiscription.class).setup().get());
		assertEquals(2, saved.getChildCount());
		ImageView first = saved.getChildAt(0).findViewById(R.id.imageView);
		assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

		new DataBaseHelperForCategory(app).deleteAllRows("BannerImageInfo");
		Activity none = Robolectric.buildActivity(SettingDiscription.class).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.bannerBase).getVisibility());
	}
}
