package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the PDF reader (a renderer, not rebuilt here): shows which file it was asked to
 * open, from the intent's data.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Reading " + getIntent().getData());
		setContentView(text);
	}
}
