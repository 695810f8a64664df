/*
 * Shows each string as one list row. ArrayAdapter does all the work, writing the string into the
 * row's TextView, so the given layout must be a TextView itself.
 */
package com.calvirio.issue.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The settings list: one row of the given layout for each string.
 */
public class CustomListViewAdapter extends ArrayAdapter<String> {

	public CustomListViewAdapter(Context context, int layout, ArrayList<String> items) {
		super(context, layout, items);
	}
}
