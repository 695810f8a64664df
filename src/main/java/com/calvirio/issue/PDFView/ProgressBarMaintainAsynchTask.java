/*
 * Copies a PDF's download state from its Pdf_Invisible_Views onto a SeekBar and a TextView, and
 * starts the task from its constructor. All the work happens in onPreExecute, which runs on the
 * calling thread before the empty background step.
 */
package com.calvirio.issue.PDFView;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class ProgressBarMaintainAsynchTask extends AsyncTask<String, String, String> {

	SeekBar localSeek;

	TextView size;

	Pdf_Invisible_Views view;

	
	@SuppressLint("NewApi")
	public ProgressBarMaintainAsynchTask(SeekBar seek, TextView tv, Pdf_Invisible_Views pdf) {

		Log.i("&&&&&&&&&&", "%%%%%%%%%%%");
		this.localSeek = seek;
		this.size = tv;
		this.view = pdf;
		
		// executeOnExecutor runs onPreExecute during this call, so the three fields must already
		// be set, and the call must come from the main thread.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// A progress text other than "0" with progress below 100 counts as an ongoing download,
		// and its value and text are mirrored. Otherwise, for example text "0" or progress 100,
		// the cancel, progress, pause and text views are hidden.
		if (!(view.getProgressText().getText().toString()
				.equalsIgnoreCase("0"))
				&& view.getDownloadProgress().getProgress() < 100) {

			Log.i("ELSE ELSE ELSE", "ELSE ELSE ");

			localSeek.setProgress(view.getDownloadProgress().getProgress());
			size.setText(view.getProgressText().getText());

		}

		else {

			Log.i("IFIFIFIFIFIFIFIF", "IFIFIFIFIFIF");

			view.getCancel().setVisibility(View.INVISIBLE);
			view.getDownloadProgress().setVisibility(View.INVISIBLE);
			view.getPouse().setVisibility(View.INVISIBLE);
			view.getProgressText().setVisibility(View.INVISIBLE);

		}

	}

	@Override
	protected String doInBackground(String... f_url) {

		return null;

	}

	@Override
	protected void onPostExecute(String file_url) {

	}
}
