/*
 * Checks the tablet shelf of category 1: row layout, names and descriptions, covers shown and
 * saved per issue, the tab filters, opening and deleting issues, and that the cover of an issue
 * without a file opens the phone pager at its place in the full list. A cover is compared through
 * one pixel at (3, 3) of the served file against the shown or saved bitmap. The rotation test
 * counts Timer threads to show that the shelf keeps one progress timer after each redraw and ends
 * it on destroy.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.calvirio.issue.PDFView.PDFHomeScreen_Activity_Tablet;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tablet shelf. */
@Config(qualifiers = "xlarge-land")
public class TabletShelfTest extends TabletBase {

	@Test
	public void shelfShowsFiltersOpensAndDeletesIssues() throws Exception {
		openShelf();
		// In landscape all three issues fit in one row.
		assertEquals(Arrays.asList(3), rowSizes());
		assertEquals(Arrays.asList("Weekend Special", "Morning Edition", "Evening Edition"), names());
		assertEquals("Long reads for the weekend.", ((TextView) view(0, R.id.discription)).getText().toString());
		// One pixel of the served cover is used as its fingerprint; the shelf shows that cover
		// once the displayed bitmap has the same value there.
		int cover = BitmapFactory.decodeFile("stubs/server/content/image/cover/c13.png").getPixel(3, 3);
		waitFor(() -> ((BitmapDrawable) ((ImageView) view(0, R.id.image)).getDrawable()).getBitmap()
				.getPixel(3, 3) == cover);

		String open = shelf.getString(R.string.button_open);
		button(1, R.id.download).performClick();
		button(2, R.id.download).performClick();
		// With issues 11 and 12 downloaded, the downloaded tab lists just those two, in shelf
		// order.
		waitFor(() -> label(1).equals(open) && label(2).equals(open));
		tab(R.id.downloadtab3);
		assertEquals(Arrays.asList("Morning Edition", "Evening Edition"), names());
		// Clicking a downloaded issue's cover starts the reader on its file rather than the pager.
		view(0, R.id.image).performClick();
		Intent reader = nextStarted();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf("11").getPath(), reader.getData().getPath());

		// Deleting Evening Edition from the downloaded tab removes its file and resets its label
		// at once.
		view(1, R.id.image).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();
		assertFalse(pdf("12").exists());
		assertEquals(shelf.getString(R.string.download_button), label(1));
		tab(R.id.downloadtab3);
		assertEquals(Arrays.asList("Morning Edition"), names());
		tab(R.id.alltab1);
		assertEquals(shelf.getString(R.string.download_button), label(2));

