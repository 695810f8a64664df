/*
 * Helpers shared by the phone tests: they start activities as a phone with the app folder in
 * place, find pager pages by the position tag on their download views, and replay swipes and taps
 * as raw touch events. Callers open the list, wait until page returns non-null, and only then
 * click or read views, because pages are made lazily.
 */
package com.calvirio.issue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The phone's issue list as the category grids open it, with the download manager's part done by
 * the test.
 */
public abstract class PhoneTestBase extends AppTestBase {

	/** The app folder, as the category grid makes it before any issue list opens. */
	protected File appFolder() {
		// mkdir returns false when the folder already exists; the result is ignored, so repeat
		// calls change nothing.
		File folder = new File(Environment.getExternalStorageDirectory(), "Bitter");
		folder.mkdir();
		return folder;
	}

	/** Starts the activity on a phone with the one extra the app passes it. */
	protected <T extends Activity> T start(Class<T> activity, String extra, String value) {
		// The device choice and the folder are set before the activity is built, because setup
		// runs create and resume at once.
		device(false);
		appFolder();
		Intent in = new Intent(app, activity).putExtra(extra, value);
		return Robolectric.buildActivity(activity, in).setup().get();
	}

	/** Opens the phone issue list of the category with the extra the grids pass. */
	protected PdfHomeScreen_Activity openList(String catId) {
		return start(PdfHomeScreen_Activity.class, "cat_id", catId);
	}

	/** Opens the list with its covers and waits for the cover pager. */
	protected PdfHomeScreen_Activity openListWithCovers(String catId) throws Exception {
		PdfHomeScreen_Activity list = openList(catId);
		deliverCovers();
		waitFor(() -> page(list, 0) != null);
		return list;
	}

	/** The pager's page for the position, or null while the pager has not made it. */
	protected View page(PdfHomeScreen_Activity list, int position) {
		ViewPager pager = list.findViewById(R.id.coverHolder);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View download = pager.getChildAt(i).findViewById(R.id.download);
			// Pages are matched by the tag rather than by child index, since a ViewPager's child
			// order need not follow page order; a null or non-Integer tag never matches.
			if (Integer.valueOf(position).equals(download.getTag())) {
				return pager.getChildAt(i);
			}
		}
		// Also the result for an empty pager.
		return null;
	}

	/** Shows the page, making it as the pager does when it is swiped to. */
	protected View showPage(PdfHomeScreen_Activity list, int position) throws Exception {
		((ViewPager) list.findViewById(R.id.coverHolder)).setCurrentItem(position);
		// setCurrentItem may make the page in a later layout pass, so the page is polled before it
		// is returned.
		waitFor(() -> page(list, position) != null);
		return page(list, position);
	}

	/**
	 * Reads a TextView's text inside a page; a cast error follows if the id names another view
	 * type.
	 */
	protected String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Moves the clock on and lets the pager settle on its page, as it has before a finger lands. */
	private void settle(View pager) {
		// Idling the main looper for one second lets a running scroll finish, and computeScroll
		// applies the final offset, so each gesture starts from a page at rest rather than
		// catching a scroll in flight.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
	}

	/** A left swipe on the pager: down on the right, moves, up on the left. */
	protected void swipeLeft(View pager) {
		settle(pager);
		long t = SystemClock.uptimeMillis();
		// All four events share down time t; x falls from 300 to 100 within 15 ms, a 200-pixel
		// drag to the left that the tests expect to move one page on.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 250, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A tap on the pager: down and up on the same spot. */
	protected void tap(View pager) {
		settle(pager);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// Same spot, 50 ms apart, so there is no movement beyond the touch slop and the pager
		// takes it as a tap that keeps the page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 100, 0));
	}
}
