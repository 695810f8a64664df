/*
 * Shows one settings page chosen by the position extra. Values 1, 2, 3 and 5 load a URL string
 * resource into the WebView, 4 opens an email composer and closes the screen, and any other value
 * loads nothing. Each choice first checks for a connection and shows a toast when offline. The
 * banner is built before the page is chosen, using the same BannerImageInfo lookup as the other
 * settings screens.
 */
package com.calvirio.issue.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;

import java.util.List;

public class SettingWebViewActivity extends BaseActivity {
	WebView view;
	LinearLayout back;
	String urlType;
	String header;
	TextView head;
	private Context mContext;
	// banner
	RelativeLayout bannerBase;
	ProgressBar bannerProgress;

	ImageView bannerImage;
	ViewFlipper bannerBaseFlipper;

	private int mOrient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu00webview);
		mContext = this;
		view = (WebView) findViewById(R.id.whitetextview);
		back = (LinearLayout) findViewById(R.id.back);
		head = (TextView) findViewById(R.id.header);

		// JavaScript and pinch zoom are enabled for the remote pages loaded below.
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setBuiltInZoomControls(true);
		// With this client set, followed links stay in this WebView instead of opening another
		// app.
		view.setWebViewClient(new MyWebViewClient());

		// The position extra is required, since urlType is used below with no null check; it holds
		// the list index as a string.
		urlType = getIntent().getStringExtra("position");

		Log.i("Her is hte ", "Contolr" + urlType);

		header = getIntent().getStringExtra("header");
		head.setText(header);

		// banner
		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);

		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);

		/**
		 * Check Orientaion
		 */
		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();
		mOrient = cfg.orientation;

		// Banner views must be assigned before this call, which hides or fills them.
		downloadBannerImage();

		// Example: tapping Privacy Policy, the third list item, sends position 2, so this branch
		// loads the privacy policy URL.
		if (urlType.equalsIgnoreCase("2")) {
			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				view.loadUrl(getString(R.string.Privacy_Policy_URL));
			} else {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
			}
		} else if (urlType.equalsIgnoreCase("3")) {
			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				view.loadUrl(getString(R.string.terms_and_use_URL));
			} else {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
			}
		} else if (urlType.equalsIgnoreCase("5")) {
			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				view.loadUrl(getString(R.string.need_an_app_URL));
			} else {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
			}
		} else if (urlType.equalsIgnoreCase("1")) {
			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				view.loadUrl(getString(R.string.web_application));
			} else {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
			}

		} else if (urlType.equalsIgnoreCase("4")) {
			if (new ConnectionDetector(mContext).isConnectingToInternet()) {
				// Position 4 is the report-bug item; mail() starts the composer and finishes this
				// activity, so the WebView never shows a page.
				mail();
			} else {
				Toast.makeText(mContext, getString(R.string.netconnection),
						Toast.LENGTH_LONG).show();
			}
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	}

	private void mail() {

		Intent send_report = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipients, here only the address from the errorMail
		// resource.
		send_report.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.errorMail) });
		send_report.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.errorMail_subject));
		send_report.putExtra(Intent.EXTRA_TEXT, "");
		send_report.setType("text/plain");
		// The second setType replaces the first, so the intent is sent with type image/png and
		// only apps accepting that type match.
		send_report.setType("image/png");

		PackageManager pm = mContext
				.getPackageManager();
		// Lists every installed activity that can handle this send intent.
		List<ResolveInfo> matches = pm.queryIntentActivities(send_report, 0);

		// prefer the Gmail app when it is installed
		ResolveInfo best = null;
		// Keeps the last match whose package ends in .gm or whose class name contains gmail; with
		// no match, the class is left unset and the system resolves the intent or offers a choice.
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			send_report.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
		startActivity(send_report);
		// Finishing right after launching means pressing back in the mail app does not return to
		// this blank screen.
		finish();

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
		// Same banner lookup as in SettingDiscription: the stored tablet flag picks the deviceType
		// rows.
		if (SessionManager.getDeviceSelection()) {
			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		} else {
			query = "select imagePath ,ImageName , _NavigateUrl "
					+ " from BannerImageInfo where deviceType = 'phone'";
		}

		Cursor mcCursor = dataBaseBannerimage.rawQuery(query, null);
		mcCursor.moveToFirst();

		// With no rows, the banner is hidden and the cursor and database are closed at once.
		if (mcCursor.getCount() <= 0) {
			bannerBase.setVisibility(View.GONE);
			mcCursor.close();
			dataBaseBannerimage.close();
		} else {

			// check for internet connection
			ConnectionDetector detector = new ConnectionDetector(mContext);
			if (detector.isConnectingToInternet()) {
				// When online, the cursor and database are left open because the cursor goes to
				// the task.
				new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
						bannerBaseFlipper, bannerBase);

			} else {
				// When offline, the first cursor is closed and the images are re-queried by
				// device, and for tablets by orientation, then shown by executeQueryGetImageName.
				mcCursor.close();
				dataBaseBannerimage.close();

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
