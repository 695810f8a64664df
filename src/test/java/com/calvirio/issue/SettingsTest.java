/*
 * Opens the settings list, clicks a row by position and checks where each row leads: the about
 * page, an address loaded into a WebView, or a mail intent. open keeps the list in a field so
 * tests can press its back button or check that it is finishing.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.issue.settings.SettingDiscription;
import com.calvirio.issue.settings.SettingWebViewActivity;
import com.calvirio.issue.settings.SettingsList_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings list. */
public class SettingsTest extends AppTestBase {

	private SettingsList_Activity list;

	private void open(int row) {
		device(false);
		list = Robolectric.buildActivity(SettingsList_Activity.class).setup().get();
		ListView items = list.findViewById(R.id.settingsitem);
		// With a null view, row is passed as both position and id, so the list's listener tells
		// rows apart by this index alone.
		items.performItemClick(null, row, row);
	}

	@Test
	public void aboutUsShowsTheAboutTextAndBackCloses() throws Exception {
		open(0);
		SettingDiscription about = follow(SettingDiscription.class);
		assertEquals(app.getString(R.string.about_us_info), ((TextView) about.findViewById(R.id.aboutus)).getText());
		// The back button belongs to the list activity, and clicking it must finish the list.
		list.findViewById(R.id.back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void eachPageRowLoadsItsAddress() throws Exception {
		// Rows and addresses pair by index, so row 1 loads web_application and row 5 loads
		// need_an_app_URL; rows 0 and 4 are covered by the other tests.
		int[] rows = { 1, 2, 3, 5 };
		int[] urls = { R.string.web_application, R.string.Privacy_Policy_URL, R.string.terms_and_use_URL,
				R.string.need_an_app_URL };
		for (int i = 0; i < rows.length; i++) {
			// Each pass builds a new list, so every click comes from a fresh activity.
			open(rows[i]);
			SettingWebViewActivity page = follow(SettingWebViewActivity.class);
			WebView web = page.findViewById(R.id.whitetextview);
			assertEquals(app.getString(urls[i]), shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void offlinePageRowSaysThereIsNoConnection() throws Exception {
		offline();
		open(2);
		SettingWebViewActivity page = follow(SettingWebViewActivity.class);
		// Offline, the page loads no address at all and toasts netconnection instead.
		assertNull(shadowOf((WebView) page.findViewById(R.id.whitetextview)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.netconnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportBugHandsAnEmailToAMailAppAndCloses() throws Exception {
		open(4);
		SettingWebViewActivity page = follow(SettingWebViewActivity.class);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipient is a one-element array holding errorMail.
		assertArrayEquals(new String[] { app.getString(R.string.errorMail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.errorMail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(page.isFinishing());
	}
}
