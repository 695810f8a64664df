/*
 * A splash activity that shows a layout for the current orientation and then either downloads
 * fresh category and banner lists or, when offline, falls back to data already stored on the
 * device. On the online path, DownloadFilesTask runs parseCategoryJson and then parseBannerJson on
 * a worker thread. Those two methods fill the list fields and the shared responceCode flag.
 * onPostExecute then reads that flag on the UI thread to decide between saving the categories and
 * opening ImageGridActivity, or showing a server error. The database handles opened in onCreate
 * must stay open until fillCategoryTable, which closes them.
 */
package com.calvirio.issue.category.tab;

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
import com.calvirio.issue.category.BannerInfoModel;
import com.calvirio.issue.category.CategoryModel;
import com.calvirio.issue.category.ImageGridActivity;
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

public class SplashScreen_Tablet extends Activity{

	private Context					mContext;
	/**
	 * Rebuilt on each parseCategoryJson call and read later by fillCategoryTable.
	 */
	ArrayList<CategoryModel>		 categoryList;
	ArrayList<BannerInfoModel>		 BannerImageList;
	DataBaseHelperForCategory		 mydb;
	SQLiteDatabase					 sqlitedb;
	/**
	 * Written on the worker thread by both parse methods and read on the UI thread in
	 * onPostExecute.
	 */
	boolean							 responceCode=false;
	/**
	 * The most recently read orientation, which picks between splash_land and splash.
	 */
	private int						 mOrient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Resources appR = getBaseContext().getResources();
		Configuration cfg = appR.getConfiguration();
		mOrient = cfg.orientation;
		
