package com.artifex.mupdf.sharing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the sharing screens of the PDF reader library: each shows its name only.
 */
abstract class SharingScreen extends Activity {

	abstract String title();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(title());
		setContentView(text);
	}
}
