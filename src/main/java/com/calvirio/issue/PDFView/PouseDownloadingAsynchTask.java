/*
 * Sends a pause request for one PDF download. The constructor builds a request URL from the PDF
 * name, the session device token and the count of bytes already received, then starts the task on
 * the thread pool executor. doInBackground hands that URL to sendPauseRequest, which posts it
 * through UrlConnectionWithoutJson and tries to parse the reply as JSON. Errors from the request
 * or the parsing are printed and not passed on.
 */
package com.calvirio.issue.PDFView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.calvirio.issue.url.UrlConnectionWithoutJson;

import org.json.JSONException;
import org.json.JSONObject;

class PouseDownloadingAsynchTask extends AsyncTask<String, String, String> {
	byte lastByteSize[];
	String pdf_name;
	int lastProgressBar;
	String lastText;
	Pdf_Invisible_Views invisible;
	Context mContext;
	String URL;

	@SuppressLint("NewApi")
	public PouseDownloadingAsynchTask(byte[] size, String pdf, Context ctx,
			int progress, String sizeText, Pdf_Invisible_Views pdfIn) {
		super();
		lastByteSize = size;
		pdf_name = pdf;
		mContext = ctx;
		lastProgressBar = progress;
		lastText = sizeText;
		invisible = pdfIn;
		// The URL is fixed here from the pdf name, the session device token and the range value,
		// the count of bytes saved. Changing the fields later does not change the request.
		URL = URL_Key.download_pdf1 + pdf_name + URL_Key.device_token
				+ SessionManager.getDeviceToken() + URL_Key.http_range
				+ lastByteSize.length;

		Log.i("PouseLink", "Pouse" + URL + "+pdfName==" + pdf_name);
		// Starting from the constructor means each new instance sends its request at once, and an
		// AsyncTask runs only once, so a second pause needs a new instance.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... f_url) {
		try {

			// Any exception is printed and swallowed here, so the task always ends with a null
			// result whatever the server answers.
			sendPauseRequest(URL);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);

	}

	@Override
	protected void onPostExecute(String file_url) {

	}

	/**
	 * A null reply skips parsing; a reply that is not valid JSON prints a JSONException and the
	 * method still returns normally.
	 */
	public String sendPauseRequest(String path) throws Exception {
		String responseMessage = null;

		new UrlConnectionWithoutJson(mContext);
		String json = UrlConnectionWithoutJson.getJSONFromHttpPost(path);

		if (json != null) {
			try {
				new JSONObject(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return responseMessage;

	}
}
