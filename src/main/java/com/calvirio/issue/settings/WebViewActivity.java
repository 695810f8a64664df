/*
 * Shows one web page, chosen by the URL_TYPE intent extra, inside a WebView, with a banner strip
 * above it. On create it opens the category database and fills the banner flipper through
 * downloadBannerImage. It then loads the facebook, twitter or default page from string resources,
 * but only when a connection is detected; otherwise it shows a toast. Banners come from
 * BannerImageInfo rows. Online, the cursor goes to BannerDownloadAsynchTask; offline,
 * executeQueryGetImageName decodes image files already saved on external storage. The helper and
 * database opened here stay open until onDestroy.
 */
package com.calvirio.issue.settings;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;

public class WebViewActivity extends BaseActivity {

	WebView view;
	LinearLayout back;
	String urlType;
	private Context mContext;
	/**
	 * Captured once in onCreate; downloadBannerImage compares it with 2 to choose landscape tablet
	 * banners, so a rotation is only seen if the activity is recreated.
	 */
	private int mOrient;
	DataBaseHelperForCategory mydb;
	private SQLiteDatabase sqlitedb;
	RelativeLayout bannerBase;
	ViewFlipper bannerBaseFlipper;
	ProgressBar bannerProgress;


	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu00webview);

		Resources appR = getBaseContext().getResources();

		Configuration cfg = appR.getConfiguration();

		mOrient = cfg.orientation;


		mContext = this;
		bannerProgress = (ProgressBar)findViewById(R.id.bannerProgress);
		bannerBaseFlipper = (ViewFlipper)findViewById(R.id.flipper1);

		mydb = new DataBaseHelperForCategory(mContext);
		// Kept open for the activity's life and closed in onDestroy; downloadBannerImage fetches
		// it again from the same helper.
		sqlitedb = mydb.getReadableDatabase();

		view = (WebView)findViewById(R.id.whitetextview);
		back = (LinearLayout)findViewById(R.id.back);

		view.getSettings().setJavaScriptEnabled(true);

		bannerBase = (RelativeLayout)findViewById(R.id.bannerBase);

		// Runs before any page loads and uses bannerProgress, bannerBaseFlipper and bannerBase, so
		// those views must be looked up before this call.
		downloadBannerImage();

		//To enable zooming controls
		view.getSettings().setSupportZoom(true);
		view.getSettings().setBuiltInZoomControls(true);

		view.setWebViewClient(new MyWebViewClient());

		Intent i = getIntent();
		// Compared ignoring case, so "Facebook" and "FACEBOOK" both pick the facebook page; any
		// value other than facebook or twitter falls through to the default web page.
		urlType = i.getStringExtra("URL_TYPE");

		if(urlType.equalsIgnoreCase("facebook"))
		{
			// Without a connection nothing is loaded, and the WebView stays blank behind the
			// toast.
			if(new ConnectionDetector(mContext).isConnectingToInternet())
			{
				view.loadUrl(getString(R.string.facebook_application));
			}
			else{
				Toast.makeText(mContext, getString(R.string.netconnection), Toast.LENGTH_LONG) .show();
			}
		}

		else if(urlType.equalsIgnoreCase("twitter"))
		{
			if(new ConnectionDetector(mContext).isConnectingToInternet())
			{
				view.loadUrl(getString(R.string.twitter_application));

			}
			else{
				Toast.makeText(mContext, getString(R.string.netconnection), Toast.LENGTH_LONG) .show();
			}
		}else 
		{
			if(new ConnectionDetector(mContext).isConnectingToInternet())
			{
				view.loadUrl(getString(R.string.web_application));
			}
			else{
				Toast.makeText(mContext, getString(R.string.netconnection), Toast.LENGTH_LONG) .show();
			}
		}


		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the helper opened in onCreate together with the database handle obtained from
		// it.
		mydb.close();
		sqlitedb.close();
	}

	/**
	 * Picks tablet rows when SessionManager.getDeviceSelection() is true and phone rows otherwise.
	 * If rows exist and a connection is detected, the open cursor is handed to
	 * BannerDownloadAsynchTask. Without a connection, stored images are shown instead, and tablets
	 * are narrowed to the current orientation. If no rows exist, the banner area is hidden.
	 */
	private void downloadBannerImage()
	{
		sqlitedb = mydb.getReadableDatabase();

		String query;
		if(SessionManager.getDeviceSelection())
		{
			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		}
		else{
			query = "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";
		}

		Cursor mcCursor = sqlitedb.rawQuery(query, null);
		// getCount is checked after this move, so an empty result skips both the download branch
		// and the stored-image branch.
		mcCursor.moveToFirst();

		if(mcCursor.getCount() > 0)
		{
			if(new ConnectionDetector(mContext).isConnectingToInternet())
			{
				// The cursor is passed on while still open and positioned at its first row, and it
				// is not closed in this branch.
				new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor, bannerBaseFlipper, bannerBase);
			}
			// Fall back to the banner images stored on the device
			else if(SessionManager.getDeviceSelection())
			{
				//screen orientation is landscape
				if(mOrient == 2)
				{
					String query2 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";
					executeQueryGetImageName(query2, bannerBaseFlipper, bannerBase,bannerProgress, mContext);
				}

				//Screen orientation is portrait
				else
				{
					String query2 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";
					executeQueryGetImageName(query2,bannerBaseFlipper, bannerBase, bannerProgress,mContext);
				}
				mcCursor.close();

			}
			else{
				//Not Tablet Device
				String query2 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
				executeQueryGetImageName(query2, bannerBaseFlipper, bannerBase, bannerProgress,mContext);
				mcCursor.close();
			}

		}else{
			bannerBase.setVisibility(View.GONE);
			mcCursor.close();
		}

	}


	@SuppressLint("ResourceAsColor")
	protected void executeQueryGetImageName(String query, ViewFlipper localForMethodUse ,RelativeLayout base, final ProgressBar progress,Context ctx) 
	{
		DataBaseHelperForCategory dbhelperforcategory = new DataBaseHelperForCategory(ctx);

		final SQLiteDatabase sql;
		sql=dbhelperforcategory.getReadableDatabase();

		Cursor cur=null;
		cur=sql.rawQuery(query, null);

		cur.moveToFirst();

		if(cur.getCount()>0)
		{
			for(int i=0;i<cur.getCount();i++)
			{

				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
				final View child = inflater.inflate(R.layout.bannerimage, null);

				final ImageView bannerImage = (ImageView)child.findViewById(R.id.imageView);

				String filepath = "";

				filepath = Environment.getExternalStorageDirectory() + "/"+getString(R.string.sdcard_folderName)+"/Banner/" + cur.getString(0) ;

				Log.i("THe banner image path", "Is hre "+filepath);

				// decodeFile returns null for a missing or unreadable file, and that slot in the
				// flipper then shows no image.
				Bitmap bmp = BitmapFactory.decodeFile(filepath);
				bannerImage.setImageBitmap(bmp);
				bannerImage.setTag(cur.getString(1));

				localForMethodUse.addView(child);
				cur.moveToNext();

			}

			if(cur.getCount()>1)
				localForMethodUse.startFlipping();
		}
		else
		{
			base.setVisibility(View.GONE);
		}
		progress.setVisibility(View.GONE);
		cur.close();
		sql.close();
	}


	private class MyWebViewClient extends WebViewClient
	{
		/**
		 * Loads every followed link in this same WebView instead of passing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{ 
			view.loadUrl(url);
			return false; 
		}
	}
}
