/*
 * Shows an about-us screen: onCreate records the orientation, reads the header extra, fills the
 * text views, then builds the banner. The banner step reads BannerImageInfo rows for the stored
 * device type and hides the banner when there are none. When online it hands the cursor to
 * BannerDownloadAsynchTask; when offline it re-queries by device and orientation and passes the
 * result to executeQueryGetImageName.
 */
package com.calvirio.issue.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;

public class SettingDiscription extends BaseActivity
{
	private Context mContext;
	TextView aboutus;
	TextView whitetextview;
	String header;
	ImageView logo;
	
	// banner
	RelativeLayout bannerBase;
	ProgressBar bannerProgress;

	ImageView bannerImage;
	ViewFlipper bannerBaseFlipper;
	
	String displayValue;
	private int mOrient;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings00discription);
		mContext = this;
		
		/**
		 * Check Orientaion
		 */
		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();
		// Read once here and used later only to choose the landscape or portrait tablet query.
		mOrient = cfg.orientation;
		
		// SettingsList_Activity opens this screen without a header extra, so from there header is
		// null and the top header shows no text.
		header =  getIntent().getStringExtra("header");
		initilizationView();
		// Must follow initilizationView, which assigns the banner views this method uses.
		downloadBannerImage();
	}
	
	private void initilizationView()
	{
		aboutus = (TextView) findViewById(R.id.aboutus);
		logo = (ImageView) findViewById(R.id.applogo);
		
		// banner
		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);

		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);
		
		aboutus.setText(getString(R.string.about_us_info));
		
		TextView topheader = (TextView) findViewById(R.id.topHeader);
		topheader.setText(header);
	}
	
	/**
	 * Download Banner Image 
	 */
	private void downloadBannerImage() {

		SQLiteDatabase dataBaseBannerimage;
		DataBaseHelperForCategory dataBaseHelper = new DataBaseHelperForCategory(
				mContext);
		dataBaseBannerimage = dataBaseHelper.getReadableDatabase();
		
		
		String query = "";
		// The tablet flag from SessionManager picks the deviceType filter, so a SessionManager
		// constructor must have run before this.
		if (SessionManager.getDeviceSelection()) {
			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		} else {
			query = "select imagePath ,ImageName , _NavigateUrl "
					+ " from BannerImageInfo where deviceType = 'phone'";
		}

		Cursor mcCursor = dataBaseBannerimage.rawQuery(query, null);
		mcCursor.moveToFirst();

		// With no rows for this device, the banner area is removed and the cursor and database are
		// closed.
		if (mcCursor.getCount() <= 0) {
			bannerBase.setVisibility(View.GONE);
			mcCursor.close();
			dataBaseBannerimage.close();
		} else {

			// check for internet connection
			ConnectionDetector detector = new ConnectionDetector(mContext);
			if (detector.isConnectingToInternet()) {
				// The cursor and database stay open here because the cursor is passed on to the
				// task.
				new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
						bannerBaseFlipper, bannerBase);

			} else {
				mcCursor.close();
				dataBaseBannerimage.close();

				// Example: a tablet in landscape gets only tablet rows marked landscape, while a
				// phone gets all phone rows whatever its orientation.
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
}
