/*
 * Shared base for the app's activities. It provides an options menu that clears the image loader's
 * memory or disk cache, navigation to the settings and menu screens, and a banner strip built from
 * BannerImageInfo rows. A tapped banner opens its URL in a popup WebView, and a sharing dialog
 * offers Facebook, Twitter and email. Banner images carry their navigate URL as a view tag, which
 * bannerImageCLick reads back. showIconSharingDialog stores the context that onCreateDialog
 * inflates with, and the Facebook button depends on mSimpleFacebook, which onResume and
 * onActivityResult fetch.
 */
package com.calvirio.issue.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.settings.MenuButtonActivity;
import com.calvirio.issue.settings.SettingsList_Activity;
import com.artifex.mupdf.sharing.EmailSharing;
import com.artifex.mupdf.sharing.FacebookSharing;
import com.artifex.mupdf.sharing.TwitterLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;

public abstract class BaseActivity extends Activity {
	/**
	 * One static loader instance shared by every subclass, so clearing its caches from any screen
	 * clears them for all.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	private static final int DIALOG_SHARING_MENU = 1;
	private AlertDialog dialogshare;
	private SimpleFacebook mSimpleFacebook;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Items other than the two cache entries return false, so the framework's default handling
		// still applies to them.
		switch (item.getItemId()) {
		case R.id.item_clear_memory_cache:
			imageLoader.clearMemoryCache();
			break;
		case R.id.item_clear_disc_cache:
			imageLoader.clearDiscCache();
			break;
		default:
			result = false;
		}
		return result;
	}

	public void callSettings() {
		Intent in = new Intent(this, SettingsList_Activity.class);
		startActivity(in);

	}

	public void callMenu() {
		Intent in = new Intent(this, MenuButtonActivity.class);
		startActivity(in);
	}

	public void bannerImageCLick(View v) {
		Log.i("Banner click ", "Here");
		// String.valueOf turns a missing tag into the text "null". An image with no navigate URL,
		// or an empty one, therefore opens no popup.
		String Url = String.valueOf(v.getTag());
		
		if (!Url.isEmpty() && !Url.equalsIgnoreCase("null")) {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.new_popup_layout,
					null);
			final PopupWindow popupWindow = new PopupWindow(popupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			WebView web = (WebView) popupView.findViewById(R.id.webView1);
			ImageButton im = (ImageButton) popupView
					.findViewById(R.id.imageView1);
			web.loadUrl(Url);
			popupWindow.setContentView(popupView);
			popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			im.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Log.i("Come here", "call imagecck");
					popupWindow.dismiss();
				}
			});

		}

	}

	/**
	 * The same banner-building steps as the background task's version, but run synchronously; it
	 * also hides the progress bar when done. The folder path uses this activity's strings, while
	 * inflation uses ctx.
	 */
	protected void executeQueryGetImageName(String query,
			ViewFlipper viewFlip, RelativeLayout BannerBase,
			ProgressBar bannerProgress, Context ctx) {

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
						+ getString(R.string.sdcard_folderName) + "/" + "Banner"
						+ "/" + cur.getString(0);

				Log.i("THe banner image path", "Is hre" + " " + path);

				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bannerImage.setImageBitmap(bitmap);
				bannerImage.setTag(cur.getString(1));
				viewFlip.addView(child);
				cur.moveToNext();
			}
			// Flipping starts only with two or more banners; with no rows the banner area is
			// hidden instead.
			if (cur.getCount() > 1) {
				viewFlip.startFlipping();
			}
		} else {
			BannerBase.setVisibility(View.GONE);
		}

		bannerProgress.setVisibility(View.GONE);
		cur.close();
		dataBaseHelper.close();
	}

	/**
	 * mContext must be set before showDialog because onCreateDialog inflates with it; any
	 * exception while showing is swallowed.
	 */
	protected void showIconSharingDialog(Context ctx) {
		
		try {
			mContext = ctx;
			showDialog(DIALOG_SHARING_MENU);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds and shows the dialog itself and returns null. Activity therefore keeps no managed
	 * dialog for this id, and each request builds a fresh one.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SHARING_MENU:
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View textEntryViewshare = li.inflate(R.layout.sharing, null);
			ImageButton fb = (ImageButton) textEntryViewshare
					.findViewById(R.id.facebook);
			ImageButton twit = (ImageButton) textEntryViewshare
					.findViewById(R.id.twitter);
			ImageButton mail = (ImageButton) textEntryViewshare
					.findViewById(R.id.email);
			fb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every button dismisses through the dialogshare field, which holds the most
					// recent dialog built here.
					dialogshare.dismiss();

					// mSimpleFacebook is assigned in onResume, so this click depends on the activity
					// having resumed.
					mSimpleFacebook.login(mOnLoginListener);

				}
			});
			twit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogshare.dismiss();
					// Twitter and email open their screens directly with isFromCategoryList set
					// true; Facebook reaches its screen only after a successful login.
					Intent myIntent = new Intent(mContext, TwitterLogin.class);
					myIntent.putExtra("isFromCategoryList", true);
					startActivity(myIntent);

				}
			});
			mail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogshare.dismiss();
					Intent myIntent = new Intent(mContext, EmailSharing.class);
					myIntent.putExtra("isFromCategoryList", true);
					startActivity(myIntent);

				}
			});
			AlertDialog.Builder buildershare = new AlertDialog.Builder(this);
			buildershare.setView(textEntryViewshare);
			dialogshare = buildershare.create();
			dialogshare.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogshare.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams WMLP1 = dialogshare.getWindow()
					.getAttributes();
			WMLP1.x = 0; // x position
			WMLP1.y = 50; // y position
			// With top-right gravity, x and y become offsets from that corner, so the dialog sits
			// 50 pixels below the top edge at the right side.
			WMLP1.gravity = Gravity.TOP | Gravity.RIGHT;
			dialogshare.getWindow().setAttributes(WMLP1);
			dialogshare.show();

			break;
		}
		return null;

	}

	/**
	 * Only onLogin acts, opening FacebookSharing with the same flag the other buttons pass;
	 * failures, exceptions and declined permissions are only logged.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.i("++++++++++", "onFail");

		}

		@Override
		public void onException(Throwable throwable) {
			Log.i("++++++++++", "onException" + throwable.getMessage());

		}

		@Override
		public void onThinking() {
			Log.i("++++++++++", "onThinking");

		}

		@Override
		public void onLogin() {
			Intent myIntent = new Intent(mContext, FacebookSharing.class);
			myIntent.putExtra("isFromCategoryList", true);
			startActivity(myIntent);
			Log.i("++++++++++", "_______OnLogin");

		}

		@Override
		public void onNotAcceptingPermissions() {
			Log.i("++++++++++", "onNotAcceptingPermissions");

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the login activity's result to the Facebook library before normal handling. A
		// recreated activity gets it before onResume, so the instance is fetched here too.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume so the instance is tied to this activity before the
		// Facebook button can be tapped.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}
}