		if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.splash_land);
		} else {
			setContentView(R.layout.splash);
		}
		
		
		mContext=this;

		mydb		=	 new DataBaseHelperForCategory(mContext);
		// An IOException here is only printed, and onCreate goes on to open the database anyway.
		try {
			mydb.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This handle is used for the inserts in both fill methods.
		sqlitedb	=		 mydb.getReadableDatabase();

		// Old rows are deleted once the server's answer has come, so the new inserts do not add to
		// rows from an earlier run.
		if(new ConnectionDetector(mContext).isConnectingToInternet()){
			// The URL is the category list base, the app name key and the application_name string
			// joined in that order, and it arrives as params[0].
			new DownloadFilesTask().execute(URL_Key.CATEGORY_LIST+URL_Key.APP_NAME_FOR_CATEGORY+getString(R.string.application_name));
		}

		else
		{
			// Offline: open the cached categories if any, otherwise report the missing connection
			Timer t = new Timer();
			// The 1500 ms delay keeps the splash visible. The task runs on the Timer's own thread,
			// which is why noNetwork hops back to the UI thread.
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					if(mydb.ifTableContainsRow("CategoryData")
							||mydb.ifTableContainsRow("PdfDetails"))
						callCategoryView();

					else
						noNetwork();
					mydb.close();
					// Cancelling after the single run lets the timer thread end.
					t.cancel();
				}
			}, 1500);

		}


	}

	/**
	 * Posted to the UI thread because the timer thread calls it; finish closes the splash after
	 * the toast.
	 */
	protected void noNetwork(){
		runOnUiThread(new Runnable() {
			public void run() {

				Toast.makeText(mContext, getString(R.string.netconnection), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	/**
	 * Re-inflates the matching splash layout when the orientation changes while the activity stays
	 * alive.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    mOrient = newConfig.orientation;

	    if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
	        setContentView(R.layout.splash_land);
	    } else {
	    	setContentView(R.layout.splash);
	    }
	}
	
	
	/**
	 * Calling finish removes the splash from the back stack, so pressing back in the grid does not
	 * return to it.
	 */
	private void callCategoryView()
	{
		Intent in=new Intent(mContext,ImageGridActivity.class);
		startActivity(in);
		finish();
	}
	

	


	/**
	 * Runs on the worker thread and always returns null. responceCode becomes true once the
	 * response parses as a JSON object; an entry missing a field clears it again. A null response
	 * clears it and finishes the activity.
	 */
	public String parseCategoryJson(String path) throws Exception {

		String responseMessage = null;
		Log.i("path","path===>"+path);
		new UrlConnectionWithoutJson(mContext);
		String data = UrlConnectionWithoutJson.getJSONFromHttpPost(path);
		try {
			categoryList = new ArrayList<CategoryModel>();
			if (data != null)
			{
				JSONObject jObject=new JSONObject(data);
				responceCode=true;
				JSONArray categoryCount=jObject.getJSONArray("data");
				for (int i = 0; i < categoryCount.length(); i++) 	
				{

					CategoryModel cm = new CategoryModel();
					Log.i("one array element","created");
					JSONObject jsonProductObject = categoryCount.getJSONObject(i);

					cm.setCat_id(jsonProductObject.getString("cat_id"));
					// The stored image is the base prefix plus the file name: cat_image "a.png"
					// becomes CATEGORY_IMAGE_LIST + "a.png". The bare name is also kept in
					// image_name on 164.
					cm.setCat_image(URL_Key.CATEGORY_IMAGE_LIST+jsonProductObject.getString("cat_image"));
					cm.setCat_name(jsonProductObject.getString("cat_name"));
					cm.setCreated(jsonProductObject.getString("created"));
					cm.setParent_id(jsonProductObject.getString("parent_id"));
					cm.setImage_name(jsonProductObject.getString("cat_image"));
					Log.i("print here","prinjt data "+jsonProductObject.getString("cat_image"));

					categoryList.add(cm);

				}
			}else{responceCode=false;finish();}


		} catch (JSONException e) {
			e.printStackTrace();
			responceCode=false;
		}


		return responseMessage;
	}


	/**
	 * A single ContentValues is reused. Each put overwrites the same six keys, so every insert
	 * carries only the current model. Both handles are closed after the loop, even when the list
	 * is empty.
	 */
	public void fillCategoryTable()
	{
		ContentValues cv	=	new ContentValues();

		for(CategoryModel cm :categoryList){
			cv.put("_cat_id", cm.getCat_id());
			cv.put("_cat_name", cm.getCat_name());
			cv.put("_cat_image", cm.getCat_image());
			cv.put("_created", cm.getCreated());
			cv.put("_parent_id", cm.getParent_id());
			cv.put("_imageName", cm.getImage_name());
			sqlitedb.insert("CategoryData", null,cv);		
		}

		mydb.close();
		sqlitedb.close();
		cv.clear();

	}


	/**
	 * The Long result is always null and no progress is ever published, so only the callbacks'
	 * timing matters.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

		protected void onPreExecute() {
			super.onPreExecute();
			// we show the progress bar


			SessionManager.progressLoader(mContext, true);


		}

		protected Long doInBackground(String... params) {

			try {
				Log.i("HERE IS THE PATH","HEr is hte "+  params[0]);
				parseCategoryJson(params[0]);
				// This runs only after a valid category response and sets responceCode again, so
				// both responses must come for onPostExecute to see success. Exceptions are only
				// logged.
				if(responceCode)
					parseBannerJson(URL_Key.BANNER+getString(R.string.application_name));
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Runs on the UI thread after doInBackground. The steps go in this order: delete old rows,
		 * insert the new list, then leave for the grid.
		 */
		protected void onPostExecute(Long result) {
			SessionManager.progressLoader(mContext, false);

			if(responceCode){
				if(mydb.ifTableContainsRow("CategoryData"))
					mydb.deleteAllRows("CategoryData");
				fillCategoryTable();
				callCategoryView();	
			}
			else{
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				mydb.close();
			}
		}

	}
	
	
	/**
	 * Expects a "data" object holding three arrays: iphonev for phone banners, ipadv for portrait
	 * tablet banners and ipadh for landscape tablet banners. Each entry becomes a BannerInfoModel
	 * whose image path is a device-specific base plus the image name. Old BannerImageInfo rows are
	 * replaced only after all three arrays parse. A JSONException before that point is only
	 * logged, the table is left untouched, and responceCode keeps the true set on 264.
	 */
	public String parseBannerJson(String path) throws Exception {

		String responseMessage = null;

		new UrlConnectionWithoutJson(mContext);
		String data = UrlConnectionWithoutJson.getJSONFromHttpPost(path);
		try {
			BannerImageList = new ArrayList<BannerInfoModel>();
			if (data != null)
			{
				JSONObject jObject=new JSONObject(data);
				responceCode=true;
				JSONObject locaObj=jObject.getJSONObject("data");	
				JSONArray categoryCount=locaObj.getJSONArray("iphonev");
				for (int i = 0; i < categoryCount.length(); i++) 	
				{

					BannerInfoModel cm = new BannerInfoModel();
					JSONObject jsonProductObject = categoryCount.getJSONObject(i);
					Log.i("Called Phone ","Vertical");
					cm.setImageName(jsonProductObject.getString("image"));
					// Phone banners are given no orientation, unlike the two tablet lists.
					cm.setDeviceName("phone");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_PHONE+jsonProductObject.getString("image"));

					BannerImageList.add(cm);

				}

				JSONArray tabletVerticalArray=locaObj.getJSONArray("ipadv");
				for (int i = 0; i < tabletVerticalArray.length(); i++) 	
				{

					BannerInfoModel cm = new BannerInfoModel();
					JSONObject jsonProductObject = tabletVerticalArray.getJSONObject(i);

					cm.setImageName(jsonProductObject.getString("image"));
					cm.setDeviceName("tablet");
					cm.setOrientation("portrait");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_TABLET_VERTICAL+jsonProductObject.getString("image"));

					BannerImageList.add(cm);

				}

				JSONArray tabletHorizontalArray=locaObj.getJSONArray("ipadh");
				for (int i = 0; i < tabletHorizontalArray.length(); i++) 	
				{

					BannerInfoModel cm = new BannerInfoModel();
					JSONObject jsonProductObject = tabletHorizontalArray.getJSONObject(i);
					Log.i("Called Teblet ","Vertical");

					cm.setImageName(jsonProductObject.getString("image"));
					cm.setDeviceName("tablet");
					cm.setOrientation("landscape");
					cm.setNavigationUrl(jsonProductObject.getString("url"));
					cm.setImagePath(URL_Key.BANNER_IMAGE_PATH_FOR_TABLET_HOROZONTAL+jsonProductObject.getString("image"));

					BannerImageList.add(cm);

				}

				// This runs on the worker thread, before onPostExecute closes the database through
				// fillCategoryTable.
				if(mydb.ifTableContainsRow("BannerImageInfo"))
					mydb.deleteAllRows("BannerImageInfo");
				fillBannerInfoTable();

			}else{responceCode=false;}


		} catch (JSONException e) {
			e.printStackTrace();
		}


		return responseMessage;
	}
	

	/**
	 * The shared ContentValues is refilled for each banner, and every row gets the same five
	 * columns. The database is not closed here; closing happens later in fillCategoryTable.
	 */
	public void fillBannerInfoTable()
	{
		ContentValues cv	=	new ContentValues();
		Log.i("Banner ","Count"+BannerImageList.size());

		for(BannerInfoModel cm :BannerImageList){

			cv.put("ImageName", cm.getImageName());
			cv.put("orientation", cm.getOrientation());
			cv.put("deviceType", cm.getDeviceName());
			cv.put("imagePath", cm.getImagePath());
			cv.put("_NavigateUrl", cm.getNavigationUrl());

			sqlitedb.insert("BannerImageInfo", null,cv);		
		}

		cv.clear();

	}
}
