/*
 * Shows one category's issues as a swipeable cover pager with a banner. Online, onCreate starts
 * DownloadFilesTask, which parses the server list off the UI thread, then on the UI thread clears
 * the PdfDetails table, writes the new entries and calls initilizaView; offline, initilizaView
 * runs at once from the stored rows. While online, getValuesFromDb reads the category's rows and
 * queues one DownloadManager request per cover image into the category folder on external storage.
 * The fields counter and localCount are shared with the onComplete receiver, which builds the
 * pager once the number of finished downloads reaches counter.
 */
package com.calvirio.issue.PDFView;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.SlideHolderOnlyButtonClick;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.calvirio.issue.url.UrlConnectionWithoutJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfHomeScreen_Activity extends BaseActivity implements View.OnClickListener {

	private ImageButton settings;

	/**
	 * Number of cover downloads expected to finish: raised once per row whose image is not
	 * no_image, lowered when a row's path is rejected.
	 */
	int counter = 0;
	int localCount = 0;
	/**
	 * 1-based page number shown as minCount/maxCount; on tablets it starts at CurrentItem + 1.
	 */
	int minCount = 1;

	private String categoryId;
	private LinearLayout coverParent;
	private TextView totalPdf;
	private Context mContext;

	private String sdCardPath;
	/**
	 * Starts false; parsePdfJson sets it true for each parsed entry and false when no data came
	 * back, and onPostExecute reads it.
	 */
	private boolean responceCode;

	/**
	 * Entries from the latest server fetch; replaced by a new list in onPreExecute before
	 * parsePdfJson appends to it.
	 */
	ArrayList<PdfModel> pdfDetailList;
	DataBaseHelperForCategory mydb;
	SQLiteDatabase sqlitedb;
	/**
	 * This category's rows in ABS(_ordering) order, rebuilt by each getValuesFromDb call and
	 * handed to the pager adapter.
	 */
	ArrayList<PdfModel> displayPdfInfo;

	private SeekBar downloadStatusSeek;
	private Button pouse;
	private Button cancel;
	private int pdfLastCount;
	private TextView pdfSizeText;
	private int currentItem = 0;
	RelativeLayout bannerBase;
	ProgressBar bannerProgress;
	SlideHolderOnlyButtonClick slide;
	ViewFlipper bannerBaseFlipper;
	ImageView bannerImage;
	/**
	 * Captured once in onCreate; onConfigurationChanged does not update it, so offline tablet
	 * banners follow the orientation the activity started in.
	 */
	private int mOrient;

	BroadcastReceiver onComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Counts every completion broadcast received; when it reaches counter the pager is
			// built from the list size and both counts return to zero. Example: three covers
			// queued make counter 3, so the third completion builds the pager.
			localCount++;
			if (counter == localCount) {
				setVluesinView(displayPdfInfo.size());
				localCount = 0;
				counter = 0;
			}

		}
	};
	/**
	 * Obtained in onCreate before any getValuesFromDb call, which enqueues cover requests through
	 * it.
	 */
	DownloadManager mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets use the base layout and keep both orientations; phones use the other layout and
		// are locked to portrait.
		if (SessionManager.getDeviceSelection()) {
			setContentView(R.layout.pdf00home00view00base);
		} else {
			setContentView(R.layout.pdf00home00view);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// orientation value

		Resources appR = this.getBaseContext().getResources();

		Configuration cfg = appR.getConfiguration();
		mOrient = cfg.orientation;

		mContext = this;
		mydb = new DataBaseHelperForCategory(mContext);
		sqlitedb = mydb.getReadableDatabase();

		// If the extra is absent this is null, and the folder path built below then ends in the
		// text null.
		categoryId = getIntent().getStringExtra("cat_id");

		// Example: CurrentItem 2 opens the pager on its third page and the label reads 3/n.
		if (SessionManager.getDeviceSelection()) {
			currentItem = getIntent().getIntExtra("CurrentItem", 0);
			minCount = currentItem + 1;
		}

		mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registered before any request is queued so completions can be counted; onDestroy
		// unregisters it.
		registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		File direct = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.sdcard_folderName) + "/" + categoryId);

		if (!direct.exists()) {
			direct.mkdir();
		}

		sdCardPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sdcard_folderName) + "/" + categoryId;

		// Online, the views are set up only in onPostExecute after a successful fetch; on a server
		// error only a toast shows.
		if (new ConnectionDetector(mContext).isConnectingToInternet()) {

			String finalUrl = URL_Key.GET_PDF_ACCORDING_TO_CATEGORYId + "&cat_id=" + categoryId
					+ "&app_name=" + getString(R.string.application_name);
			Log.i("here is hte link", "+linki here====>" + finalUrl);
			new DownloadFilesTask().execute(finalUrl);

		} else {

			initilizaView();

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/*********** parsing and getting of pdf details into arraylist *********/

	public String parsePdfJson(String path) throws Exception {

		// Called from doInBackground off the UI thread; returns null, and reports its outcome only
		// through pdfDetailList and responceCode.
		String responseMessage = null;

		UrlConnectionWithoutJson ucwj = new UrlConnectionWithoutJson(mContext);

		String data = ucwj.getJSONFromHttpPost(path);
		try {
			if (data != null) {
				JSONObject jsonObject = new JSONObject(data);
				// Every key read below must be present: a missing one throws JSONException, which
				// ends the loop, keeps the entries already added, and leaves responceCode true if
				// any were added.
				JSONArray categoryCount = jsonObject.getJSONArray("data");

				for (int i = 0; i < categoryCount.length(); i++) {

					PdfModel cm = new PdfModel();
					Log.i("one array element", "created");
					JSONObject jsonProductObject = categoryCount.getJSONObject(i);
					cm.setPrice(jsonProductObject.getString("price"));

					cm.setDownloadStatus(jsonProductObject.getString("status"));
					cm.setPublicationName(jsonProductObject.getString("book_name"));
					cm.setPid(jsonProductObject.getString("book_id"));
					cm.setProductIdentifier(jsonProductObject.getString("product_identifier"));
					cm.setDiscription(jsonProductObject.getString("description"));
					cm.setBook_image(jsonProductObject.getString("book_image"));
					cm.setFilename(jsonProductObject.getString("pdf_name"));

					cm.setBook_name(jsonProductObject.getString("book_name"));
					cm.setIssue_date(jsonProductObject.getString("issue_date"));
					cm.setDate(jsonProductObject.getString("date"));
					cm.setMonth(jsonProductObject.getString("month"));
					cm.setOrdering(jsonProductObject.getString("ordering"));

					pdfDetailList.add(cm);

					responceCode = true;
				}

			} else {
				// Null data makes onPostExecute show the server error and leaves the stored rows
				// in place.
				responceCode = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseMessage;
	}

	// save pdf details in DB

	public void fillPdfDetailsIntoDB() {

		// One ContentValues is reused; each put overwrites the same key, so every insert carries
		// only the current entry. _publication_language and _previewFilename are never set by
		// parsePdfJson, so they go in as null.
		ContentValues cv = new ContentValues();

		for (PdfModel cm : pdfDetailList) {

			cv.put("_cat_Id", categoryId);
			cv.put("_price", cm.getPrice());
			cv.put("_download_status", cm.getDownloadStatus());
			cv.put("_publication_name", cm.getPublicationName());
			cv.put("_pid", cm.getPid());
			cv.put("_product_identifier", cm.getProductIdentifier());
			cv.put("_description", cm.getDiscription());
			cv.put("_publication_language", cm.getPublication_language());
			cv.put("_book_image", cm.getBook_image());
			cv.put("_filename", cm.getFilename());
			cv.put("_book_name", cm.getBook_name());
			cv.put("_previewFilename", cm.getPriview_filename());
			cv.put("_issue_date", cm.getIssue_date());
			cv.put("_date", cm.getDate());
			cv.put("_month", cm.getMonth());
			cv.put("_ordering", cm.getOrdering());
			cv.put("_pdfStatus", "available");

			sqlitedb.insert("PdfDetails", null, cv);

		}

		// Runs before initilizaView has found the views, so coverParent is still null and
		// getValuesFromDb does not build the pager on this call.
		getValuesFromDb();

		cv.clear();

	}

	// async task that fetches the pdf details from the server

	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// A fresh list per run, so a repeated fetch does not append to earlier entries.
			pdfDetailList = new ArrayList<PdfModel>();
		}

		protected Long doInBackground(String... args) {

			try {

				parsePdfJson(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {

			if (responceCode) {

				// Rows are cleared only once the server has answered, so a failed fetch keeps
				// them.
				if (mydb.ifTableContainsRow("PdfDetails")) {
					mydb.deleteAllRows("PdfDetails");
				}
				// Rows must be written before initilizaView, because it reads them back to build
				// the pager.
				fillPdfDetailsIntoDB();
				initilizaView();
			} else {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	// initilize the view of this activity

	public void initilizaView() {

		// Must run before setVluesinView, which uses coverParent, coverHolder and totalPdf found
		// here.
		coverParent = (LinearLayout) findViewById(R.id.coverParent);
		totalPdf = (TextView) findViewById(R.id.totalPdf);
		coverHolder = (ViewPager) findViewById(R.id.coverHolder);
		pdfSizeText = (TextView) findViewById(R.id.pdfSizeText);
		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		slide = (SlideHolderOnlyButtonClick) findViewById(R.id.slideHolder);
		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);
		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);
		settings = (ImageButton) findViewById(R.id.settings);
		settings.setOnClickListener(this);

		// Rows and cover downloads are set up first, then the banner.
		getValuesFromDb();
		downloadBannerImage();

	}

	// extraction of pdf details from DB
	private void getValuesFromDb() {

		displayPdfInfo = new ArrayList<PdfModel>();

		sdCardPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.sdcard_folderName) + "/" + categoryId;

		// Reopened on each call because the end of this method closes both the helper and the
		// database; getReadableDatabase opens it again after a close.
		sqlitedb = mydb.getReadableDatabase();

		// Columns are read by position, index 1 _price through index 11 _previewFilename, so
		// changing the SELECT list shifts every setter below.
		String query = "SELECT _id , _price , _download_status, _publication_name , _pid , _product_identifier , _description , "
				+ "_publication_language , _book_image , _filename , _book_name , _previewFilename FROM PdfDetails WHERE _cat_Id="
				+ "? ORDER BY  ABS(_ordering) ASC ";

		// an unbound parameter is NULL and matches no row
		String[] queryArgs = categoryId == null ? null : new String[] { categoryId };
		Cursor cursor = sqlitedb.rawQuery(query, queryArgs);
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {

			for (int i = 0; i < cursor.getCount(); i++) {

				PdfModel pdf = new PdfModel();
				pdf.setPrice(cursor.getString(1));
				pdf.setDownloadStatus(cursor.getString(2));
				pdf.setPublicationName(cursor.getString(3));
				pdf.setPid(cursor.getString(4));
				pdf.setProductIdentifier(cursor.getString(5));
				pdf.setDiscription(cursor.getString(6));
				pdf.setPublication_language(cursor.getString(7));
				pdf.setBook_image(cursor.getString(8));
				pdf.setFilename(cursor.getString(9));
				pdf.setBook_name(cursor.getString(10));
				pdf.setPriview_filename(cursor.getString(11));

				displayPdfInfo.add(pdf);
				cursor.moveToNext();
				// Checked after the row is added, so index i is the row just built; the match
				// ignores case.
				if (!displayPdfInfo.get(i).getBook_image().equalsIgnoreCase("no_image")) {
					counter++;
				}
			}

		}
		// Second pass: downloads are queued only while online and only for rows with an image.
		for (int j = 0; j < displayPdfInfo.size(); j++) {

			if (new ConnectionDetector(mContext).isConnectingToInternet()
					&& !displayPdfInfo.get(j).getBook_image().equalsIgnoreCase("no_image")) {

				// A name with .. segments could resolve outside the category folder; such a row is
				// skipped and taken off counter so the completion count can still reach it.
				File myFile = new File(sdCardPath + "/" + displayPdfInfo.get(j).getBook_image());
				if (!isInsideFolder(new File(sdCardPath), myFile)) {
					counter--;
					continue;
				}
				if (myFile.exists())
					myFile.delete();

				Uri downloadUri = Uri.parse(URL_Key.PDF_IMAGE_LIST + displayPdfInfo.get(j).getBook_image());
				Log.i("path of ", "" + downloadUri.toString());

				DownloadManager.Request request = new DownloadManager.Request(downloadUri);

				// The destination is the file isInsideFolder checked; a public directory would have
				// to be one of the standard ones.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(false)
						.setDestinationUri(Uri.fromFile(myFile));

				// Each finished request fires one ACTION_DOWNLOAD_COMPLETE broadcast to
				// onComplete.
				mgr.enqueue(request);

			}

		}
		// Offline, or with no cover to fetch, no download is queued and the receiver never fires,
		// so the pager is built here from the row count, once initilizaView has found its views.
		if (!new ConnectionDetector(mContext).isConnectingToInternet()
				|| (counter == 0 && coverParent != null)) {
			// The cursor's row count equals displayPdfInfo.size() here, since one model is added
			// per row.
			setVluesinView(cursor.getCount());
		}

		// Closes the shared helper and database; the next call reopens them.
		mydb.close();
		sqlitedb.close();
		cursor.close();
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the trailing separator makes
	 * a sibling such as /sd/app/70 fail against base /sd/app/7, and the base itself fail too.
	 * Example: /sd/app/7/../8/x.jpg becomes /sd/app/8/x.jpg, not under /sd/app/7/, so false; any
	 * IOException also gives false.
	 */
	private boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// set the pdf image into view

	ViewPager coverHolder;

	/**
	 * Attaches a new adapter over displayPdfInfo with maxCount pages; called from onComplete with
	 * the list size or from getValuesFromDb with the row count. With maxCount 0 the label is set
	 * to minCount/0 but not made visible.
	 */
	private void setVluesinView(final int maxCount) {

		coverParent.setVisibility(View.VISIBLE);

		ViewPagerAdapter adapter = new ViewPagerAdapter(PdfHomeScreen_Activity.this, maxCount,
				mContext, displayPdfInfo, categoryId);
		coverHolder.setAdapter(adapter);
		totalPdf.setText(minCount + "/" + maxCount);

		if (maxCount != 0) {
			totalPdf.setVisibility(View.VISIBLE);
		}

		if (SessionManager.getDeviceSelection()) {
			coverHolder.setCurrentItem(currentItem);
		}

		// The label follows the page the pager settles on, so a tap or a short drag that keeps
		// the page leaves it. minCount stays within 1..maxCount.
		coverHolder.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example: position 0 shows 1/maxCount.
				minCount = position + 1;
				totalPdf.setText(minCount + "/" + maxCount);
			}
		});

	}

	// unregister the download manager receiver

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(onComplete);
	}

	@Override
	public void onClick(View v) {

		// Only the settings button is handled: tablets toggle the slide holder, phones call
		// callSettings.
		switch (v.getId()) {

		case R.id.settings:
			if (SessionManager.getDeviceSelection()) {
				slide.toggle();
			} else {
				callSettings();
			}
			break;

		default:
			break;
		}
	}

	private void downloadBannerImage() {

		// Its own helper and database, separate from the mydb field.
		DataBaseHelperForCategory mydb = new DataBaseHelperForCategory(mContext);
		SQLiteDatabase db;
		db = mydb.getReadableDatabase();

		String query = null;

		// Rows are chosen by deviceType only; the online query takes every orientation.
		if (SessionManager.getDeviceSelection()) {

			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		} else {

			query = "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";
		}
		Cursor mcCursor = db.rawQuery(query, null);
		mcCursor.moveToFirst();

		// Without stored banners, the banner is hidden; offline the saved ones show. Online the
		// cursor is handed to BannerDownloadAsynchTask and is not closed here.
		if (mcCursor.getCount() > 0) {

			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
						bannerBaseFlipper, bannerBase);
			} else {
				mcCursor.close();

				if (SessionManager.getDeviceSelection()) {
					// Offline, tablets show only banners stored for the orientation captured in
					// onCreate.
					if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
						String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";
						executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase,
								bannerProgress, mContext);

					} else {

						String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";
						executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase,
								bannerProgress, mContext);
					}
				} else {

					String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
					executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase,
							bannerProgress, mContext);
				}
			}
		} else {

			bannerBase.setVisibility(View.GONE);
			mcCursor.close();
		}
	}

}
