/*
 * Opens a new connection on each call, sends a POST with an empty body and reads the whole reply
 * into memory before decoding it as UTF-8. The method is static, so it needs no instance.
 */
package com.calvirio.issue.url;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to the content server and hands back the answer's body as text.
 */
public class UrlConnectionWithoutJson {

	Context mContext;

	public UrlConnectionWithoutJson(Context context) {
		mContext = context;
	}

	/**
	 * Returns the body, or null when the server does not answer or answers with an error.
	 */
	public static String getJSONFromHttpPost(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Times are in milliseconds: 15 s to connect and 20 s to wait for data, so a stalled
			// server gives null instead of hanging.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			// Any final status other than 200 gives null, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// Bytes are gathered first, so a multi-byte character split across two buffers still
			// decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.i("UrlConnectionWithoutJson", "no answer from " + url + ": " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early null return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
