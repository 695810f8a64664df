/*
 * Shows the top-level categories as an image grid with a banner strip above it, and picks the
 * tablet or phone layout from the session's device flag. onCreate binds the views first. A
 * background task then reads the rows with parent id 0 from the local category table into
 * categoryList and imageUrls, which share indexes, and the adapter is attached only once that task
 * finishes. When online, grid images load from their URLs and each loaded bitmap is written as a
 * PNG into a folder on external storage; when offline, the adapter decodes those stored files
 * instead. The banner uses stored banner rows filtered by device type, and offline on tablets also
 * by orientation.
 */
package com.calvirio.issue.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvirio.issue.PDFView.PDFHomeScreen_Activity_Tablet;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.SlideHolder;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.settings.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends AbsListViewBaseActivity implements
		View.OnClickListener {
	/**
	 * Image URLs by grid position, in the same order and of the same length as categoryList; the
	 * length is the adapter's item count.
	 */
	String[] imageUrls;
	private Context context;
	Context mContext;
	/**
	 * Orientation captured once in onCreate and only on tablets; on phones it keeps its default of
	 * 0, and the adapter never reads it there.
	 */
	private int mOrient;
	ArrayList<CategoryModel> categoryList;
	SQLiteDatabase db;
	DataBaseHelperForCategory mydb;
	DisplayImageOptions options;
	/**
	 * Folder on external storage that holds cached category images, each named by its category's
	 * image name.
	 */
	String sdCardPath;
	// The GridView
	GridView gridview;
	ImageButton settings, menu;
	SlideHolder slide;
	private SimpleFacebook mSimpleFacebook;
	private static final int DIALOG_SHARING_MENU = 1;
	private AlertDialog dialogshare;
	RelativeLayout bannerBase;
	ViewFlipper bannerBaseFlipper;
	ImageView bannerImage;
	ProgressBar bannerProgress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets keep their current orientation and use the category_base layout, while phones
		// are locked to portrait.
		if (SessionManager.getDeviceSelection()) {
			Resources appR = getBaseContext().getResources();
			Configuration cfg = appR.getConfiguration();
			mOrient = cfg.orientation;
			setContentView(R.layout.category_base);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.categories00list);
		}

		mContext = this;
		// Initialises the shared static loader before any adapter call uses it.
		BaseActivity.imageLoader.init(ImageLoaderConfiguration
				.createDefault(mContext));

		
		// Must come before the next calls, because it creates mydb, listView and the banner views
		// that they use.
		initializationView();

		// Categories load off the main thread, and the grid stays empty until onPostExecute sets
		// the adapter.
		new DownloadFilesTask().execute();

		downloadBannerImage();
		
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// pos indexes categoryList directly; this works because the grid positions
						// follow the same cursor order.
						Intent in = new Intent(context,
								SubCategoryGridView_Activity.class);
						in.putExtra("filterString",
								categoryList.get(pos).getCat_id());// gives cat ID
						in.putExtra("headerText", categoryList.get(pos)
								.getCat_name());
						startActivity(in);

						try{
							mydb.close();
							db.close();
						}catch(Exception e){}

					}
				});

	}
	
	

	/**
	 * If this device type has stored banner rows and the device is online, the open cursor goes to
	 * BannerDownloadAsynchTask and is not closed here. If offline, the cursor is closed and
	 * executeQueryGetImageName runs a narrower query. If there are no rows, the banner is hidden.
	 */
	private void downloadBannerImage() {
		

		db = mydb.getReadableDatabase();
		
		String sqlQuery ="";
		
		

		if(SessionManager.getDeviceSelection()){
			 sqlQuery =
			 "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		}else{
			 sqlQuery =
			 "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";
		}

		

		Cursor mcCursor = db.rawQuery(sqlQuery, null);
		mcCursor.moveToFirst();

		if (mcCursor.getCount() > 0) {

		if(new ConnectionDetector(mContext)
		.isConnectingToInternet()){


			new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
					bannerBaseFlipper, bannerBase);
		
		}else{
			
			mcCursor.close();
			if(SessionManager.getDeviceSelection()){
				
				// For example, a tablet created in landscape queries only the rows whose
				// orientation is 'landscape'.
				if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

					 sqlQuery = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";
					 
					 executeQueryGetImageName(sqlQuery, bannerBaseFlipper, bannerBase, bannerProgress, mContext);
				}else{
					
					 sqlQuery = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";
					 
					 executeQueryGetImageName(sqlQuery, bannerBaseFlipper, bannerBase, bannerProgress, mContext);
				}
			
				
				
			}else{
				
				  sqlQuery = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
				 
				 executeQueryGetImageName(sqlQuery, bannerBaseFlipper, bannerBase, bannerProgress, mContext);
			}
			
			
			
			
		}
	}else{
		// With no stored banner, the banner area is removed from the layout.
		bannerBase.setVisibility(View.GONE);
		mcCursor.close();
	}

		
	}

	/**
	 * Binds the header, grid, buttons and banner views and creates the category database helper;
	 * the social buttons are looked up only in the tablet layout and are wired only there.
	 */
	private void initializationView() {

		context = this;

		TextView header = (TextView) findViewById(R.id.Topheader);
		header.setText(getString(R.string.app_name));
		
		categoryList = new ArrayList<CategoryModel>();

		mydb = new DataBaseHelperForCategory(context);
		listView = (GridView) findViewById(R.id.gridview);

		settings = (ImageButton) findViewById(R.id.settings);
		settings.setOnClickListener(this);

		slide = (SlideHolder) findViewById(R.id.slideHolder);

		menu = (ImageButton) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);

		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);

		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);

		if (SessionManager.getDeviceSelection()) {
			

			Button facebook = (Button) findViewById(R.id.facebook);
			Button twitter = (Button) findViewById(R.id.twitter);
			Button web = (Button) findViewById(R.id.web);

			facebook.setOnClickListener(this);
			twitter.setOnClickListener(this);
			web.setOnClickListener(this);
		}

	}
	private void fillImagesUrls() {
		
		// Creates the cache folder if it is absent, so that later PNG writes have a directory to
		// go into.
		File direct = new File(Environment.getExternalStorageDirectory()
				+ "/"+getString(R.string.sdcard_folderName));

		if (!direct.exists()) {
			direct.mkdir();
		}
		
		sdCardPath = Environment.getExternalStorageDirectory()
				+ "/"+getString(R.string.sdcard_folderName);
		
		

		// Runs on the background thread of DownloadFilesTask.
		db = mydb.getReadableDatabase();
		
		// Only top-level categories with _parent_id 0 are read. The column indexes below follow
		// this projection order; for example, index 3 is _cat_image.
		Cursor cur = db.query("CategoryData",
				new String[] { "_id", 
						"_cat_id",
						"_cat_name", 
						"_cat_image",
						"_created", 
						"_parent_id", 
						"_imageName" },
				"_parent_id=?",
				new String[] { "0" }, null, null, null);

		cur.moveToFirst();

		// Sized to the row count, so imageUrls and categoryList end up the same length.
		imageUrls = new String[cur.getCount()];
		
	
	if (cur.getCount() > 0) {

		for (int i = 0; i < cur.getCount(); i++) {

			CategoryModel model = new CategoryModel();
			
			model.setCat_id(cur.getString(1));
			model.setCat_name(cur.getString(2));
			model.setCat_image(cur.getString(3));

			imageUrls[i] = cur.getString(3);
			model.setCreated(cur.getString(4));
			model.setParent_id(cur.getString(5));
			model.setImage_name(cur.getString(6));

			categoryList.add(model);
			cur.moveToNext();
		}
	}else{
		
		// With no categories, the PDF home screen for this device type opens with cat_id 0 and
		// this activity finishes.
		if (SessionManager.getDeviceSelection()) {

		Intent in = new Intent(
				context, PDFHomeScreen_Activity_Tablet.class);
		in.putExtra("cat_id","0");
		startActivity(in);
		finish();
		

		}else{
	
		Intent in = new Intent(
				context, PdfHomeScreen_Activity.class);
		in.putExtra("cat_id","0");
		startActivity(in);
		finish();
		

		}
	}
		
		cur.close();
	}
	/**
	 * The Long result carries no data, since totalSize is always 0.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			long totalSize = 0;
			fillImagesUrls();

			return totalSize;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shows the shared progress loader; onPostExecute hides it.
			SessionManager.progressLoader(mContext, true);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			SessionManager.progressLoader(mContext, false);

		}

		@Override
		protected void onPostExecute(Long result) {
			SessionManager.progressLoader(mContext, false);

			// Built before the adapter is set, because getView passes these options to every
			// displayImage call; RGB_565 uses 2 bytes per pixel.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			((GridView) listView).setAdapter(new ImageAdapter());

		}
	}

	/**
	 * getItem returns null, so callers use the position to index categoryList.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			
			// On tablets the column count is reset on every call: 4 in landscape and 3 in
			// portrait, based on the orientation captured in onCreate.
			if (SessionManager.getDeviceSelection()) {
				
				if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

					gridview.setNumColumns(4);	
				}else{
					gridview.setNumColumns(3);
				
				}

			}


			// A new cell inflates item_grid_image and stores its views in a ViewHolder tag; the
			// layout's original text size is saved so the cell can be reset later.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image,
						parent, false);

				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.catName = (TextView) view.findViewById(R.id.catName);
				holder.textSize = holder.catName.getTextSize();
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
			}
			// A recycled cell starts again from the layout's size before long names shrink it.
			holder.catName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			
			// Offline, the image comes from the stored PNG, unless the image name is 'no_image',
			// in which case the error drawable is shown.
			if(!new ConnectionDetector(context)
			.isConnectingToInternet()){
				
				Log.i("No imag is here","name=>"+categoryList.get(position)
						.getImage_name());

				if(!categoryList.get(position)
						.getImage_name().equalsIgnoreCase ("no_image")){
					
					
				

	            // decodeFile returns null when the file is missing or unreadable, which leaves the
	            // image view empty.
	            Bitmap myBitmap = BitmapFactory.decodeFile(sdCardPath+"/"+categoryList.get(position)
					.getImage_name());
	            
	            Log.i("%%%%%%%%%%","name=>"+categoryList.get(position)
						.getImage_name());

	            Log.i("No imag is here","name=>"+myBitmap);
				holder.imageView.setImageBitmap(myBitmap);
				
				// Names longer than 19 characters shrink to 16 sp; for example, a 20-character
				// name gets 16 sp, while a 19-character name keeps the saved size.
				if (categoryList.get(position).getCat_name().length() > 19) {

					holder.catName.setTextSize(16);

				}

				holder.catName.setText(categoryList.get(position).getCat_name());
				}else{
					
				
					holder.imageView.setImageResource(R.drawable.ic_error);
					
					if (categoryList.get(position).getCat_name().length() > 19) {

						holder.catName.setTextSize(16);

					}

					holder.catName.setText(categoryList.get(position).getCat_name());
				}
				
				
				holder.progressBar.setVisibility(View.INVISIBLE);

			}
			// Online, the loader fetches imageUrls[position], and its listeners drive the cell's
			// progress bar and save the loaded bitmap.
			if(new ConnectionDetector(context)
			.isConnectingToInternet()){

				if (categoryList.get(position).getCat_name().length() > 19) {
	
					holder.catName.setTextSize(16);
	
				}
	
				holder.catName.setText(categoryList.get(position).getCat_name());
	
				imageLoader.displayImage(imageUrls[position], holder.imageView,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								holder.progressBar.setProgress(0);
								holder.progressBar.setVisibility(View.VISIBLE);
							}
	
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.progressBar.setVisibility(View.GONE);
							}
	
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								
								// Cache the loaded image on the SD card for offline use
								File file = new File(sdCardPath,categoryList.get(position)
										.getImage_name());
								// An existing file with the same name is replaced; write errors
								// are only printed, and the progress bar is still hidden
								// afterwards.
								if (file.exists()) file.delete();
								try {
									file.createNewFile();  
		            		        FileOutputStream fos = null;  
		                            try {  
		                                    fos = new FileOutputStream(file);  
		                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 70, fos);  
		                                    fos.flush();  
		                                    fos.close();  
		                            } catch (FileNotFoundException e) {  
		                                    e.printStackTrace();  
		                            }   
		            		      } catch (Exception e) {
		            		                e.printStackTrace();
		            		      }
								holder.progressBar.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Percentage of bytes loaded; for example, 300 of 1200 gives 25.
								holder.progressBar
										.setProgress(Math.round(100.0f
												* current / total));
							}
						});
			}
			return view;
		}

		/**
		 * Views of one cell, plus the text size in pixels from the inflated layout.
		 */
		class ViewHolder {
			TextView catName;
			float textSize;
			ImageView imageView;
			ProgressBar progressBar;
		}
	}

	@Override
	public void onClick(View v) {

		// menu opens the sharing dialog. settings toggles the slide panel on tablets and opens
		// settings on phones. The three social ids open WebViewActivity with URL_TYPE set to
		// facebook, twitter or web.
		switch (v.getId()) {

		case R.id.menu:
			showIconSharingDialog(mContext);
			break;
		case R.id.settings:
			if(SessionManager.getDeviceSelection()){
				slide.toggle();
			}else{
				callSettings();
			}
			
			break;
		case R.id.facebook:
			
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("URL_TYPE", "facebook");
			
			startActivity(i);
			break;
		case R.id.twitter:
			
			Intent i1 = new Intent(mContext, WebViewActivity.class);
			i1.putExtra("URL_TYPE", "twitter");
			
			startActivity(i1);
			break;
		case R.id.web:
			
			Intent i2 = new Intent(mContext, WebViewActivity.class);
			i2.putExtra("URL_TYPE", "web");
			
			startActivity(i2);
			break;

		}
	}
}
