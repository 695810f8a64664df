/*
 * Shows the settings list and routes taps: the first item opens SettingDiscription and the rest
 * open SettingWebViewActivity with their index as the position extra. It also builds a banner from
 * BannerImageInfo. When online it downloads through BannerDownloadAsynchTask; when offline it uses
 * executeQueryGetImageName to inflate one image view per stored file into a ViewFlipper.
 */
package com.calvirio.issue.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;

import java.util.ArrayList;

public class SettingsList_Activity extends BaseActivity implements AdapterView.OnItemClickListener
{
	ArrayList<String> itemList;
	ListView listView;
	Context mContext;
	LinearLayout back;
	SQLiteDatabase db;
	DataBaseHelperForCategory mydb;
	
	// banner
	RelativeLayout bannerBase;
	ProgressBar bannerProgress;
	ImageView bannerImage;
	ViewFlipper bannerBaseFlipper;
	
	private int mOrient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingslist);
		mContext = this;
		itemList = new ArrayList<String>();
		
		// Item order sets the list positions that SettingWebViewActivity maps to pages, so
		// reordering or inserting here changes which page each row opens.
		itemList.add(getString(R.string.aboutUs));
		itemList.add(getString(R.string.Web_Site));
		itemList.add(getString(R.string.Privacy_Policy));
		itemList.add(getString(R.string.Terms_and_use));
		itemList.add(getString(R.string.Report_bug));
		itemList.add(getString(R.string.Need_app));
		
		/**
		 * Check Orientaion
		 */
		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();
		mOrient = cfg.orientation;
		
		mydb = new DataBaseHelperForCategory(mContext);
		// Opened before downloadBannerImage, which reopens db from the same helper and runs the
		// first banner query on it.
		db = mydb.getReadableDatabase();
		initializationView();
		downloadBannerImage();
	}
	
	private void initializationView()
	{
		listView = (ListView) findViewById(R.id.settingsitem);
		CustomListViewAdapter adapter = new CustomListViewAdapter(SettingsList_Activity.this, R.layout.listitem, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		back = (LinearLayout) findViewById(R.id.back);
		
		//  banner images 
		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);
		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is About Us, which gets no extras. Every other row passes its index as a
		// string; for example, row 3 sends "3" with the Terms and use label as header.
		if(position <= 0)
		{
			Intent in = new Intent(this, SettingDiscription.class);
			startActivity(in);
		}
		else
		{
			Log.i("Her is hte Position", "Position" + position);
			Intent in = new Intent(this, SettingWebViewActivity.class);
			in.putExtra("position", position+"");
			in.putExtra("header", itemList.get(position));
			startActivity(in);
		}
	}

	/**
	 * Download Banner Image 
	 */
	private void downloadBannerImage() {

		db = mydb.getReadableDatabase();
		String query = "";
		if (SessionManager.getDeviceSelection()) {
			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		} else {
			query = "select imagePath ,ImageName , _NavigateUrl "
					+ " from BannerImageInfo where deviceType = 'phone'";
		}

		Cursor mcCursor = db.rawQuery(query, null);
		mcCursor.moveToFirst();

		// With no rows, the banner is hidden and only the cursor is closed, since db is a field of
		// this activity.
		if (mcCursor.getCount() <= 0) {
			bannerBase.setVisibility(View.GONE);
			mcCursor.close();
		} else {

			// check for internet connection
			ConnectionDetector detector = new ConnectionDetector(mContext);
			if (detector.isConnectingToInternet()) {
				// When online, the open cursor is handed to the task without being closed here.
				new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
						bannerBaseFlipper, bannerBase);

			} else {
				// When offline, the banner is built from stored file names instead; tablets pick
				// the row set matching the orientation read in onCreate.
				mcCursor.close();

				if (SessionManager.getDeviceSelection()) {
					if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
						String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";
						executeQueryGetImageName(query1, bannerBaseFlipper,
								bannerBase, bannerProgress, mContext);
					} else {
						String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";
						executeQueryGetImageName(query1, bannerBaseFlipper,
								bannerBase, bannerProgress, mContext);
					}

				} else {
					String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
					executeQueryGetImageName(query1, bannerBaseFlipper,
							bannerBase, bannerProgress, mContext);
				}
			}

		}
	}
	
	/**
	 * Execute query and get image name
	 * 
	 * @param query2
	 * @param localForMethodUse
	 * @param base
	 */
	protected void executeQueryGetImageName(String query2,
			ViewFlipper localForMethodUse, RelativeLayout base,	ProgressBar progress,
			Context ctx) {
		Cursor cur;
		DataBaseHelperForCategory dataBaseHelper = new DataBaseHelperForCategory(
				ctx);
		SQLiteDatabase dataBaseDownloadedBanner = dataBaseHelper
				.getReadableDatabase();

		// The query must select the image file name first and the navigate URL second, since rows
		// are read by column index.
		cur = dataBaseDownloadedBanner.rawQuery(query2, null);
		cur.moveToFirst();

		// Check For Banner Images
		if (cur.getCount() > 0) {
			// moveToFirst above and moveToNext at the end of each pass step through every row
			// once, one child view per row.
			for (int i = 0; i < cur.getCount(); i++) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View child = inflater.inflate(R.layout.bannerimage, null);

				ImageView bannerImage = (ImageView) child
						.findViewById(R.id.imageView);

				// Example: a row with image name b1.png gives the external storage directory, then
				// the sdcard_folderName string, then Banner/b1.png.
				String path = Environment.getExternalStorageDirectory() + "/"
						+ getString(R.string.sdcard_folderName) + "/Banner/"
						+ cur.getString(0);
				Log.i("THe banner image path", "Is hre " + path);
				// decodeFile returns null when the file is missing or cannot be decoded, leaving
				// that page blank.
				Bitmap bitmap = BitmapFactory.decodeFile(path);

				bannerImage.setImageBitmap(bitmap);
				// The tag carries the navigate URL for this image.
				bannerImage.setTag(cur.getString(1));

				localForMethodUse.addView(child);
				cur.moveToNext();

			}

			// Flipping starts only with two or more images; a single image stays still.
			if (cur.getCount() > 1) {
				localForMethodUse.startFlipping();
			}
		} else {
			base.setVisibility(View.GONE);
		}
		// Reached on both branches, so the progress bar is hidden and the cursor and database are
		// closed whether or not images were found.
		progress.setVisibility(View.GONE);
		cur.close();
		dataBaseDownloadedBanner.close();

	}

}
