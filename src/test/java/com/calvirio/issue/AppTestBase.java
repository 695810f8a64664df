/*
 * Base for the app's Robolectric tests. Each test gets a new ContentServer on port 80 that serves
 * the sample folder; it is started before the test and stopped after it. Subclasses set the device
 * flag, cut the network and drive the app through waitFor, which runs the main looper while
 * background threads progress in real time. Started activities are read from the application
 * shadow, and follow builds them with their own intents. Robolectric performs no downloads, so
 * deliverCovers copies each queued request's file and sends the completion broadcast itself.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.calvirio.issue.session.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.server.ContentServer;

/**
 * Runs the app under Robolectric against the content server stand-in on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new server for each test means settings such as the chunk delay never carry over from
		// one test to the next.
		server = new ContentServer(new File("stubs/server/content"), 80);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the device flag as Selection does. */
	protected void device(boolean tablet) {
		// The new instance is discarded: it is made for its side effect before the static call.
		new SessionManager(app);
		SessionManager.setDeviceSelection(tablet);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector reports the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper, moving its clock on with real time, and lets background work go on,
	 * until the condition holds.
	 */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows 15 seconds of wall time, checked after each round, so a condition that never
		// holds fails the test with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idleFor moves the paused looper clock on by 20 ms and runs whatever falls due, so
			// posted delays pass roughly in step with real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives worker threads time to progress between looper rounds.
			Thread.sleep(20);
		}
	}

	/** The next activity that the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and returns its intent. */
	protected Intent awaitStarted(Class<? extends Activity> expected) throws InterruptedException {
		// A one-slot array lets the lambda keep the intent it took, because each nextStarted call
		// removes that intent from the queue.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		// Only the first started activity is checked, so an unexpected one ahead of the expected
		// one fails here.
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits for the app to start an activity and starts it as the system would. */
	protected <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
		// setup runs create, start and resume with the app's own intent, so extras arrive exactly
		// as they were sent.
		return Robolectric.buildActivity(expected, awaitStarted(expected)).setup().get();
	}

	/** Where the app keeps a downloaded issue of category 1. */
	protected static File pdf(String pid) {
		// For example, pid "11" gives Bitter/1/p11.pdf on external storage.
		return new File(Environment.getExternalStorageDirectory(), "Bitter/1/p" + pid + ".pdf");
	}

	protected static byte[] served(String pid) throws Exception {
		// The path is relative, so the tests must run from the project root.
		return Files.readAllBytes(new File("stubs/server/content/pdf/p" + pid + ".pdf").toPath());
	}

	protected ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Waits for the app to queue its cover downloads (all in one go), then does the system's part:
	 * fetches each into its destination and sends the completion broadcast.
	 */
	protected void deliverCovers() throws Exception {
		waitFor(() -> downloads().getRequestCount() > 0);
		// The count is read again on each round, so requests queued while earlier ones are
		// delivered are delivered too.
		for (int i = 0; i < downloads().getRequestCount(); i++) {
			DownloadManager.Request request = downloads().getRequest(i);
			// The request's URI is fetched from the test server, and the copy replaces any earlier
			// file at the destination.
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			// There is one broadcast per file, with no download id extra, so the app learns only
			// that a download finished.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}
}
