/*
 * Checks the preview activity reached from a phone issue page: it fetches a zip of page images,
 * unpacks it into the app folder and shows one dot per page, and the dots follow the pager. It
 * also checks the toast for an issue without a preview, and that a zip entry named outside the app
 * folder is not written. The last test swaps the content server for a JDK HttpServer on the same
 * port that serves a zip built in memory.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvirio.issue.PDFView.Preview_Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreviewTest extends PhoneTestBase {

	/**
	 * Reads the resource id the dot's drawable was made from, via its shadow, so dots compare by
	 * resource rather than by bitmap.
	 */
	private int dot(LinearLayout dots, int i) {
		ImageView dot = dots.getChildAt(i).findViewById(R.id.dots);
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void previewButtonFetchesUnpacksAndShowsPagesWithDotsFollowingSwipes() throws Exception {
		// Page 1 is issue 11, whose preview p11 holds three images.
		page(openListWithCovers("1"), 1).findViewById(R.id.preview).performClick();
		Preview_Activity preview = follow(Preview_Activity.class);
		LinearLayout dots = preview.findViewById(R.id.dotsHolder);
		waitFor(() -> dots.getChildCount() == 3);
		for (int i = 1; i <= 3; i++) {
			// Each unpacked file must match its served original byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/preview/p11/" + i + ".jpg")),
					Files.readAllBytes(new File(appFolder(), "p11/" + i + ".jpg").toPath()));
		}
		// The current page's dot uses dot_enb and the rest dot_dis; one swipe moves dot_enb from
		// index 0 to index 1.
		assertEquals(R.drawable.dot_enb, dot(dots, 0));
		swipeLeft(preview.findViewById(R.id.coverHolder));
		assertEquals(R.drawable.dot_dis, dot(dots, 0));
		assertEquals(R.drawable.dot_enb, dot(dots, 1));
		// a tap keeps the page, so the dots stay
		tap(preview.findViewById(R.id.coverHolder));
		assertEquals(R.drawable.dot_enb, dot(dots, 1));
	}

	@Test
	public void issueWithoutPreviewGivesFillMissing() throws Exception {
		start(Preview_Activity.class, "pId", "12");
		waitFor(() -> app.getString(R.string.fill00missing).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog must no longer be showing once that toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void zipEntryOutsideTheAppFolderIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("p12/1.jpg"));
			zip.write(Files.readAllBytes(Paths.get("stubs/server/content/preview/p11/1.jpg")));
			// Resolved against the app folder, this name lands one level up, directly in external
			// storage, which is where the final assertion looks.
			zip.putNextEntry(new ZipEntry("../evil.jpg"));
			zip.write(1);
		}
		// The content server is stopped so port 80 is free; this server is stopped in finally so
		// the port is freed again even when the test fails.
		server.stop();
		HttpServer zipServer = HttpServer.create(new InetSocketAddress(80), 0);
		zipServer.createContext("/image/preview/", ex -> {
			// Sends the length first, then the same zip for any path under /image/preview/.
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		zipServer.start();
		try {
			LinearLayout dots = start(Preview_Activity.class, "pId", "12").findViewById(R.id.dotsHolder);
			// the entry before the refused one is made (empty), the rest is left
			waitFor(() -> dots.getChildCount() == 1);
			assertFalse(new File(Environment.getExternalStorageDirectory(), "evil.jpg").exists());
		} finally {
			zipServer.stop(0);
		}
	}
}
