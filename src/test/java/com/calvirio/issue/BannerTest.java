/*
 * Checks the banner strip on a phone. A refresh through the splash screen loads two phone banners,
 * which are saved under Bitter/Banner and flip automatically; tapping one opens its URL in a
 * pop-up web view, but only when it has a URL. Offline, every screen with the strip must rebuild
 * it in row order from the saved files and the BannerImageInfo rows. An empty table hides the
 * strip.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.settings.SettingDiscription;
import com.calvirio.issue.settings.SettingsList_Activity;
import com.calvirio.issue.settings.WebViewActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The banner strip. */
public class BannerTest extends AppTestBase {

	/**
	 * The splash screen fetches from the server, and its start of the category grid marks the end
	 * of that work.
	 */
	private void refresh() throws Exception {
		device(false);
		Robolectric.buildActivity(SplashScreen.class).setup();
		awaitStarted(ImageGridActivity.class);
	}

	private ViewFlipper flipper(Activity activity) {
		return activity.findViewById(R.id.flipper1);
	}

	/** Each banner view shows its own row, in order: its image and its URL. */
	private void assertEachBannerShowsItsRow(ViewFlipper flipper) {
		// These are parallel arrays in which index i is the i-th banner row; the second banner has
		// an empty URL.
		String[] images = { "phone_promo", "phone_plain" };
		String[] urls = { "http://issues.example/promo", "" };
		assertEquals(images.length, flipper.getChildCount());
		for (int i = 0; i < images.length; i++) {
			ImageView banner = flipper.getChildAt(i).findViewById(R.id.imageView);
			// One pixel of the served file is compared with the same pixel of the shown bitmap,
			// which tells the two images apart without comparing whole bitmaps.
			int served = BitmapFactory.decodeFile("stubs/server/content/image/banners/iphone/"
					+ images[i] + ".png").getPixel(3, 3);
			assertEquals(served, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(3, 3));
			// The URL is carried as the view's tag, and the plain banner's tag is the empty
			// string.
			assertEquals(urls[i], banner.getTag());
		}
	}

	@Test
	public void onlineBannersAreSavedFlipAndOpenTheirUrlInAPopUp() throws Exception {
		refresh();
		Activity settings = Robolectric.buildActivity(SettingsList_Activity.class).setup().get();
		ViewFlipper flipper = flipper(settings);
		// Banners arrive asynchronously, so the test polls until both views have been added.
		waitFor(() -> flipper.getChildCount() == 2);
		assertTrue(flipper.isFlipping());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Bitter/Banner/phone_promo.png").exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Bitter/Banner/phone_plain.png").exists());

		assertEachBannerShowsItsRow(flipper);
		// The plain banner has an empty URL, so tapping it must open no pop-up.
		flipper.getChildAt(1).findViewById(R.id.imageView).performClick();
		assertNull(shadowOf(app).getLatestPopupWindow());
		flipper.getChildAt(0).findViewById(R.id.imageView).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView page = popup.getContentView().findViewById(R.id.webView1);
		assertEquals("http://issues.example/promo", shadowOf(page).getLastLoadedUrl());
		// imageView1 in the pop-up closes it.
		popup.getContentView().findViewById(R.id.imageView1).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void offlineTheSavedBannersShowAndWithoutBannersTheStripHides() throws Exception {
		refresh();
		ViewFlipper online = flipper(Robolectric.buildActivity(SettingDiscription.class).setup().get());
		// This online pass saves the images and rows that the offline checks below rely on.
		waitFor(() -> online.getChildCount() == 2);
		offline();
		// Each screen builds its own strip, so each one is checked separately.
		assertEachBannerShowsItsRow(flipper(Robolectric.buildActivity(SettingDiscription.class).setup().get()));
		assertEachBannerShowsItsRow(flipper(Robolectric.buildActivity(SettingsList_Activity.class).setup().get()));
		// WebViewActivity is started with a URL_TYPE extra, and the issue list with a cat_id.
		assertEachBannerShowsItsRow(flipper(Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("URL_TYPE", "web")).setup().get()));
		assertEachBannerShowsItsRow(flipper(Robolectric.buildActivity(PdfHomeScreen_Activity.class,
				new Intent(app, PdfHomeScreen_Activity.class).putExtra("cat_id", "1")).setup().get()));

		// With the table empty, the strip's base view must be GONE rather than showing an empty
		// flipper.
		new DataBaseHelperForCategory(app).deleteAllRows("BannerImageInfo");
		Activity none = Robolectric.buildActivity(SettingDiscription.class).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.bannerBase).getVisibility());
	}
}