		// the pager holds every issue: Evening Edition is its third page whatever the tab
		tab(R.id.availabletab2);
		// The available tab lists the two issues that have no file.
		assertEquals(Arrays.asList("Weekend Special", "Evening Edition"), names());
		view(1, R.id.image).performClick();
		Intent pager = nextStarted();
		assertEquals(PdfHomeScreen_Activity.class.getName(), pager.getComponent().getClassName());
		assertEquals("1", pager.getStringExtra("cat_id"));
		// 2 is Evening Edition's place among all three issues, not its index 1 in this tab.
		assertEquals(2, pager.getIntExtra("CurrentItem", -1));
	}

	@Test
	public void aFailedRefreshKeepsTheStoredIssues() throws Exception {
		openShelf();
		server.stop();
		// A second shelf is built from the same intent with the server stopped, and its refresh
		// must toast server_error.
		Robolectric.buildActivity(PDFHomeScreen_Activity_Tablet.class, shelf.getIntent()).setup();
		waitFor(() -> shelf.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		// Reopening offline shows the three issues stored earlier.
		offline();
		openShelf();
		assertEquals(Arrays.asList("Weekend Special", "Morning Edition", "Evening Edition"), names());
	}

	/** Waits for each issue, in shelf order, to show the cover served under the name given. */
	private void waitForCovers(String... covers) throws Exception {
		for (int i = 0; i < covers.length; i++) {
			ImageView image = (ImageView) view(i, R.id.image);
			// Covers are given in shelf order, so c13.png belongs to index 0.
			int served = BitmapFactory.decodeFile("stubs/server/content/image/cover/" + covers[i]).getPixel(3, 3);
			// The drawable can be something other than a BitmapDrawable while the cover loads,
			// hence the type check before the pixel comparison.
			waitFor(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 3) == served);
		}
	}

	@Test
	public void eachCoverIsSavedUnderItsOwnIssuesName() throws Exception {
		String[] covers = { "c13.png", "c11.png", "c12.png" };
		openShelf();
		waitForCovers(covers);
		// only the second issue's cover stays in memory, so its load ends before the first one's
		MemoryCache memory = ImageLoader.getInstance().getMemoryCache();
		for (String key : memory.keys()) {
			if (!key.contains(covers[1])) {
				memory.remove(key);
			}
		}
		openShelf();
		waitForCovers(covers);
		for (String cover : covers) {
			int served = BitmapFactory.decodeFile("stubs/server/content/image/cover/" + cover).getPixel(3, 3);
			// Covers are saved in the category folder under the served name, for example
			// Bitter/1/c13.png.
			File file = new File(Environment.getExternalStorageDirectory(), "Bitter/1/" + cover);
			int saved = BitmapFactory.decodeFile(file.getPath()).getPixel(3, 3);
			// each colour as the shelf's 16-bit images keep it
			for (int shift : new int[] { 0, 8, 16 }) {
				// Shifts 0, 8 and 16 pick blue, green and red from the ARGB value; each may differ
				// from the served one by up to 8.
				assertEquals(cover, (served >> shift) & 0xFF, (saved >> shift) & 0xFF, 8);
			}
		}
	}

	/** How many threads of java.util.Timer run that are not among those given. */
	private static long timersBeyond(Set<Thread> old) {
		// java.util.Timer names its threads Timer-N by default; threads alive in the snapshot are
		// left out.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !old.contains(t)).count();
	}

	@Test
	public void rotationRedrawsRowsAndARunningDownloadCarriesOn() throws Exception {
		openShelf();
		// Snapshot of the live threads before any download timer starts.
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		// 200 ms per chunk keeps the download running across the rotation.
		server.setChunkDelayMillis(200);
		button(1, R.id.download).performClick();
		waitFor(() -> bar(1).getProgress() > 0);
		int before = bar(1).getProgress();

		rotate("xlarge-port");
		// Portrait fits two issues per row, so the three issues are redrawn as rows [2, 1] in the
		// same order.
		assertEquals(Arrays.asList(2, 1), rowSizes());
		assertEquals(Arrays.asList("Weekend Special", "Morning Edition", "Evening Edition"), names());
		assertEquals(View.VISIBLE, view(1, R.id.pouse).getVisibility());
		// While downloading, the label stays download_button and the pause button is visible.
		assertEquals(shelf.getString(R.string.download_button), label(1));
		int rotated = bar(1).getProgress();
		// Progress may not drop across the rotation and must keep rising afterwards, so the same
		// download carries on.
		assertTrue(rotated >= before);
		waitFor(() -> bar(1).getProgress() > rotated);
		// each redraw keeps one timer that refreshes the progress, and it ends with the shelf
		tab(R.id.alltab1);
		// After one more redraw through the tab, exactly one new Timer thread remains.
		waitFor(() -> timersBeyond(old) == 1);

		// With no delay the download finishes; pause and bar then become invisible rather than
		// gone.
		server.setChunkDelayMillis(0);
		waitFor(() -> label(1).equals(shelf.getString(R.string.button_open)));
		assertEquals(View.INVISIBLE, view(1, R.id.pouse).getVisibility());
		assertEquals(View.INVISIBLE, bar(1).getVisibility());
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
		// Destroying the shelf must end its timer, leaving no new Timer thread.
		controller.pause().stop().destroy();
		waitFor(() -> timersBeyond(old) == 0);
	}
}
