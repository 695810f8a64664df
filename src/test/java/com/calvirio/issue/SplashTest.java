/*
 * Tests the splash screens' catalogue refresh against the SQLite tables that
 * DataBaseHelperForCategory opens. Online, both the phone and the tablet splash empty CategoryData
 * and BannerImageInfo and refill them from the server before the category grid starts. When the
 * server does not answer or the category request fails, they toast server_error, start nothing and
 * keep the stored rows. Offline, stored rows still lead to the grid later, and an empty store
 * closes the splash.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.category.tab.SplashScreen_Tablet;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.url.URL_Key;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Catalogue refresh at the splash. */
public class SplashTest extends AppTestBase {

	/**
	 * A new helper on each call, over the same tables the app reads.
	 */
	private SQLiteDatabase db() {
		return new DataBaseHelperForCategory(app).getWritableDatabase();
	}

	/**
	 * One category row with id 77; a count that excludes its name shows whether the table was
	 * emptied before it was refilled.
	 */
	private void storeCategory(String name) {
		ContentValues row = new ContentValues();
		row.put("_cat_id", "77");
		row.put("_cat_name", name);
		row.put("_parent_id", "0");
		row.put("_imageName", "no_image");
		db().insert("CategoryData", null, row);
	}

	@Test
	public void onlineEmptiesAndRefillsTheTablesThenOpensTheGrid() throws Exception {
		device(false);
		storeCategory("stale");
		Robolectric.buildActivity(SplashScreen.class).setup();
		follow(ImageGridActivity.class);
		// The served catalogue refills four categories and five banners, and the stale row is
		// gone.
		assertEquals(4, DatabaseUtils.queryNumEntries(db(), "CategoryData"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "CategoryData", "_cat_name = ?", new String[] { "stale" }));
		assertEquals(5, DatabaseUtils.queryNumEntries(db(), "BannerImageInfo"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSplashRefillsTheTablesToo() throws Exception {
		device(true);
		storeCategory("stale");
		Robolectric.buildActivity(SplashScreen_Tablet.class).setup();
		follow(ImageGridActivity.class);
		assertEquals(4, DatabaseUtils.queryNumEntries(db(), "CategoryData"));
		// Three of the banners are marked for tablets.
		assertEquals(3, DatabaseUtils.queryNumEntries(db(), "BannerImageInfo", "deviceType = ?", new String[] { "tablet" }));
	}

	@Test
	public void noAnswerFromTheServerGivesServerError() throws Exception {
		device(false);
		server.stop();
		Robolectric.buildActivity(SplashScreen.class).setup();
		waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}

	@Test
	public void noCategoryAnswerGivesServerErrorAndKeepsTheStoredRows() throws Exception {
		device(false);
		storeCategory("kept");
		String categories = URL_Key.CATEGORY_LIST;
		// Points the category request at a task that gives no category answer; the static field is
		// restored in finally because every other test reads it.
		URL_Key.CATEGORY_LIST = "http://issues.example/mobile/get.php?task=none";
		try {
			Robolectric.buildActivity(SplashScreen.class).setup();
			// The phone and the tablet splash must each toast once; waiting on the count, not the
			// text, tells the second toast from the first.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			Robolectric.buildActivity(SplashScreen_Tablet.class).setup();
			waitFor(() -> ShadowToast.shownToastCount() == 2);
		} finally {
			URL_Key.CATEGORY_LIST = categories;
		}
		assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// The kept row is still there, so the failed request left the table as it was.
		assertEquals(1, DatabaseUtils.queryNumEntries(db(), "CategoryData", "_cat_name = ?", new String[] { "kept" }));
	}

	@Test
	public void offlineStoredRowsOpenTheGridAfterAWhile() throws Exception {
		device(false);
		storeCategory("kept");
		offline();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Nothing has started right after setup; the grid is expected only later.
		assertNull(nextStarted());
		follow(ImageGridActivity.class);
	}

	@Test
	public void offlineWithNothingStoredSaysSoAndCloses() throws Exception {
		device(false);
		offline();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// With no stored rows the splash finishes itself and leaves netconnection as the last
		// toast.
		waitFor(() -> splash.isFinishing());
		assertEquals(app.getString(R.string.netconnection), ShadowToast.getTextOfLatestToast());
		assertTrue(nextStarted() == null);
	}
}
