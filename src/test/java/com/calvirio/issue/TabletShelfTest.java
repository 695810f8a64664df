package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 10: the tablet shelf. */
@Config(qualifiers = "xlarge-land")
public class TabletShelfTest extends TabletBase {

	@Test
	public void shelfShowsFiltersOpensAndDeletesIssues() throws Exception {
		openShelf();
		assertEquals(Arrays.asList(3), rowSizes());
		assertEquals(Arrays.asList("Weekend Special", "Morning Edition", "Evening Edition"), names());
		assertEquals("Long reads for the weekend.", ((TextView) view(0, R.id.discription)).getText().toString());
		int cover = BitmapFactory.decodeFile("stubs/server/content/image/cover/c13.png").getPixel(3, 3);
		waitFor(() -> ((BitmapDrawable) ((ImageView) view(0, R.id.image)).getDrawable()).getBitmap()
				.getPixel(3, 3) == cover);

		String open = shelf.getString(R.string.button_open);
		button(1, R.id.download).performClick();
		button(2, R.id.download).performClick();
		waitFor(() -> label(1).equals(open) && label(2).equals(open));
		tab(R.id.downloadtab3);
		assertEquals(Arrays.asList("Morning Edition", "Evening Edition"), names());
		view(0, R.id.image).performClick();
		Intent reader = nextStarted();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf("11").getPath(), reader.getData().getPath());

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
		assertEquals(Arrays.asList("Weekend Special", "Evening Edition"), names());
		view(1, R.id.image).performClick();
		Intent pager = nextStarted();
		assertEquals(PdfHomeScreen_Activity.class.getName(), pager.getComponent().getClassName());
		assertEquals("1", pager.getStringExtra("cat_id"));
		assertEquals(2, pager.getIntExtra("CurrentItem", -1));
	}

	@Test
	public void rotationRedrawsRowsAndARunningDownloadCarriesOn() throws Exception {
		openShelf();
		server.setChunkDelayMillis(200);
		button(1, R.id.download).performClick();
		waitFor(() -> bar(1).getProgress() > 0);
		int before = bar(1).getProgress();

		rotate("xlarge-port");
		assertEquals(Arrays.asList(2, 1), rowSizes());
		assertEquals(Arrays.asList("Weekend Special", "Morning Edition", "Evening Edition"), names());
		assertEquals(View.VISIBLE, view(1, R.id.pouse).getVisibility());
		assertEquals(shelf.getString(R.string.download_button), label(1));
		int rotated = bar(1).getProgress();
		assertTrue(rotated >= before);
		waitFor(() -> bar(1).getProgress() > rotated);

		server.setChunkDelayMillis(0);
		waitFor(() -> label(1).equals(shelf.getString(R.string.button_open)));
		assertEquals(View.INVISIBLE, view(1, R.id.pouse).getVisibility());
		assertEquals(View.INVISIBLE, bar(1).getVisibility());
		assertArrayEquals(served("11"), Files.readAllBytes(pdf("11").toPath()));
	}

	private SeekBar bar(int index) {
		return (SeekBar) view(index, R.id.downloadStatusSeek);
	}
}
