package com.calvirio.issue;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.calvirio.issue.category.ImageGridActivity;
import com.calvirio.issue.category.Selection;
import com.calvirio.issue.category.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void phoneStartsThroughSplashToCategories() throws Exception {
		Robolectric.buildActivity(Selection.class).setup();
		follow(SplashScreen.class);
		ImageGridActivity grid = follow(ImageGridActivity.class);
		GridView view = grid.findViewById(R.id.gridview);
		waitFor(() -> view.getAdapter() != null);
		assertEquals(2, view.getAdapter().getCount());
	}
}
