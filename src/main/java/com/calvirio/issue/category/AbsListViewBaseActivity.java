/*
 * Adds one protected AbsListView reference to BaseActivity, which subclasses assign and use.
 */
package com.calvirio.issue.category;

import android.widget.AbsListView;

/**
 * Base for the category grids: holds the grid that shows the categories.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {

	protected AbsListView listView;
}
