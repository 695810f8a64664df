/*
 * Downloads banner images to external storage in the background, then fills a ViewFlipper with the
 * banners that match the device type and orientation. The constructor records the orientation and
 * starts the task itself. onPreExecute copies the cursor's rows into the shared static
 * GlobalVariable.bannerImageList. doInBackground downloads each entry of that list and saves it as
 * a PNG in the Banner folder. onPostExecute hides the progress bar, queries BannerImageInfo and
 * loads the saved files back into the flipper.
 */
package com.calvirio.issue.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calvirio.issue.PDFView.GlobalModelForBanner;
import com.calvirio.issue.PDFView.GlobalVariable;
import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BannerDownloadAsynchTask extends AsyncTask<String, String, String> {

	String query;
	ViewFlipper viewFlip;
	RelativeLayout BannerBase;
	Cursor mCursor;
	int cursorCount;
	ProgressBar bannerProgress;
	/**
	 * Orientation at construction time; onPostExecute uses it to pick the landscape or portrait
	 * tablet query, so a rotation during the download doesn't change the choice.
	 */
	int mOrient;
	Context ctx;
	Resources appR;
	Configuration cfg;

	@SuppressLint("NewApi")
	public BannerDownloadAsynchTask(ProgressBar progress, Context mContext,
			Cursor cur, ViewFlipper flip, RelativeLayout base) {
		this.bannerProgress = progress;
		this.ctx = mContext;
		this.mCursor = cur;
		appR = ctx.getResources();
		cfg = appR.getConfiguration();
		mOrient = cfg.orientation;
		this.viewFlip = flip;
		this.BannerBase = base;
		// AsyncTask must be executed from the main thread, so instances must be created there too;
		// executing the same instance twice throws.
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Cleared first so entries from an earlier run aren't downloaded again; the list is
		// static, so any other reader sees this replacement.
		GlobalVariable.bannerImageList.clear();
		// The loop reads before it moves, so the caller must leave the cursor on its first row.
		for (int i = 0; i < mCursor.getCount(); i++) {
			GlobalModelForBanner gm = new GlobalModelForBanner();
			gm.setImagePath(mCursor.getString(0));
			gm.setImage(mCursor.getString(1));
			GlobalVariable.bannerImageList.add(gm);
			mCursor.moveToNext();
		}
		// The caller hands the cursor over, and it is read only here.
		mCursor.close();

	}

	@Override
	protected String doInBackground(String... f_url) {

		// Column 1 names the file on disk and column 0 completes the URL: a row ("a.png", "b.png")
		// fetches DOWNLOAD_BANNER + "a.png" and writes Banner/b.png. Downloads run one after
		// another, and later steps read only the written files.
		for (int j = 0; j < GlobalVariable.bannerImageList.size(); j++) {
			downloadBitmap(GlobalVariable.bannerImageList.get(j).getImage(),
					GlobalVariable.bannerImageList.get(j).getImagePath());
		}
		return "";
	}

	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}

	protected void onPostExecute(String file_url) {
		bannerProgress.setVisibility(View.GONE);

		// A true device selection means tablet rows filtered by orientation; otherwise phone rows
		// are used whatever the orientation.
		if (SessionManager.getDeviceSelection()) {
			if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
				query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";
				executeQueryGetImageName(query);
			} else {
				query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";
				executeQueryGetImageName(query);

			}
		} else {
			query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
			executeQueryGetImageName(query);
		}

	}

	/**
	 * Adds one flipper child per row, loads Banner/<ImageName> and stores _NavigateUrl as the
	 * image's tag for the click handler to read back.
	 */
	private void executeQueryGetImageName(String query) {

		DataBaseHelperForCategory dataBaseHelper = new DataBaseHelperForCategory(
				ctx);
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

		Cursor cur = db.rawQuery(query, null);
		cur.moveToFirst();

		if (cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				LayoutInflater li = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View child = li.inflate(R.layout.bannerimage, null);

				ImageView bannerImage = (ImageView) child
						.findViewById(R.id.imageView);
				String path = Environment.getExternalStorageDirectory() + "/"
						+ ctx.getString(R.string.sdcard_folderName) + "/"
						+ "Banner" + "/" + cur.getString(0);

				Log.i("THe banner image path", "Is hre" + " " + path);

				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bannerImage.setImageBitmap(bitmap);
				bannerImage.setTag(cur.getString(1));
				viewFlip.addView(child);
				cur.moveToNext();
			}
			// A single banner is shown without flipping; with no rows the whole banner area is
			// hidden.
			if (cur.getCount() > 1) {
				viewFlip.startFlipping();
			}
		} else {
			BannerBase.setVisibility(View.GONE);
		}
		cur.close();
		dataBaseHelper.close();

	}

	private Bitmap downloadBitmap(String name, String url_imageName) {
		final String url = URL_Key.DOWNLOAD_BANNER + url_imageName;
		Log.i("BANNER IMAGE", "BANNER" + url);
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 returns null and writes no file.
			if (statusCode != HttpStatus.SC_OK) {

				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					final Bitmap bitmap = BitmapFactory
							.decodeStream(inputStream);

					File SDCardRoot = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ ctx.getString(R.string.sdcard_folderName)
									+ "/" + "Banner");

					if (!SDCardRoot.exists()) {
						SDCardRoot.mkdirs();
					}

					File file = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ ctx.getString(R.string.sdcard_folderName)
									+ "/" + "Banner" + "/", name);

					FileOutputStream fos = null;
					try {
						file.createNewFile();
						fos = new FileOutputStream(file);

						// PNG is lossless, so the quality value 70 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);

						fos.flush();
						fos.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						// a bitmap that failed to decode or compress skips the close above
						IoUtils.closeSilently(fos);
					}

					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Consuming the entity releases the connection even when decoding or writing
					// failed.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Aborting frees the request before the client shuts down; the exception is only
			// logged and null is returned.
			getRequest.abort();
			Log.i("Exception", "g.get" + e.getMessage());

		} finally {
			// Each call creates its own client, so shutting down its connection manager frees
			// everything that call opened.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

}
