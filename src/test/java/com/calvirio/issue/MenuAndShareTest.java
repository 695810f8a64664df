/*
 * Covers the navigation around the issue screens. The preview menu and the tablet side panel open
 * WebViewActivity with page URLs taken from string resources, and the phone settings button opens
 * the settings list. Offline, a web page loads nothing and shows a toast. The grids' share dialog
 * starts the sharing screens marked as coming from the category list. Two options-menu items empty
 * the image loader's memory and disk caches.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.artifex.mupdf.sharing.EmailSharing;
import com.artifex.mupdf.sharing.FacebookSharing;
import com.artifex.mupdf.sharing.TwitterLogin;
import com.calvirio.issue.PDFView.Preview_Activity;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.category.SubCategoryGridView_Activity;
import com.calvirio.issue.settings.MenuButtonActivity;
import com.calvirio.issue.settings.SettingsList_Activity;
import com.calvirio.issue.settings.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu and web pages, sharing, clearing the caches. */
public class MenuAndShareTest extends AppTestBase {

	private ImageGridActivity refresh(boolean tablet) throws Exception {
		// The flag is stored before the splash screen runs, so the screens built afterwards see
		// it.
		device(tablet);
		Robolectric.buildActivity(SplashScreen.class).setup();
		return follow(ImageGridActivity.class);
	}

	private String loaded(WebViewActivity page) {
		// whitetextview is the WebView in WebViewActivity's layout; a null URL means nothing was
		// loaded.
		return shadowOf((WebView) page.findViewById(R.id.whitetextview)).getLastLoadedUrl();
	}

	@Test
	public void previewMenuOpensTheWebPagesAndGoesBack() throws Exception {
		device(false);
		// No refresh runs before this test; the preview is built directly for pId "12".
		Activity preview = Robolectric.buildActivity(Preview_Activity.class,
				new Intent(app, Preview_Activity.class).putExtra("pId", "12")).setup().get();
		preview.findViewById(R.id.menu).performClick();
		MenuButtonActivity menu = follow(MenuButtonActivity.class);
		// These are parallel arrays: each button must load the URL held by the matching string
		// resource.
		int[] buttons = { R.id.facebook, R.id.twitter, R.id.web };
		int[] urls = { R.string.facebook_application, R.string.twitter_application, R.string.web_application };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// follow builds the started page, so its WebView has loaded its URL before the check.
			assertEquals(app.getString(urls[i]), loaded(follow(WebViewActivity.class)));
		}
		// Back finishes the menu rather than starting another screen.
		menu.findViewById(R.id.back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void offlineWebPageSaysThereIsNoConnection() throws Exception {
		device(false);
		offline();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("URL_TYPE", "twitter")).setup().get();
		// No load was attempted at all, which is different from a load that failed.
		assertEquals(null, loaded(page));
		// netconnection is the same message the issue list shows when offline.
		assertEquals(app.getString(R.string.netconnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsButtonOpensSettingsOnAPhone() throws Exception {
		refresh(false).findViewById(R.id.settings).performClick();
		awaitStarted(SettingsList_Activity.class);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsButtonTogglesTheSidePanelWhoseButtonsOpenWebPages() throws Exception {
		ImageGridActivity grid = refresh(true);
		// The panel is found through one of its buttons, whose parent is the panel view.
		View panel = (View) grid.findViewById(R.id.web).getParent();
		// SlideHolder hides its panel once inflated, so the panel starts closed.
		assertEquals(View.GONE, panel.getVisibility());
		grid.findViewById(R.id.settings).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Panel buttons open web pages just as the menu's buttons do.
		grid.findViewById(R.id.web).performClick();
		assertEquals(app.getString(R.string.web_application), loaded(follow(WebViewActivity.class)));
		grid.findViewById(R.id.settings).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	private void share(Activity activity, int button, Class<? extends Activity> screen) throws Exception {
		activity.findViewById(R.id.menu).performClick();
		// The menu button opens a dialog, so its buttons are looked up through the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Every sharing screen must receive isFromCategoryList set to true, so the flag is checked
		// for each one.
		assertTrue(awaitStarted(screen).getBooleanExtra("isFromCategoryList", false));
	}

	@Test
	public void shareDialogOfTheGridsSignsInToFacebookOrOpensTwitterOrEmail() throws Exception {
		ImageGridActivity grid = refresh(false);
		share(grid, R.id.facebook, FacebookSharing.class);
		share(grid, R.id.twitter, TwitterLogin.class);
		share(grid, R.id.email, EmailSharing.class);
		// The sub-category grid uses the same dialog; one button is enough to show it is
		// connected.
		Activity sub = Robolectric.buildActivity(SubCategoryGridView_Activity.class,
				new Intent(app, SubCategoryGridView_Activity.class).putExtra("filterString", "2")).setup().get();
		share(sub, R.id.facebook, FacebookSharing.class);
	}

	@Test
	public void menuItemsClearTheImageCaches() throws Exception {
		ImageGridActivity grid = refresh(false);
		// The grid's cells clear both caches when reused, racing their own loads, so one image is
		// loaded here into both, at a size of its own that the memory cache doesn't hold yet.
		BaseActivity.imageLoader.loadImageSync("http://issues.example/image/category/news.png", new ImageSize(1, 1),
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
		// Counting the files in this folder shows whether the disk cache holds anything.
		File disc = BaseActivity.imageLoader.getDiskCache().getDirectory();
		assertTrue(disc.list().length > 0);
		assertFalse(BaseActivity.imageLoader.getMemoryCache().keys().isEmpty());
		// clickMenuItem runs the activity's options-item handler as if the user had chosen the
		// item.
		shadowOf(grid).clickMenuItem(R.id.item_clear_memory_cache);
		assertTrue(BaseActivity.imageLoader.getMemoryCache().keys().isEmpty());
		shadowOf(grid).clickMenuItem(R.id.item_clear_disc_cache);
		// Clearing deletes the files but keeps the folder; otherwise list() would return null
		// instead of an empty array.
		assertEquals(0, disc.list().length);
	}
}
