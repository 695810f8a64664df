/*
 * Drives the phone issue list of a category through Robolectric against the test content server.
 * It checks the cover pager's counter and page order, and what the list shows from stored rows
 * when offline or when the server does not answer. It also checks that a cover name reaching out
 * of its folder, or no_image, leads to no matching cover request while the list still shows. Every
 * test opens the list through PhoneTestBase and waits on download requests or pager pages before
 * asserting, because the list fills in asynchronously.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

public class PhoneIssueListTest extends PhoneTestBase {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so each served copy of
	 * the content belongs to one test only.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showsCoverPagerInOrderingOrderWithCounterFollowingSwipes() throws Exception {
		PdfHomeScreen_Activity list = openList("1");
		// The first download request shows the list has read its rows, yet the cover container
		// must stay invisible until the covers are delivered.
		waitFor(() -> downloads().getRequestCount() > 0);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.coverParent).getVisibility());
		deliverCovers();
		TextView total = list.findViewById(R.id.totalPdf);
		waitFor(() -> total.getVisibility() == View.VISIBLE);
		// The counter reads position plus one over the issue count: the first of three pages gives
		// 1/3.
		assertEquals("1/3", total.getText().toString());

		View pager = list.findViewById(R.id.coverHolder);
		swipeLeft(pager);
		assertEquals("2/3", total.getText().toString());
		// a tap keeps the page, so the counter stays
		tap(pager);
		assertEquals("2/3", total.getText().toString());
		swipeLeft(pager);
		// Two swipes from page 2 still end at 3/3, because a swipe past the last page leaves the
		// pager where it is.
		swipeLeft(pager);
		assertEquals("3/3", total.getText().toString());

		// ordering "1", "2", "10": issues 13, 11, 12
		String[] pids = { "13", "11", "12" };
		for (int i = 0; i < pids.length; i++) {
			// showPage makes each page before its preview is clicked, since the pager keeps only
			// pages near the current one; each click must start an activity carrying that page's
			// pId.
			showPage(list, i).findViewById(R.id.preview).performClick();
			assertEquals(pids[i], nextStarted().getStringExtra("pId"));
		}
	}

	@Test
	public void offlineShowsStoredRows() throws Exception {
		openList("1");
		waitFor(() -> downloads().getRequestCount() > 0);
		// Counts the requests queued while online, so the offline open can be shown to queue no
		// more.
		int queued = downloads().getRequestCount();
		offline();
		PdfHomeScreen_Activity list = openList("1");
		// Offline, only rows stored by the first open can fill the list, so a first page and 1/3
		// prove they were kept.
		waitFor(() -> page(list, 0) != null);
		assertEquals("1/3", ((TextView) list.findViewById(R.id.totalPdf)).getText().toString());
		assertEquals(queued, downloads().getRequestCount());
	}

	@Test
	public void noAnswerGivesServerErrorAndKeepsTheStoredRows() throws Exception {
		openList("1");
		waitFor(() -> downloads().getRequestCount() > 0);
		// With the server stopped, the second open gets no answer and must toast server_error, and
		// the rows stored by the first open must still fill the list afterwards.
		server.stop();
		openList("1");
		waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		offline();
		PdfHomeScreen_Activity list = openList("1");
		waitFor(() -> page(list, 0) != null);
		assertEquals("1/3", ((TextView) list.findViewById(R.id.totalPdf)).getText().toString());
	}

	/** Serves a copy of the sample content in which the book has the cover name given. */
	private void serveWithCover(String book, String cover) throws Exception {
		// Relative to the working directory the tests run in.
		Path from = Paths.get("stubs/server/content");
		Path content = tmp.newFolder().toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields the root first, so folders are made before their files;
			// REPLACE_EXISTING lets the root, already made by newFolder, be copied over.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, content.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path props = content.resolve("apps/Bitter/books/" + book + ".properties");
		// Rewrites the book_image line of that book's properties, then restarts the server on port
		// 80 over the copy so every later request sees the change.
		Files.writeString(props, Files.readString(props).replaceAll("book_image=.*", "book_image=" + cover));
		server.stop();
		server = new ContentServer(content.toFile(), 80);
		server.start();
	}

	@Test
	public void coverNameOutsideTheFolderIsNotFetchedAndTheListStillShows() throws Exception {
		// Book 12 is the third issue in ordering; its cover becomes a name one folder up.
		serveWithCover("12", "../x.png");
		PdfHomeScreen_Activity list = openListWithCovers("1");
		assertEquals("1/3", ((TextView) list.findViewById(R.id.totalPdf)).getText().toString());
		// No queued request may name x.png, while 1/3 shows that the issue with the bad name still
		// stays on the list.
		for (int i = 0; i < downloads().getRequestCount(); i++) {
			assertFalse(shadowOf(downloads().getRequest(i)).getUri().toString().contains("x.png"));
		}
	}

	@Test
	public void withNoCoverToFetchTheListStillShows() throws Exception {
		serveWithCover("31", "no_image");
		// Category 3 shows a single page (1/1); with book 31's cover set to no_image, not one
		// download is queued.
		PdfHomeScreen_Activity list = openList("3");
		waitFor(() -> page(list, 0) != null);
		assertEquals("1/1", ((TextView) list.findViewById(R.id.totalPdf)).getText().toString());
		assertEquals(0, downloads().getRequestCount());
	}
}
