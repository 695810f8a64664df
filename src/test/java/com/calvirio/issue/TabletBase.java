/*
 * Helpers for the tablet shelf tests: openShelf starts the shelf for category 1 and keeps its
 * controller, and the other helpers read the shelf's grid, whose children are rows each holding
 * issue views in a pdfSelf group. Issue indexes run across rows in display order, so index 0 is
 * the first issue of the first row in any orientation.
 */
package com.calvirio.issue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvirio.issue.PDFView.PDFHomeScreen_Activity_Tablet;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tablet shelf of category 1, started as SubCategoryGridView_Activity starts it, and its views. */
public abstract class TabletBase extends AppTestBase {

	protected ActivityController<PDFHomeScreen_Activity_Tablet> controller;
	protected PDFHomeScreen_Activity_Tablet shelf;

	protected void openShelf() throws InterruptedException {
		device(true);
		Intent in = new Intent(app, PDFHomeScreen_Activity_Tablet.class).putExtra("cat_id", "1");
		// The controller is kept so that rotate and the tests can drive configuration changes and
		// the lifecycle later.
		controller = Robolectric.buildActivity(PDFHomeScreen_Activity_Tablet.class, in).setup();
		shelf = controller.get();
		// The shelf fills its rows asynchronously, so openShelf returns only once at least one
		// issue view exists.
		waitFor(() -> items().size() > 0);
	}

	/** Turns the device; the shelf handles orientation changes itself. */
	protected void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
	}

	protected void tab(int id) {
		shelf.findViewById(id).performClick();
	}

	/** How many issues each row of the shelf holds. */
	protected List<Integer> rowSizes() {
		LinearLayout grid = shelf.findViewById(R.id.gridview);
		List<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// For example, three issues in landscape give one row of three, [3].
			sizes.add(((ViewGroup) grid.getChildAt(i).findViewById(R.id.pdfSelf)).getChildCount());
		}
		return sizes;
	}

	protected List<View> items() {
		LinearLayout grid = shelf.findViewById(R.id.gridview);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Rows are flattened in order, so with rows [2, 1] index 2 is the single issue of the
			// second row.
			ViewGroup row = grid.getChildAt(i).findViewById(R.id.pdfSelf);
			for (int j = 0; j < row.getChildCount(); j++) {
				items.add(row.getChildAt(j));
			}
		}
		return items;
	}

	protected List<String> names() {
		List<String> names = new ArrayList<String>();
		for (View item : items()) {
			names.add(((TextView) item.findViewById(R.id.issueName)).getText().toString());
		}
		return names;
	}

	protected View view(int index, int id) {
		// Items are looked up again on every call, so an index stays valid across redraws while a
		// View held from before may not.
		return items().get(index).findViewById(id);
	}

	protected Button button(int index, int id) {
		return (Button) view(index, id);
	}

	protected SeekBar bar(int index) {
		return (SeekBar) view(index, R.id.downloadStatusSeek);
	}

	protected String label(int index) {
		// The download button's text carries its state; in these tests it is a price,
		// download_button or button_open.
		return button(index, R.id.download).getText().toString();
	}
}
