/*
 * Drives the category screens on a phone. After a refresh through the splash screen, the grid
 * lists the top-level categories News and Sports and saves their images under Bitter, and tapping
 * a category opens its children. Offline, the saved images are shown, and a row whose image name
 * has no saved file shows the error drawable. A category with no children, or an empty category
 * table, goes straight to an issue list, whose class depends on the stored device flag.
 */
package com.calvirio.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvirio.issue.PDFView.PDFHomeScreen_Activity_Tablet;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.SplashScreen;
import com.calvirio.issue.category.SubCategoryGridView_Activity;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The category grid and the sub-categories. */
public class CategoriesTest extends AppTestBase {

	private ImageGridActivity refresh() throws Exception {
		device(false);
		Robolectric.buildActivity(SplashScreen.class).setup();
		return follow(ImageGridActivity.class);
	}

	/**
	 * Waiting on the child count means the adapter has its data and the grid has laid out that
	 * many cells.
	 */
	private GridView laidOutGrid(android.app.Activity activity, int cells) throws Exception {
		GridView grid = activity.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() == cells);
		return grid;
	}

	private String name(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.catName)).getText().toString();
	}

	@Test
	public void gridShowsTopLevelCategoriesSavesTheirImagesAndOpensSubCategories() throws Exception {
		GridView grid = laidOutGrid(refresh(), 2);
		assertEquals("News", name(grid, 0));
		assertEquals("Sports", name(grid, 1));
		File saved = new File(Environment.getExternalStorageDirectory(), "Bitter/sports.png");
		// The image is saved after the grid appears, so the test waits for the file to exist.
		waitFor(saved::exists);

		// Position and id 1 pick Sports, whose cat_id "2" becomes the sub-grid's filterString.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		SubCategoryGridView_Activity sub = follow(SubCategoryGridView_Activity.class);
		assertEquals("2", sub.getIntent().getStringExtra("filterString"));
		GridView children = laidOutGrid(sub, 2);
		assertEquals("Football", name(children, 0));
		assertEquals("Tennis", name(children, 1));
	}

	@Test
	public void offlineGridShowsSavedCopiesAndErrorImageForNoImage() throws Exception {
		laidOutGrid(refresh(), 2);
		waitFor(new File(Environment.getExternalStorageDirectory(), "Bitter/sports.png")::exists);
		ContentValues noImage = new ContentValues();
		noImage.put("_imageName", "no_image");
		// Pointing News at a name with no saved file forces the error path once offline.
		new DataBaseHelperForCategory(app).getWritableDatabase().update("CategoryData", noImage, "_cat_name = ?",
				new String[] { "News" });
		offline();

		GridView grid = laidOutGrid(Robolectric.buildActivity(ImageGridActivity.class).setup().get(), 2);
		ImageView news = grid.getChildAt(0).findViewById(R.id.image);
		ImageView sports = grid.getChildAt(1).findViewById(R.id.image);
		// getCreatedFromResId tells which resource the drawable was made from.
		assertEquals(R.drawable.ic_error, shadowOf(news.getDrawable()).getCreatedFromResId());
		// Sports still has its saved file, so a real bitmap is decoded.
		assertNotNull(((BitmapDrawable) sports.getDrawable()).getBitmap());
	}

	@Test
	public void noCategoriesOpenTheIssueListOfCategoryZero() throws Exception {
		device(false);
		// No refresh runs here, so the category table is empty and the grid passes cat_id "0" on.
		Robolectric.buildActivity(ImageGridActivity.class).setup();
		assertEquals("0", awaitStarted(PdfHomeScreen_Activity.class).getStringExtra("cat_id"));
	}

	@Test
	public void categoryWithoutChildrenOpensItsIssueListOnPhoneAndTablet() throws Exception {
		// In the sample content, category 1 (News) has no sub-categories.
		Intent news = new Intent(app, SubCategoryGridView_Activity.class).putExtra("filterString", "1");
		device(false);
		Robolectric.buildActivity(SubCategoryGridView_Activity.class, news).setup();
		assertEquals("1", awaitStarted(PdfHomeScreen_Activity.class).getStringExtra("cat_id"));
		// The same intent is reused; only the stored device flag changes which issue list starts.
		device(true);
		Robolectric.buildActivity(SubCategoryGridView_Activity.class, news).setup();
		assertEquals("1", awaitStarted(PDFHomeScreen_Activity_Tablet.class).getStringExtra("cat_id"));
	}
}
