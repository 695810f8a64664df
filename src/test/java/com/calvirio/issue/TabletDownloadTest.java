/*
 * Drives downloads from the tablet shelf against the test content server, whose chunk delay the
 * tests set so that a download runs long enough to act on. The button label carries each issue's
 * state from price to download_button to button_open, and the tests poll labels, file sizes in the
 * category folder and toasts. Billing goes through BillingProcessor's test hooks, and clearBilling
 * resets them after every test so that ownership set in one test does not carry into the next.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.artifex.mupdf.MuPDFActivity;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Tablet download, open, purchase, the three-download limit, pause, continue
 * and cancel, and the cover pager after a cancel.
 */
@Config(qualifiers = "xlarge-land")
public class TabletDownloadTest extends TabletBase {

	@After
	public void clearBilling() {
		BillingProcessor.clearForTest();
	}

	@Test
	public void aPriceAsksBillingThenDownloadAndOpenWork() throws Exception {
		openShelf();
		assertEquals("1.99", label(0));
		button(0, R.id.download).performClick();
		// Without ownership the purchase fails with a toast starting with onBillingError, and the
		// price stays on the button.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onBillingError"));
		assertEquals("1.99", label(0));

		// Once p13 is owned, the click turns the label to download_button and stores the price as
		// 0 in PdfDetails.
		BillingProcessor.ownForTest("p13");
		button(0, R.id.download).performClick();
		waitFor(() -> label(0).equals(shelf.getString(R.string.download_button)));
		assertEquals("0", price("13"));

		String open = shelf.getString(R.string.button_open);
		// The third click downloads and the fourth starts the reader, with the file's path as the
		// intent data.
		button(0, R.id.download).performClick();
		waitFor(() -> label(0).equals(open));
		button(0, R.id.download).performClick();
		Intent reader = nextStarted();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf("13").getPath(), reader.getData().getPath());
		// a download after an issue was opened still lands in the category's folder
		button(1, R.id.download).performClick();
		waitFor(() -> label(1).equals(open));
		// Issue 11 is the second item; its file must match the served bytes exactly.
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}

	@Test
	public void aFourthDownloadIsRefusedUntilTheOthersEnd() throws Exception {
		openShelf();
		ContentValues row = new ContentValues();
		// Adds a free, available issue to category 1 with a higher ordering than the others, so
		// after the redraw it sits at index 3.
		row.put("_cat_Id", "1");
		row.put("_price", "0");
		row.put("_pid", "31");
		row.put("_book_image", "c31.png");
		row.put("_ordering", "20");
		row.put("_pdfStatus", "available");
		new DataBaseHelperForCategory(app).getWritableDatabase().insert("PdfDetails", null, row);
		// Switching to the All tab redraws the shelf from the table and picks up the new row.
		tab(R.id.alltab1);
		// A 500 ms delay per chunk keeps the three downloads running when the fourth click comes.
		server.setChunkDelayMillis(500);
		for (int i = 1; i <= 3; i++) {
			button(i, R.id.download).performClick();
		}
		// Indexes 1 to 3 are downloading, so this click is refused with downloading_limit.
		button(0, R.id.download).performClick();
		assertEquals(shelf.getString(R.string.downloading_limit), ShadowToast.getTextOfLatestToast());

		String open = shelf.getString(R.string.button_open);
		waitFor(() -> label(1).equals(open) && label(2).equals(open) && label(3).equals(open));
		button(3, R.id.download).performClick();
		assertEquals(pdf("31").getPath(), nextStarted().getData().getPath());
	}

	@Test
	public void cancelDeletesPauseStopsAndContinueResumesFromTheSavedBytes() throws Exception {
		openShelf();
		server.setChunkDelayMillis(100);
		button(1, R.id.download).performClick();
		// More than 2048 bytes on disk shows the download is under way; cancel must then delete
		// the partial file and hide its controls.
		waitFor(() -> pdf("11").length() > 2048);
		button(1, R.id.cancel).performClick();
		assertFalse(pdf("11").exists());
		for (int id : new int[] {R.id.cancel, R.id.pouse, R.id.downloadStatusSeek, R.id.pdfSizeText}) {
			assertEquals(View.GONE, view(1, id).getVisibility());
		}

		button(1, R.id.download).performClick();
		waitFor(() -> pdf("11").length() > 8192);
		// Pause turns the button text to c and stops writing, so the length read now must hold for
		// a second.
		Button pause = button(1, R.id.pouse);
		pause.performClick();
		assertEquals("c", pause.getText().toString());
		long saved = pdf("11").length();
		Thread.sleep(1000);
		assertEquals(saved, pdf("11").length());

		// While polling, neither the file length nor the progress may fall below the values at the
		// pause, which a restart from zero would break.
		int progress = bar(1).getProgress();
		pause.performClick();
		assertEquals("p", pause.getText().toString());
		// a download started meanwhile leaves the resumed one resuming
		button(2, R.id.download).performClick();
		String open = shelf.getString(R.string.button_open);
		waitFor(() -> {
			assertTrue(pdf("11").length() >= saved);
			assertTrue(bar(1).getProgress() >= progress);
			return label(1).equals(open) && label(2).equals(open);
		});
		// The resumed file must equal the served one, so no bytes were repeated or skipped.
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}

	@Test
	public void aDownloadCutShortFailsAfterAnEarlierOneFinished() throws Exception {
		openShelf();
		button(1, R.id.download).performClick();
		waitFor(() -> label(1).equals(shelf.getString(R.string.button_open)));
		// A long click on the cover and yes in the popup delete the finished issue, so it can be
		// downloaded again.
		view(1, R.id.image).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();

		server.setChunkDelayMillis(100);
		button(1, R.id.download).performClick();
		waitFor(() -> pdf("11").length() > 2048);
		// Stopping the server mid-download must end in download_failed and put download_button
		// back on the label, even though an earlier download of this issue had finished.
		server.stop();
		waitFor(() -> shelf.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shelf.getString(R.string.download_button), label(1));
	}

	@Test
	public void afterCancelTheCoverOpensThePagerAtItsIssue() throws Exception {
		openShelf();
		server.setChunkDelayMillis(100);
		button(1, R.id.download).performClick();
		waitFor(() -> pdf("11").length() > 2048);
		button(1, R.id.pouse).performClick();
		button(1, R.id.cancel).performClick();
		// checkedPerformClick fails unless the view is shown and enabled, so the cancelled issue's
		// cover must still respond.
		shadowOf(view(1, R.id.image)).checkedPerformClick();

		server.setChunkDelayMillis(0);
		// The cover opens the phone pager at the issue's place: issue 11 is second, so the counter
		// reads 2/3 and the current item is 1.
		PdfHomeScreen_Activity pager = follow(PdfHomeScreen_Activity.class);
		deliverCovers();
		TextView total = pager.findViewById(R.id.totalPdf);
		waitFor(() -> total.getVisibility() == View.VISIBLE);
		assertEquals("2/3", total.getText().toString());
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.coverHolder)).getCurrentItem());
	}

	/**
	 * Reads _price from the first PdfDetails row for the pid.
	 */
	private String price(String pid) {
		Cursor c = new DataBaseHelperForCategory(app).getReadableDatabase()
				.rawQuery("SELECT _price FROM PdfDetails WHERE _pid = ?", new String[] {pid});
		c.moveToFirst();
		return c.getString(0);
	}
}
