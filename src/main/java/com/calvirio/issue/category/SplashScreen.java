/*
 * Splash screen that refreshes the local category and banner tables from the server, then opens
 * ImageGridActivity. When a connection is detected, DownloadFilesTask fetches the category list on
 * a background thread, then the banner list, and then writes both into SQLite. The two parsers and
 * onPostExecute share the responceCode flag, the two model lists, and the mydb and sqlitedb
 * handles opened in onCreate. With no connection, a 1.5-second timer opens the grid if either
 * cached table has rows; otherwise it shows a toast and closes.
 */
package com.calvirio.issue.category;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.calvirio.issue.url.UrlConnectionWithoutJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	private Context mContext;
	private int mOrient;
	/**
	 * Filled by parseCategoryJson on the background thread and written out by fillCategoryTable
	 * later, in onPostExecute on the UI thread.
	 */
	ArrayList<CategoryModel> categoryList;
	DataBaseHelperForCategory mydb;
	SQLiteDatabase sqlitedb;
	/**
	 * Written by both parsers on the background thread and read once in onPostExecute, so its
	 * final value comes from whichever parser ran last.
	 */
	boolean responceCode = false;
	ArrayList<BannerInfoModel> BannerImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();
		// Read once here and kept, so onConfigurationChanged chooses its layout from this value.
		mOrient = cfg.orientation;

		setContentView(R.layout.splash00phone);

		mContext = this;
		mydb = new DataBaseHelperForCategory(mContext);
		try {
			// An IOException is only printed, and the code goes on to open a readable database
			// anyway.
			mydb.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sqlitedb = mydb.getReadableDatabase();
		ConnectionDetector connection = new ConnectionDetector(mContext);
		// Cached rows are deleted only once the server's answer has come; the offline branch below
		// reads these same tables.
		if (connection.isConnectingToInternet()) {
			// The request URL is the category endpoint followed by the app-name key and this app's
			// name string resource.
			new DownloadFilesTask().execute(URL_Key.CATEGORY_LIST
					+ URL_Key.APP_NAME_FOR_CATEGORY
					+ getString(R.string.application_name));

		} else {
			// The TimerTask runs on the Timer's own thread after 1500 ms, which is why noNetwork
			// hops to the UI thread. t.cancel ends that thread after this single run.
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					// Either table having a row is enough to open the grid from cache.
					if (mydb.ifTableContainsRow("CategoryData")
							|| mydb.ifTableContainsRow("PdfDetails")) {
						callCategoryView();
					} else {
						noNetwork();
					}
					mydb.close();
					t.cancel();
				}
			}, 1500);
		}
	}

	/**
	 * no network
	 */
	protected void noNetwork() {
		// The caller is the Timer thread, and Toast and finish need the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// mOrient is the orientation read in onCreate, not the one in newConfig.
		if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.splash_land);
		} else {
			setContentView(R.layout.splash);
		}
	}

	private void callCategoryView() {
		Intent in = new Intent(mContext, ImageGridActivity.class);
		startActivity(in);
		// Finishing removes the splash, so Back from the grid does not return here.
		finish();
	}

	/**
	 * Download required filse form server.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loader on the UI thread before the network work starts; onPostExecute
			// hides it again.
			SessionManager.progressLoader(mContext, true);
		}

		@Override
		protected Long doInBackground(String... urls) {
			try {
				Log.i("HERE IS THE PATH", "HEr is hte " + urls[0]);
				parseCategoryJson(urls[0]);
				// The banner request is sent only when the category reply parsed without error.
				if (responceCode) {
					parseBannerJson(URL_Key.BANNER
							+ getString(R.string.application_name));
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			// The return value is never used; success or failure reaches onPostExecute only
			// through responceCode.
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Long result) {
			SessionManager.progressLoader(mContext, false);
			// The banner parse runs only after a valid category reply and writes responceCode last,
			// so a missing category or banner reply counts as failure.
			if (responceCode) {
				// Old category rows are deleted only after a good reply. fillCategoryTable then
				// inserts the new rows and closes both database handles, so callCategoryView must
				// be the last step.
				if (mydb.ifTableContainsRow("CategoryData")) {
					mydb.deleteAllRows("CategoryData");
				}
				fillCategoryTable();
				callCategoryView();
			} else {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
				mydb.close();
			}
		}
	}

	/**
	 * Always returns null; the result is left in categoryList. A missing key stops the loop and
	 * clears responceCode.
	 */
	public String parseCategoryJson(String path) throws Exception {
		String responseMessage = null;
		Log.i("path", "path===>" + path);
		UrlConnectionWithoutJson urlrequest = new UrlConnectionWithoutJson(
				mContext);

		String data = urlrequest.getJSONFromHttpPost(path);

		try {
			// Reset on every call, so a failed reply leaves an empty list rather than stale
			// entries.
			categoryList = new ArrayList<CategoryModel>();
			if (data != null) {

				JSONObject jObject = new JSONObject(data);
				// Set as soon as the reply parses as a JSON object, before "data" is read.
				responceCode = true;
				JSONArray categoryCount = jObject.getJSONArray("data");

				for (int i = 0; i < categoryCount.length(); i++) {

					CategoryModel cm = new CategoryModel();
					Log.i("one array element", "created");
					JSONObject jsonProductObject = categoryCount
							.getJSONObject(i);

					cm.setCat_id(jsonProductObject.getString("cat_id"));
					// cat_image is kept twice. For "a.png", cat_image becomes CATEGORY_IMAGE_LIST
					// + "a.png", and image_name stays "a.png".
					cm.setCat_image(URL_Key.CATEGORY_IMAGE_LIST
							+ jsonProductObject.getString("cat_image"));
					cm.setCat_name(jsonProductObject.getString("cat_name"));
					cm.setCreated(jsonProductObject.getString("created"));
					cm.setParent_id(jsonProductObject.getString("parent_id"));
					cm.setImage_name(jsonProductObject.getString("cat_image"));

					Log.i("print here", "prinjt data "
							+ jsonProductObject.getString("cat_image"));
					categoryList.add(cm);
				}

			} else {
				responceCode = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			responceCode = false;
		}
		return responseMessage;
	}

	public void fillCategoryTable() {
		// One ContentValues is reused for every insert. Each row puts the same six keys, so every
		// put overwrites the previous row's value before the next insert.
		ContentValues cv = new ContentValues();

		for (CategoryModel cm : categoryList) {
			cv.put("_cat_id", cm.getCat_id());
			cv.put("_cat_name", cm.getCat_name());
			cv.put("_cat_image", cm.getCat_image());
			cv.put("_created", cm.getCreated());
			cv.put("_parent_id", cm.getParent_id());
			cv.put("_imageName", cm.getImage_name());
			sqlitedb.insert("CategoryData", null, cv);
		}
		// Closes both handles. Nothing may use sqlitedb after this without reopening it.
		mydb.close();
		sqlitedb.close();
		cv.clear();
	}

	public String parseBannerJson(String path) throws Exception {
		String responseMessage = null;
		UrlConnectionWithoutJson urlrequest = new UrlConnectionWithoutJson(
				mContext);

		String data = urlrequest.getJSONFromHttpPost(path);

		try {
			// Reset on every call. The three arrays below each give a device type, an orientation
			// and an image-path prefix; phone entries set no orientation.
			BannerImageList = new ArrayList<BannerInfoModel>();
			if (data != null) {

				JSONObject jObject = new JSONObject(data);
				// This flag is set before the "data" object and its arrays are read.
				responceCode = true;
				JSONObject locaObj = jObject.getJSONObject("data");
				JSONArray categoryCount = locaObj.getJSONArray("iphonev");

				for (int i = 0; i < categoryCount.length(); i++) {

					BannerInfoModel cm = new BannerInfoModel();

					JSONObject jsonProductObject = categoryCount
							.getJSONObject(i);
					Log.i("Called Phone ", "Vertical");
					cm.setImageName(jsonProductObject.getString("image"));
					cm.setDeviceName("phone");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_PHONE
							+ jsonProductObject.getString("image"));

					BannerImageList.add(cm);

				}
				// Tablet portrait banners come from "ipadv" and use the vertical tablet path.
				JSONArray categoryCount1 = locaObj.getJSONArray("ipadv");
				for (int i = 0; i < categoryCount1.length(); i++) {

					BannerInfoModel cm = new BannerInfoModel();
					JSONObject jsonProductObject = categoryCount1
							.getJSONObject(i);
					cm.setImageName(jsonProductObject.getString("image"));
					cm.setDeviceName("tablet");
					cm.setOrientation("portrait");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_TABLET_VERTICAL
							+ jsonProductObject.getString("image"));

					BannerImageList.add(cm);
				}
				// Tablet landscape banners come from "ipadh" and use the horizontal tablet path.
				JSONArray categoryCount2 = locaObj.getJSONArray("ipadh");
				for (int i = 0; i < categoryCount2.length(); i++) {
					BannerInfoModel cm = new BannerInfoModel();
					JSONObject jsonProductObject = categoryCount2
							.getJSONObject(i);
					Log.i("Called Teblet ", "Vertical");
					cm.setImageName(jsonProductObject.getString("image"));
					cm.setDeviceName("tablet");
					cm.setOrientation("landscape");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_TABLET_HOROZONTAL
							+ jsonProductObject.getString("image"));
					BannerImageList.add(cm);

				}
				// Old banner rows are removed only after all three arrays parse. A JSONException
				// in any array skips both the delete and the insert, so the previous rows stay.
				if (mydb.ifTableContainsRow("BannerImageInfo")) {
					mydb.deleteAllRows("BannerImageInfo");
				}
				fillBannerInfoTable();
			} else {
				responceCode = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseMessage;
	}

	public void fillBannerInfoTable() {
		// Uses sqlitedb while it is still open; fillCategoryTable, which closes it, runs later in
		// onPostExecute.
		ContentValues cv = new ContentValues();
		Log.i("Banner ", "Count" + BannerImageList.size());
		for (BannerInfoModel cm : BannerImageList) {
			cv.put("ImageName", cm.getImageName());
			// Because cv is reused, this put replaces the previous row's orientation value for
			// every entry, phone entries included.
			cv.put("orientation", cm.getOrientation());
			cv.put("deviceType", cm.getDeviceName());
			cv.put("imagePath", cm.getImagePath());
			cv.put("_NavigateUrl", cm.getNavigationUrl());
			sqlitedb.insert("BannerImageInfo", null, cv);
		}
		cv.clear();
	}
}
