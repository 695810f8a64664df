/*
 * Shows the preview pages of one issue, downloading them as a zip when they are not stored yet.
 * onCreate forms the issue id as "p" plus the pId extra and builds the zip URL from it. When
 * online with no stored images it runs DownloadZipfile, which streams the archive to a fixed file;
 * on success UnZipTask extracts it, deletes the zip and calls initilizeView, and the other paths
 * call initilizeView directly. initilizeView builds one dot per stored file, attaches
 * PreviewPageAdapter, moves the dots as pages change and then loads the banners from the local
 * database.
 */
package com.calvirio.issue.PDFView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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
import com.calvirio.issue.lib.utils.SlideHolderOnlyButtonClick;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Preview_Activity extends BaseActivity implements View.OnClickListener {

	String Url = URL_Key.previewImageZip;
	/**
	 * One fixed path that DownloadZipfile writes and UnZipTask reads, and which is deleted after
	 * extraction.
	 */
	String StorezipFileLocation = Environment.getExternalStorageDirectory() +"/DownloadedZip";

	/**
	 * Root of the issue folders, ending in a slash; pages live in DirectoryName + "/" + pid, and
	 * the doubled slash resolves to a single one on the file system.
	 */
	String DirectoryName;

	ViewPager coverHolder;

	ArrayList<ImageView> dotsImage;

	SlideHolderOnlyButtonClick slide;

	// a counter to store the shift of pager
	int minCount = 1;

	ImageButton menu, settings;

	LinearLayout back;

	Context mContext;

	LinearLayout dotsHolder;

	RelativeLayout bannerBase;

	ViewFlipper bannerBaseFlipper;

	ImageView bannerImage;

	private ProgressDialog mProgressDialog;

	ProgressBar bannerProgress;

	String pid;
	
	/**
	 * Set only on tablets; on phones it stays 0, and the offline banner path uses the phone query
	 * there anyway.
	 */
	private int mOrient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tablets use the base layout and keep the current orientation; phones are locked to
		// portrait.
		if (SessionManager.getDeviceSelection()) {
			Resources appR = this.getBaseContext().getResources();
			Configuration cfg = appR.getConfiguration();
			mOrient = cfg.orientation;
			setContentView(R.layout.preview00base);
			
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.preview);

		}

		mContext = this;
		menu = (ImageButton) findViewById(R.id.menu);
		settings = (ImageButton) findViewById(R.id.settings);
		back = (LinearLayout) findViewById(R.id.back);
		menu.setOnClickListener(this);
		settings.setOnClickListener(this);
		back.setOnClickListener(this);

		DirectoryName = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.sdcard_folderName) + "/";

		pid = getIntent().getStringExtra("pId");
		pid = "p" + pid;
		// For example, pId 12 gives pid p12 and the URL previewImageZip + "p12.zip"; the same pid
		// names the page folder.
		Url = Url + pid + ".zip";

		if (new ConnectionDetector(mContext).isConnectingToInternet()) {

			String path = DirectoryName + "/" + pid;
			File dir = new File(path);
			File[] files = dir.listFiles();
			// A folder that exists but holds no files still triggers the download; only a
			// non-empty folder is shown as it is.
			if (dir.exists()) {

				int numberOfImages = files.length;
				if (numberOfImages <= 0) {

					DownloadZipfile downloadTask = new DownloadZipfile(mContext);
					downloadTask.execute(Url);

				} else {

					initilizeView();

				}
			} else {

				DownloadZipfile downloadTask = new DownloadZipfile(mContext);
				downloadTask.execute(Url);

			}

		} else {

			// Offline, whatever pages are already stored are shown, or the missing-pages toast
			// appears.
			initilizeView();
		}

	}

	public void unzip() throws IOException {
		// The task reads the archive from the first argument and extracts under the second.
		new UnZipTask().execute(StorezipFileLocation, DirectoryName);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menu:

			callMenu();
			break;

		case R.id.settings:
			// slide is assigned only in initilizeView, so the tablet toggle depends on that method
			// having run.
			if (SessionManager.getDeviceSelection())
				slide.toggle();
			else
				callSettings();

			break;

		case R.id.back:

			finish();

			break;

		default:
			break;
		}
	}

	public void initilizeView() {

		dotsHolder = (LinearLayout) findViewById(R.id.dotsHolder);
		coverHolder = (ViewPager) findViewById(R.id.coverHolder);
		bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
		slide = (SlideHolderOnlyButtonClick) findViewById(R.id.slideHolder);

		bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);

		bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);

		String path = DirectoryName + "/" + pid;

		Log.i("{{|{{}}{}{}{}{}{}{}", "{][][][][[[]" + path);

		File dir = new File(path);
		File[] files = dir.listFiles();
		// the folder is missing when offline before any download
		int numberOfImages = files != null ? files.length : 0;

		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (numberOfImages > 0) {

			dotsImage = new ArrayList<ImageView>(numberOfImages);

			for (int i = 0; i < numberOfImages; i++) {

				final View textEntryView1 = factory.inflate(
						R.layout.preview00dots, null);
				ImageView dot = (ImageView) textEntryView1
						.findViewById(R.id.dots);

				// Only the first dot starts enabled, matching page 0 that the pager opens on.
				if (i < 1) {
					dot.setImageResource(R.drawable.dot_enb);
				} else {
					dot.setImageResource(R.drawable.dot_dis);
				}
				dotsImage.add(dot);

				dotsHolder.addView(textEntryView1);

			}

			PreviewPageAdapter adapter = new PreviewPageAdapter(this,
					numberOfImages, this.mContext, pid);

			coverHolder.setAdapter(adapter);

			// Dots follow the page the pager settles on, so a tap or a short drag that keeps the
			// page moves none. minCount stays within 1..numberOfImages and is 1-based, so the
			// active dot is minCount - 1.
			coverHolder.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// For example, selecting position 2 sets minCount to 3, clears every dot and
					// lights dot index 2.
					minCount = position + 1;
					for (int j = 0; j < dotsImage.size(); j++) {

						dotsImage.get(j).setImageResource(
								R.drawable.dot_dis);
					}
					dotsImage.get(minCount - 1).setImageResource(
							R.drawable.dot_enb);
				}
			});

		}

		else {
			Toast.makeText(mContext, getString(R.string.fill00missing), Toast.LENGTH_LONG).show();

		}

		// Banners load whether or not any pages were found.
		downloadBannerImage();

	}

	/**
	 * With a connection, the cursor is handed to BannerDownloadAsynchTask. Without one, the saved
	 * banners show; with no stored banner, the banner area is hidden.
	 */
	private void downloadBannerImage() {

		// now download banner Image

		SQLiteDatabase db = new DataBaseHelperForCategory(mContext)
				.getReadableDatabase();
		String query;

		// Tablet and phone banners share one table and are told apart by the deviceType column.
		if (SessionManager.getDeviceSelection())
			query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
		else
			query = "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";

		Cursor mcCursor = db.rawQuery(query, null);
		// The cursor is placed on its first row before being handed to the banner task or closed.
		mcCursor.moveToFirst();

		if (mcCursor.getCount() > 0)
		{

			if (new ConnectionDetector(mContext).isConnectingToInternet()) {

				new BannerDownloadAsynchTask(bannerProgress, mContext,
						mcCursor, bannerBaseFlipper, bannerBase);
			} else {
				mcCursor.close();

				// For tablet case
				if (SessionManager.getDeviceSelection()) {

					// Offline tablet banners are picked by the orientation read in onCreate.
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
					// For phone case
					String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
					executeQueryGetImageName(query1, bannerBaseFlipper,
							bannerBase, bannerProgress, mContext);

				}
			}
		} else {
			bannerBase.setVisibility(View.GONE);
			mcCursor.close();

		}
		// The banner task has read and closed the cursor by the time it is made, so the database
		// is done with on every path.
		db.close();

	}

	class DownloadZipfile extends AsyncTask<String, String, String> {

		/**
		 * Stays empty until doInBackground ends; it becomes "true" only after the whole stream is
		 * written and "false" on any exception.
		 */
		String result = "";

		Context context;

		public DownloadZipfile(Context mContext) {

			context = mContext;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loader is hidden later, either by UnZipTask.onPostExecute or by the failure
			// branch of onPostExecute here.
			SessionManager.progressLoader(context, true);
		}

		@Override
		protected String doInBackground(String... aurl) {
			InputStream input = null;
			OutputStream output = null;
			try {

				URL u = new URL(aurl[0]);

				URLConnection conexion = u.openConnection();
				conexion.connect();
				// Used only for the percentage; for example 51200 of 102400 bytes publishes "50".
				int lenghtOfFile = conexion.getContentLength();

				input = new BufferedInputStream(u.openStream());
				output = new FileOutputStream(
						StorezipFileLocation);

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					publishProgress(""
							+ (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);

				}

				output.close();
				input.close();

				result = "true";

			} catch (Exception e) {

				// A read or write that fails midway leaves the streams open, so they are closed
				// here.
				IoUtils.closeSilently(output);
				IoUtils.closeSilently(input);
				result = "false";
			}

			// The outcome travels in the result field; the return value is not read.
			return null;

		}

		@Override
		protected void onPostExecute(String unused) {

			// Only a completed download goes on to unzipping. UnZipTask hides the loader when it
			// ends. Without an archive (an issue with no preview pages), the stored pages show.
			if (result.equalsIgnoreCase("true")) {

				try {

					unzip();

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.server_error),
							Toast.LENGTH_LONG).show();

				}

			} else {
				initilizeView();
				SessionManager.progressLoader(mContext, false);
			}
		}

	}

	/**
	 * Extracts the downloaded archive on a background thread. Each entry is first resolved under
	 * the destination folder, then UnzipUtil runs over the same archive and folder, and any
	 * exception turns the result into false.
	 */
	private class UnZipTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@SuppressWarnings("rawtypes")
		@Override
		protected Boolean doInBackground(String... params) {
			String filePath = params[0];
			String destinationPath = params[1];

			File archive = new File(filePath);
			try {
				ZipFile zipfile = new ZipFile(archive);
				try {
					// Entries are handled in archive order, and the finally block closes the
					// ZipFile even when an entry throws.
					for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
						ZipEntry entry = (ZipEntry) e.nextElement();
						unzipEntry(zipfile, entry, destinationPath);
					}
				} finally {
					zipfile.close();
				}

				// UnzipUtil receives the same archive and destination after the entry loop has
				// closed the ZipFile.
				UnzipUtil unzipper = new UnzipUtil(StorezipFileLocation,
						DirectoryName);
				unzipper.unzip();

			} catch (Exception e) {

				// An entry path outside the target folder or a failed mkdirs also lands here,
				// since both surface as exceptions.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The archive is removed and the view rebuilt whatever the Boolean says, so a later
			// start with a non-empty folder skips the download.
			File f = new File(StorezipFileLocation);
			if (f.exists()) {
				f.delete();
			}

			initilizeView();
			SessionManager.progressLoader(mContext, false);

		}

		private void unzipEntry(ZipFile zipfile, ZipEntry entry,
				String outputDir) throws IOException {

			// Directory entries only create their folder, again checked to stay under outputDir.
			if (entry.isDirectory()) {
				createDir(resolveEntry(outputDir, entry));
				return;
			}

			File outputFile = resolveEntry(outputDir, entry);
			// Parents are created first, so an entry such as a/b/1.jpg works even when the archive
			// lists no entry for a/b.
			if (!outputFile.getParentFile().exists()) {
				createDir(outputFile.getParentFile());
			}

			BufferedInputStream inputStream = new BufferedInputStream(zipfile
					.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			outputStream.flush();
			outputStream.close();
			inputStream.close();

		}

		/**
		 * Canonical paths resolve ".." segments and symbolic links, so an entry named ../x.jpg
		 * ends up outside base and is refused. The separator suffix stops a sibling such as
		 * /sd/folder2 from passing as being inside /sd/folder.
		 */
		private File resolveEntry(String outputDir, ZipEntry entry)
				throws IOException {
			File base = new File(outputDir).getCanonicalFile();
			File target = new File(base, entry.getName()).getCanonicalFile();
			if (!target.equals(base)
					&& !target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Entry is outside of the target dir: "
						+ entry.getName());
			}
			return target;
		}

		private void createDir(File dir) {

			if (dir.exists()) {
				return;

			}

			// mkdirs returns false when it cannot create the folder; the RuntimeException reaches
			// doInBackground's catch, which returns false.
			if (!dir.mkdirs()) {
				throw new RuntimeException("Can not create dir " + dir);
			}
		}
	}

}
