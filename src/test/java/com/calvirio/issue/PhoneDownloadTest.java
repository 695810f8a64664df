/*
 * Exercises issue downloads on the phone issue list of category 1, using the page helpers from
 * PhoneTestBase. The server's chunk delay slows transfers, so the test can press pause or cancel,
 * or start more downloads, partway through. Finished files are compared byte for byte with the
 * served ones at the path pdf() gives. A page's button shows a price such as 1.99, the download
 * label, or the open label once the file is complete; open starts MuPDFActivity with the file path
 * as data, online or offline. At most three downloads may run at once.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;

import com.artifex.mupdf.MuPDFActivity;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test opens a fresh list in a fresh app, so download state never carries over from one test
 * to another.
 */
public class PhoneDownloadTest extends PhoneTestBase {

	private void assertOpens(View page, File file) {
		page.findViewById(R.id.download).performClick();
		// nextStarted takes the intent off the queue, so each call sees only the activity that
		// this click started.
		Intent reader = nextStarted();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		// The data is the plain file path, for example ending in Bitter/1/p11.pdf, compared as
		// text.
		assertEquals(file.getPath(), reader.getData().toString());
	}

	/** Lets the app run for a while (nothing to wait for when checking that nothing happens). */
	private void idle(long millis) throws Exception {
		// Used to show that a paused transfer stays still; waitFor keeps running the looper until
		// the time has passed.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	@Test
	public void downloadThenOpenOnlineAndOfflineThenDelete() throws Exception {
		PdfHomeScreen_Activity list = openListWithCovers("1");
		// Page 0 shows a price instead of the download label.
		assertEquals("1.99", text(page(list, 0), R.id.download));
		View page = page(list, 1);
		assertEquals(app.getString(R.string.download_button), text(page, R.id.download));
		// A 20 ms delay per chunk keeps the transfer running long enough to see the progress
		// views.
		server.setChunkDelayMillis(20);
		page.findViewById(R.id.download).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.downloadStatusSeek).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.pdfSizeText).getVisibility());
		// The size text fills in once the transfer reports its length.
		waitFor(() -> !text(page, R.id.pdfSizeText).isEmpty());

		waitFor(() -> text(page, R.id.download).equals(app.getString(R.string.button_open)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete).getVisibility());
		// Page 1 is pid 11, whose file is now complete.
		assertOpens(page, pdf("11"));

		// showPage moves the pager to page 2 (pid 12), so a second download runs from a page that
		// was not visible at first.
		View other = showPage(list, 2);
		other.findViewById(R.id.download).performClick();
		long size = served("12").length;
		// The length is compared because the file grows in place; an equal size means the transfer
		// is done.
		waitFor(() -> pdf("12").length() == size);
		offline();
		// A downloaded issue opens without a network.
		assertOpens(page, pdf("11"));
		showPage(list, 0).findViewById(R.id.download).performClick();
		// Offline, page 0's price button shows only the connection toast.
		assertEquals(app.getString(R.string.netconnection), ShadowToast.getTextOfLatestToast());

		// Delete asks for confirmation in a pop-up; choosing yes removes the file and resets the
		// button.
		page.findViewById(R.id.delete).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();
		assertFalse(pdf("11").exists());
		assertEquals(app.getString(R.string.download_button), text(page, R.id.download));
	}

	@Test
	public void aPageSwipedAwayAndBackIsTheOneThatDownloads() throws Exception {
		PdfHomeScreen_Activity list = openListWithCovers("1");
		// Paging to page 2 keeps only pages 1 and 2 around it, so page 0's view is dropped and
		// built again on the way back.
		showPage(list, 2);
		View page = showPage(list, 0);
		ViewPager pager = list.findViewById(R.id.coverHolder);
		// Two children means the pager has settled on pages 0 and 1.
		waitFor(() -> pager.getChildCount() == 2);
		// The click must drive the rebuilt view, not the one left over from the first visit.
		page.findViewById(R.id.download).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.downloadStatusSeek).getVisibility());
		waitFor(() -> text(page, R.id.download).equals(app.getString(R.string.button_open)));
	}

	@Test
	public void threeDownloadsAtOnceEachEndAsOpenAndAFourthIsRefused() throws Exception {
		PdfHomeScreen_Activity list = openListWithCovers("1");
		View[] pages = { page(list, 0), page(list, 1), showPage(list, 2) };
		server.setChunkDelayMillis(100);
		// the long one first, well under way when the short ones start
		pages[1].findViewById(R.id.download).performClick();
		// Once 8192 bytes are written, the first download is well under way before the others
		// start.
		waitFor(() -> pdf("11").length() >= 8192);
		pages[0].findViewById(R.id.download).performClick();
		pages[2].findViewById(R.id.download).performClick();
		// A second tap on page 0 while three downloads run must be refused with the limit toast.
		pages[0].findViewById(R.id.download).performClick();
		assertEquals(app.getString(R.string.downloading_limit), ShadowToast.getTextOfLatestToast());

		// Removing the delay lets all three downloads finish quickly.
		server.setChunkDelayMillis(0);
		for (View page : pages) {
			waitFor(() -> text(page, R.id.download).equals(app.getString(R.string.button_open)));
		}
		// File 11 ran alongside the other two the longest, so its bytes are checked in full.
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}

	@Test
	public void pauseStopsTheTransferAndContinueFinishesTheServedFile() throws Exception {
		PdfHomeScreen_Activity list = openListWithCovers("1");
		View page = page(list, 1);
		server.setChunkDelayMillis(100);
		page.findViewById(R.id.download).performClick();
		// Once 4096 bytes are written, the pause lands on a transfer in progress.
		waitFor(() -> pdf("11").length() >= 4096);
		page.findViewById(R.id.pouse).performClick();
		// The pause button reads "c" while paused and "p" while running.
		assertEquals("c", text(page, R.id.pouse));
		// Two readings one second apart must match, showing nothing is written while paused.
		idle(1000);
		long paused = pdf("11").length();
		idle(1000);
		assertEquals(paused, pdf("11").length());
		// The transfer also stopped before the end of the file.
		assertTrue(paused < served("11").length);

		SeekBar bar = page.findViewById(R.id.downloadStatusSeek);
		// After resuming, progress must never fall below this value.
		int progress = bar.getProgress();
		page.findViewById(R.id.pouse).performClick();
		assertEquals("p", text(page, R.id.pouse));
		// a download started meanwhile leaves the resumed one resuming
		page(list, 0).findViewById(R.id.download).performClick();
		waitFor(() -> {
			// Asserting inside the condition checks progress on every polling round, not only at
			// the end.
			assertTrue(bar.getProgress() >= progress);
			return text(page, R.id.download).equals(app.getString(R.string.button_open));
		});
		// A byte-for-byte match shows the resumed transfer went on from where it stopped, with no
		// gap or repeat.
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}

	@Test
	public void cancelDeletesThePartialFileAndHidesTheControls() throws Exception {
		View page = page(openListWithCovers("1"), 1);
		server.setChunkDelayMillis(100);
		page.findViewById(R.id.download).performClick();
		// Once 2048 bytes are written, there is a partial file for cancel to delete.
		waitFor(() -> pdf("11").length() >= 2048);
		page.findViewById(R.id.cancel).performClick();
		assertFalse(pdf("11").exists());
		// Cancel hides every control that the download showed.
		for (int id : new int[] { R.id.cancel, R.id.pouse, R.id.downloadStatusSeek, R.id.pdfSizeText }) {
			assertEquals(View.GONE, page.findViewById(id).getVisibility());
		}
	}

	@Test
	public void cancelAfterPauseDeletesThePartialFileAndALaterDownloadStartsOver() throws Exception {
		View page = page(openListWithCovers("1"), 1);
		server.setChunkDelayMillis(100);
		page.findViewById(R.id.download).performClick();
		waitFor(() -> pdf("11").length() >= 2048);
		// Cancel must also work from the paused state.
		page.findViewById(R.id.pouse).performClick();
		page.findViewById(R.id.cancel).performClick();
		assertFalse(pdf("11").exists());
		assertEquals(View.GONE, page.findViewById(R.id.cancel).getVisibility());
		// The bar is reset to 0, so the next download shows progress from the start.
		assertEquals(0, ((SeekBar) page.findViewById(R.id.downloadStatusSeek)).getProgress());

		server.setChunkDelayMillis(0);
		page.findViewById(R.id.download).performClick();
		// A fresh start shows the running state, not the paused state left before cancel.
		assertEquals("p", text(page, R.id.pouse));
		waitFor(() -> text(page, R.id.download).equals(app.getString(R.string.button_open)));
		// The new file matches the served one, so nothing of the partial file was kept.
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}
}
