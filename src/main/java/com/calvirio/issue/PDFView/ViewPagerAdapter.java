/*
 * Shows one pager page for each PDF item of a category, with its cover image read from external
 * storage and buttons to download, open, pause, cancel, delete and preview it. Every button calls
 * back into this adapter's onClick, which finds its item from the position kept in the button's
 * tag and its views from the per-position lists filled when the page is first built. A download
 * runs in the inner AsyncTask, which writes p<pid>.pdf into the category folder. Running tasks sit
 * in listAsynch and paused ones in playPouseDataList. A resume builds a new task that asks for the
 * rest of the file with a Range header and appends it. When a task ends with the whole file, it
 * turns the item's button into an open button and records the download in the database.
 */
package com.calvirio.issue.PDFView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.url.URL_Key;
import com.artifex.mupdf.MuPDFActivity;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click listener of every button on every page, so onClick tells the buttons apart by
 * view id and by the position tag set in instantiateItem.
 */
public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
	/**
	 * Holds the cover view of the page built most recently; the delete popup is shown over it.
	 */
	ImageView image;
	Context mContext;
	/**
	 * Holds the delete confirmation popup; the anonymous yes and no listeners reach it through
	 * this field to dismiss it.
	 */
	PopupWindow popupWindow = null;
	Activity act;
	/**
	 * Holds the item data by page position; getPid gives the key used for file names, task lookup
	 * and database rows.
	 */
	ArrayList<PdfModel> detailList = new ArrayList<PdfModel>();
	int size;
	/**
	 * These views and the ones below are overwritten by each instantiateItem call, so only the
	 * per-position lists hold a given page's views.
	 */
	Button download, cancel, pouse, preview, delete;
	View layout;
	String imageName, sdCardPath, pd;
	TextView pdfSizeText;
	SeekBar downloadProgress;
	/**
	 * Holds the pause button of each position, looked up in onClick to flip between "p" (running)
	 * and "c" (paused).
	 */
	ArrayList<Button> pousBtn;
	/**
	 * Holds the running downloads, each entry with the pid, its task and its page views; its size
	 * caps new downloads at three.
	 */
	private ArrayList<OrientationMaintainView> listAsynch;
	String cat_id;
	/**
	 * Holds the views of each position's controls, filled when that page is first built.
	 */
	ArrayList<Pdf_Invisible_Views> pdfInvisibleView;
	/**
	 * Holds the paused downloads, each with its pid, the byte count saved so far and the page
	 * views, until the pause button resumes them.
	 */
	ArrayList<OrientationMaintainView> playPouseDataList;
	/** Each position's page, made once: the pager takes it off when it is far away and back later. */
	ArrayList<View> pages;
	/**
	 * True while a paused download is being resumed. Each task takes it when it is made, so it
	 * picks that task's Range start, output file name and progress offset.
	 */
	private boolean isContinueProcessRunning;
	byte[] bytes;

	public ViewPagerAdapter(PdfHomeScreen_Activity mainActivity, int noofsize,
			Context context, ArrayList<PdfModel> local, String category) {
		size = noofsize;
		act = mainActivity;
		mContext = context;
		detailList = local;
		// One slot a position, since the pager makes pages in no fixed order.
		pdfInvisibleView = new ArrayList<Pdf_Invisible_Views>(Collections.nCopies(size, null));
		listAsynch = new ArrayList<OrientationMaintainView>();
		playPouseDataList = new ArrayList<OrientationMaintainView>();
		pousBtn = new ArrayList<Button>(Collections.nCopies(size, null));
		pages = new ArrayList<View>(Collections.nCopies(size, null));
		cat_id = category;
		// This is the folder of this category under external storage; the download tasks and the
		// file helpers all build p<pid>.pdf paths inside it.
		sdCardPath = Environment.getExternalStorageDirectory() + "/"
				+ mContext.getString(R.string.sdcard_folderName) + "/" + cat_id;
	}

	@Override
	public int getCount() {
		return size;

	}

	@Override
	public Object instantiateItem(View container, int position) {

		Log.i("##########", "" + position);
		// A page made before goes back as it was, with the controls of its download.
		if (pages.get(position) != null) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The page is inflated with no parent; the ViewPager adds it further down.
		layout = inflater.inflate(R.layout.pdf00image00view, null);

		pdfSizeText = (TextView) layout.findViewById(R.id.pdfSizeText);
		cancel = (Button) layout.findViewById(R.id.cancel);
		pouse = (Button) layout.findViewById(R.id.pouse);
		// A new page starts in the running state, which is marked by "p".
		pouse.setText("p");
		delete = (Button) layout.findViewById(R.id.delete);

		download = (Button) layout.findViewById(R.id.download);
		preview = (Button) layout.findViewById(R.id.preview);

		downloadProgress = (SeekBar) layout
				.findViewById(R.id.downloadStatusSeek);
		image = (ImageView) layout.findViewById(R.id.coverImage);
		String downloadText = detailList.get(position).getPrice();
		pd = detailList.get(position).getPid();
		// An existing non-empty file gives the open label and shows delete; otherwise a price of
		// "0" gives the download label, and any other price is shown as it is. onClick later reads
		// this label to choose between opening and downloading.
		if (isFileExist(pd)) {
			download.setText(mContext.getString(R.string.button_open));
			delete.setVisibility(View.VISIBLE);
		} else if (downloadText.equalsIgnoreCase("0")) {
			download.setText(mContext.getString(R.string.download_button));
		} else {
			download.setText(detailList.get(position).getPrice());
		}

		String imagePath = Environment.getExternalStorageDirectory() + "/"
				+ mContext.getString(R.string.sdcard_folderName) + "/" + cat_id
				+ "/" + detailList.get(position).getBook_image();
		Log.i("Paht from SD card", "adff==>" + download.getText());
		// decodeFile returns null when the cover file is missing or unreadable, which leaves the
		// image view empty.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		Log.i("Paht from SD card", "adff==>" + bmp);
		image.setImageBitmap(bmp);

		download.setOnClickListener(this);
		pouse.setOnClickListener(this);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);
		preview.setOnClickListener(this);

		// Each tag carries the position as an Integer; onClick turns it back into an int with
		// Integer.parseInt on toString.
		cancel.setTag(position);
		download.setTag(position);
		downloadProgress.setTag(position);
		pouse.setTag(position);
		pdfSizeText.setTag(position);
		image.setTag(position);
		delete.setTag(position);
		preview.setTag(position);
		// This holder keeps the page's controls, so a download task can still update them after
		// the pager detaches the page.
		Pdf_Invisible_Views pdfIn = new Pdf_Invisible_Views();
		pdfIn.setCancel(cancel);
		pdfIn.setDownload(download);
		pdfIn.setDownloadProgress(downloadProgress);
		pdfIn.setPouse(pouse);
		pdfIn.setProgressText(pdfSizeText);
		pdfIn.setDelete(delete);
		// onClick looks entries up by position.
		pdfInvisibleView.set(position, pdfIn);
		pousBtn.set(position, pouse);
		pages.set(position, layout);
		((ViewPager) container).addView(layout, 0);
		return layout;

	}

	/**
	 * Takes the page off the container; instantiateItem puts the same page back.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pouse:

			int position3 = Integer.parseInt(v.getTag().toString());

			final Button pouseButton = pousBtn.get(position3);
			// "p" marks a running download, so this branch pauses it; any other text, which is "c"
			// after a pause, resumes it.
			if (pouseButton.getText().toString().equalsIgnoreCase("p")) {

				pouseButton.setText("c");
				pouseButton.setBackgroundResource(R.drawable.countinue);

				for (int i = 0; i < listAsynch.size(); i++) {

					if (listAsynch
							.get(i)
							.getpId()
							.equalsIgnoreCase(
									detailList.get(position3).getPid())) {

						// cancel(true) interrupts the worker and makes isCancelled true, which
						// ends the read loop. AsyncTask then calls onCancelled instead of
						// onPostExecute, so the entry is removed here rather than there.
						listAsynch.get(i).getAsyncTask().cancel(true);
						OrientationMaintainView orientM = new OrientationMaintainView();
						Pdf_Invisible_Views pdf = new Pdf_Invisible_Views();

						orientM.setpId(listAsynch.get(i).getpId());
						orientM.setLastbytes(bytes);
						// The task's byte counter becomes the byte offset for the Range request on
						// resume.
						orientM.setByteSize(((DownloadPdf_AsynchTask) listAsynch.get(i)
								.getAsyncTask()).savedBytes);

						// The same view objects are copied into a new holder, so the resumed task
						// updates the same page.
						pdf.setDownloadProgress(listAsynch.get(i)
								.getInvisibleAllView().getDownloadProgress());
						pdf.setProgressText(listAsynch.get(i)
								.getInvisibleAllView().getProgressText());
						pdf.setDownload(listAsynch.get(i).getInvisibleAllView()
								.getDownload());
						pdf.setCancel(listAsynch.get(i).getInvisibleAllView()
								.getCancel());
						pdf.setPouse(listAsynch.get(i).getInvisibleAllView()
								.getPouse());
						pdf.setDelete(listAsynch.get(i).getInvisibleAllView()
								.getDelete());
						orientM.setInvisibleAllView(pdf);
						playPouseDataList.add(orientM);
						listAsynch.remove(i);
					}
				}
			}

			else {

				for (int a = 0; a < playPouseDataList.size(); a++) {

					Log.i("Pidis", "Here" + detailList.get(a).getPid());

					if (playPouseDataList.get(a).getpId()
							.equalsIgnoreCase(detailList.get(position3).getPid())) {
						// This must be set before the task is built, because the task takes this
						// flag when it is made.
						isContinueProcessRunning = true;
						pouseButton.setText("p");
						pouseButton.setBackgroundResource(R.drawable.pouse);
						String pdfName = "p" + playPouseDataList.get(a).getpId()
								+ ".pdf";
						Log.i("Here is the Pid is ", "Pid" + pdfName);

						// The bar's current value becomes the resumed task's base, and
						// onProgressUpdate adds the percentage of the remaining part to it.
						int proggress = playPouseDataList.get(a)
								.getInvisibleAllView().getDownloadProgress()
								.getProgress();
						// The resume constructor starts the task itself. pdfName goes in as the
						// pid argument, e.g. "p12.pdf", and the saved byte size becomes both the
						// Range start and the task's starting byte count.
						DownloadPdf_AsynchTask dn = new DownloadPdf_AsynchTask(
								playPouseDataList.get(a).getLastbytes(),
								pdfName,
								mContext,
								proggress,
								playPouseDataList.get(a).getInvisibleAllView()
										.getProgressText().getText().toString(),
								playPouseDataList.get(a).getInvisibleAllView(),
								sdCardPath, playPouseDataList.get(a)
										.getByteSize());

						OrientationMaintainView invisibleView = new OrientationMaintainView();
						invisibleView.setAsyncTask(dn);
						invisibleView.setInvisibleAllView(playPouseDataList
								.get(a).getInvisibleAllView());
						invisibleView.setpId(playPouseDataList.get(a).getpId());
						// This moves the item from the paused list back to the running list.
						listAsynch.add(invisibleView);
						playPouseDataList.remove(a);
					}
				}

			}

			break;
		case R.id.cancel:

			int p = Integer.parseInt(v.getTag().toString());
			// Both lists are searched, since the item being cancelled may be running or paused.
			String PID = detailList.get(p).getPid();

			for (int i = 0; i < listAsynch.size(); i++) {
				Log.i("Here is the PID==", "IS==>" + listAsynch.get(i).getpId());
				if (listAsynch.get(i).getpId().equalsIgnoreCase(PID)) {

					listAsynch.get(i).getAsyncTask().cancel(true);

					String pdfName = "p" + listAsynch.get(i).getpId() + ".pdf";
					// Cancelling removes the partial file, so a later download starts again from
					// byte 0.
					deletePdfFromSDCard(pdfName);
					listAsynch.get(i).getInvisibleAllView().getCancel()
							.setVisibility(View.GONE);
					listAsynch.get(i).getInvisibleAllView()
							.getDownloadProgress().setVisibility(View.GONE);
					listAsynch.get(i).getInvisibleAllView()
							.getDownloadProgress().setProgress(0);
					listAsynch.get(i).getInvisibleAllView().getPouse()
							.setVisibility(View.GONE);
					listAsynch.get(i).getInvisibleAllView().getProgressText()
							.setVisibility(View.GONE);
					listAsynch.get(i).getInvisibleAllView().getProgressText()
							.setText("");
					listAsynch.remove(i);

				}
			}
			// A paused download is in playPouseDataList, with no task to stop.
			for (int i = 0; i < playPouseDataList.size(); i++) {
				if (playPouseDataList.get(i).getpId().equalsIgnoreCase(PID)) {

					deletePdfFromSDCard("p" + PID + ".pdf");
					Pdf_Invisible_Views paused = playPouseDataList.get(i)
							.getInvisibleAllView();
					paused.getCancel().setVisibility(View.GONE);
					paused.getDownloadProgress().setVisibility(View.GONE);
					paused.getDownloadProgress().setProgress(0);
					paused.getPouse().setVisibility(View.GONE);
					paused.getProgressText().setVisibility(View.GONE);
					paused.getProgressText().setText("");
					paused.getPouse().setText("p");
					paused.getPouse().setBackgroundResource(R.drawable.pouse);
					playPouseDataList.remove(i);
				}
			}
			// Once no download is running, and only if SessionManager.getDeviceSelection() is
			// true, the activity goes back to sensor-driven orientation.
			if (listAsynch.size() <= 0) {
				if (SessionManager.getDeviceSelection()) {

					((Activity) mContext)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}

			break;
		case R.id.delete:

			final int posit = Integer.parseInt(v.getTag().toString());
			String pdfName = "p" + detailList.get(posit).getPid() + ".pdf";
			Log.i("Pdf is here", "4545454" + pdfName);
			// Delete only acts on an item whose button shows the open label, which means its file
			// is already there.
			String existbtnName = pdfInvisibleView.get(posit).getDownload()
					.getText().toString();
			if (existbtnName.equalsIgnoreCase(mContext
					.getString(R.string.button_open))) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.deletepdf00dialog, null);
				Button yes = (Button) layout.findViewById(R.id.yes);

				Button no = (Button) layout.findViewById(R.id.no);

				// Builds a 450 by 350 pixel popup centred on the screen; the empty BitmapDrawable
				// background lets setOutsideTouchable close it on a tap outside.
				popupWindow = new PopupWindow(layout, 450, 350);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation(image, Gravity.CENTER, 0, 0);

				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						String pdfName = "p" + detailList.get(posit).getPid()
								+ ".pdf";
						deletePdfFromSDCard(pdfName);

						// This puts the page back in its not-downloaded state, so the next click
						// on the button starts a fresh download.
						pdfInvisibleView.get(posit).getDownload()
								.setText(mContext.getString(R.string.download_button));
						pdfInvisibleView.get(posit).getDelete()
								.setVisibility(View.INVISIBLE);
					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}

			break;
		case R.id.preview:

			int position2 = Integer.parseInt(v.getTag().toString());
			Log.i("pid is here", "?pid" + detailList.get(position2).getPid());
			// Opens the preview screen with the item's pid; it is reached with or without a
			// connection.
			Intent in = new Intent(mContext, Preview_Activity.class);
			in.putExtra("pId", detailList.get(position2).getPid());
			mContext.startActivity(in);
			break;

		case R.id.download:

			int position = Integer.parseInt(v.getTag().toString());
			Button btn = pdfInvisibleView.get(position).getDownload();
			ConnectionDetector con = new ConnectionDetector(mContext);
			// The connection only matters for starting a download; the else branch repeats the
			// open path, so opening a saved file also works offline.
			boolean blnIsConnection = con.isConnectingToInternet();
			if (blnIsConnection) {

				// A fresh download starts from byte 0, with the resume flag off.
				isContinueProcessRunning = false;
				String downloadBtn = btn.getText().toString();
				// For the open label, the local file path is parsed as a Uri and handed to
				// MuPDFActivity with ACTION_VIEW.
				if (downloadBtn.equalsIgnoreCase(mContext.getString(R.string.button_open))) {
					String pdfName1 = "p" + detailList.get(position).getPid()
							+ ".pdf";
					String path = Environment.getExternalStorageDirectory()
							+ "/"
							+ mContext.getString(R.string.sdcard_folderName)
							+ "/" + cat_id + "/" + pdfName1;

					Log.i("Path is here", "Paht===>" + path);
					Uri uri = Uri.parse(path);
					Intent intent = new Intent(mContext, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					mContext.startActivity(intent);
				} else {

					// At most three downloads run at once. Paused ones are not counted, since they
					// sit in playPouseDataList.
					if (listAsynch.size() < 3) {

						pdfInvisibleView.get(position).getCancel()
								.setVisibility(View.VISIBLE);
						pdfInvisibleView.get(position).getPouse()
								.setVisibility(View.VISIBLE);
						pdfInvisibleView.get(position).getDownloadProgress()
								.setVisibility(View.VISIBLE);
						pdfInvisibleView.get(position).getProgressText()
								.setVisibility(View.VISIBLE);
						pdfInvisibleView.get(position).getDelete()
								.setVisibility(View.INVISIBLE);

						OrientationMaintainView invisibleView = new OrientationMaintainView();
						// The fresh constructor starts the task on the thread pool, so it runs
						// alongside other downloads. It reads the resume flag, which was set false
						// above, when it is made.
						DownloadPdf_AsynchTask dn = new DownloadPdf_AsynchTask(
								detailList.get(position).getPid(), sdCardPath,
								mContext, pdfInvisibleView.get(position)
										.getDownloadProgress(),
								pdfInvisibleView.get(position));
						invisibleView.setAsyncTask(dn);
						invisibleView
								.setInvisibleAllView(pdfInvisibleView
										.get(position));
						invisibleView.setpId(detailList.get(position).getPid());
						listAsynch.add(invisibleView);
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.downloading_limit),
								Toast.LENGTH_LONG).show();

					}

				}
			} else {
				String downloadBtn = btn.getText().toString();
				if (downloadBtn.equalsIgnoreCase(mContext
						.getString(R.string.button_open))) {
					String pdfName1 = "p" + detailList.get(position).getPid()
							+ ".pdf";
					String path = Environment.getExternalStorageDirectory()
							+ "/"
							+ mContext.getString(R.string.sdcard_folderName)
							+ "/" + cat_id + "/" + pdfName1;

					Log.i("Path is here", "Paht===>" + path);
					Uri uri = Uri.parse(path);
					Intent intent = new Intent(mContext, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.netconnection),
							Toast.LENGTH_LONG).show();

				}
			}

			break;
		default:
			break;
		}
	}

	private void deletePdfFromSDCard(String pdfName) {

		Log.i("PDF NAME IS HERE", "PDF NAME " + pdfName);
		String path = Environment.getExternalStorageDirectory() + "/"
				+ mContext.getString(R.string.sdcard_folderName) + "/"
				+ cat_id + "/" + pdfName;
		File f = new File(path);
		// Nothing happens when the file is absent.
		if (f.exists()) {
			Log.i("File exist", "Delete file from sd card" + pdfName);
			f.delete();

		}

	}

	/**
	 * Takes the bare pid, e.g. "12" for p12.pdf.
	 */
	boolean isFileExist(String pdfName) {
		Log.i("PDF NAME IS HERE", "PDF NAME " + pdfName);
		String exactpdfName = "p" + pdfName + ".pdf";
		String path = Environment.getExternalStorageDirectory() + "/"
				+ mContext.getString(R.string.sdcard_folderName) + "/"
				+ cat_id + "/" + exactpdfName;
		File f = new File(path);
		// A zero-length file counts as absent. When the file is there, each call also writes
		// "Downloaded" into _pdfStatus of the PdfDetails row for this category and pid;
		// instantiateItem calls it for every new page.
		if (f.exists() && f.length() > 0) {

			DataBaseHelperForCategory mydb = new DataBaseHelperForCategory(
					mContext);
			SQLiteDatabase sqlitedb = mydb.getReadableDatabase();
			String value = "Downloaded";
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("_pdfStatus", value);
			String where = " _cat_Id = ? AND _pid = ?";
			sqlitedb.update("PdfDetails", dataToInsert,
					where, new String[] { String.valueOf(cat_id),
							String.valueOf(pdfName) });
			mydb.close();
			sqlitedb.close();
			return true;
		} else {

			return false;

		}

	}

	/**
	 * Background Async Task to download file
	 * */

	class DownloadPdf_AsynchTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the number of bytes returned by the latest read call.
		 */
		int count;
		/**
		 * Holds the content length the server reports for this response. On a resume that is only
		 * the part after the Range start, and getContentLength gives -1 when no length is sent.
		 */
		int lenghtOfFile;
		/**
		 * Starts at the same length and drops by each chunk, so it holds the bytes still to come;
		 * onProgressUpdate shows it as text.
		 */
		int pdfSize;
		String pdf_name;
		String lastText;
		String path;
		/**
		 * Holds the Range start for a resumed task; it stays 0 for a fresh one.
		 */
		long lastbytelength;
		/** Bytes of this file saved so far, those from before a pause included. */
		long savedBytes;
		int lastProgressBar;
		SeekBar downloadProgress;
		String pdfId;
		private boolean download_Error = false;
		private int BUFFER = 2048;
		public String pdfId_for_comparision;
		String url1;
		byte[] lastByteSize;
		public String pdfId_forPouse;
		Context mContextSub;
		Context mContext;
		Pdf_Invisible_Views invisibleView;
		private SQLiteDatabase sqlitedb;
		private DataBaseHelperForCategory mydb;
		/** The adapter's flag as it stood when this task was made; a later download resets that one. */
		private final boolean isContinueProcessRunning = ViewPagerAdapter.this.isContinueProcessRunning;

		/**
		 * Resume constructor: pid is a file name such as "p12.pdf", used as it is for the URL and
		 * the output file, and bytelen is the byte count saved before the pause.
		 */
		@SuppressLint({ "NewApi" })
		public DownloadPdf_AsynchTask(byte[] lastByteSize2, String pid,
				Context ctx, int proggress, String textValue,
				Pdf_Invisible_Views pdf, String path, long bytelen) {

			this.lastByteSize = lastByteSize2;
			this.lastbytelength = bytelen;
			this.savedBytes = bytelen;
			Log.i("{}{}{}{}{{", "{}{}{}{}{}{" + lastByteSize2);
			this.pdfId_forPouse = pid;
			// the bare pid, as the running list keys it: "p12.pdf" gives "12"
			this.pdfId_for_comparision = pid.substring(1, pid.length() - 4);

			mContext = ctx;
			mContextSub = ctx;
			this.lastProgressBar = proggress;
			this.lastText = textValue;

			invisibleView = pdf;
			downloadProgress = invisibleView.getDownloadProgress();
			this.path = path;
			// The URL carries the file name, the device token and, after the range key, the byte
			// offset.
			url1 = URL_Key.download_pdf1 + pdfId_forPouse
					+ URL_Key.device_token + SessionManager.getDeviceToken()
					+ URL_Key.http_range + lastbytelength;
			Log.i("@@@@@@@", "lastByteSize" + lastByteSize + "+lastbytelength=="
					+ lastbytelength+"lastText==" + lastText);
			// The task can start from the constructor because field initializers,
			// isContinueProcessRunning among them, run before the constructor body.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Fresh constructor: pid is the bare item pid. savedBytes and lastbytelength stay 0, so
		 * the whole file is fetched.
		 */
		@SuppressLint("NewApi")
		public DownloadPdf_AsynchTask(String pid, String sdCardPath,
				Context mContext, SeekBar downloadProgress2,
				Pdf_Invisible_Views pdf) {
			pdfId_for_comparision = pid;
			pdfId = "p" + pdfId_for_comparision;
			this.path = sdCardPath;
			mContextSub = mContext;
			this.invisibleView = pdf;
			this.downloadProgress = downloadProgress2;
			// This is the resume URL without the range part, e.g. download_pdf1 + "p12.pdf" + the
			// device token key and value.
			url1 = URL_Key.download_pdf1 + pdfId + ".pdf"
					+ URL_Key.device_token + SessionManager.getDeviceToken();
			Log.i("Here is hte ", "URL is " + url1);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Downloading file in background thread
		 * */

		@Override
		protected String doInBackground(String... f_url) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(url1);
				URLConnection conection = url.openConnection();
				// This reads the task's own copy of the flag, so two tasks can differ.
				if (isContinueProcessRunning) {
					// resuming: ask only for the bytes after the paused position
					conection.setAllowUserInteraction(true);
					conection.setRequestProperty("Range", "bytes="
							+ lastbytelength + "-");
					conection.setConnectTimeout(14000);
					conection.setReadTimeout(20000);
					Log.i("45454454", "45454545" + lastbytelength);
				}

				else {

					// "bytes=0-" asks for the whole file from the first byte.
					conection.setRequestProperty("Range", "bytes=0" + "-");

				}
				conection.setDoInput(true);
				conection.setDoOutput(true);
				conection.connect();
				lenghtOfFile = conection.getContentLength();
				pdfSize = conection.getContentLength();
				Log.i("Lenght of File is here", "File length" + lenghtOfFile);
				// the body of the request above, with its Range header and timeouts
				input = new BufferedInputStream(conection.getInputStream(),
						8192);

				// Creates the category folder on first use.
				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if (isContinueProcessRunning) {
					// pdfId_forPouse already ends in ".pdf", so no suffix is added here. The bytes
					// come after those saved before the pause.
					output = new FileOutputStream(f + "/" + pdfId_forPouse, true);
				} else {
					// The stream is not opened in append mode, so a leftover file of the same name
					// is replaced.
					output = new FileOutputStream(f + "/" + pdfId + ".pdf");
				}

				byte data[] = new byte[2048];
				long total = 0;

				// A pause or cancel stops the loop before the next chunk is written.
				while ((count = input.read(data)) != -1 && !isCancelled()) {
					// total counts only this response's bytes, while savedBytes keeps the count
					// for the whole file. For example, one 2048-byte chunk of a 10240-byte
					// response gives 2048 * 100 / 10240 = 20 percent.
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					pdfSize = pdfSize - count;
					savedBytes = savedBytes + count;

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				System.gc();

			} catch (Exception e) {
				// Any I/O or parse failure ends up here. A task cancelled with cancel(true) never
				// reaches onPostExecute; AsyncTask calls onCancelled instead. A read or write
				// that fails midway leaves the streams open, so they are closed here.
				IoUtils.closeSilently(output);
				IoUtils.closeSilently(input);
				download_Error = true;
			}

			return null;
		}

		/**
		 * Formats a byte count with 1024-based units. 1536 gives log10(1536)/log10(1024) ≈ 1.06,
		 * so one group and 1536/1024 = 1.5, which reads "1.5 KB"; 500 gives "500 B", and zero or
		 * less gives "0".
		 */
		private String getMBfromByte(int pdfSize) {
			if (pdfSize <= 0)
				return "0";
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(pdfSize) / Math.log10(1024));
			return new DecimalFormat("#,##0.#").format(pdfSize
					/ Math.pow(1024, digitGroups))
					+ " " + units[digitGroups];
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {

			// Runs on the UI thread. On a resume the bar shows the paused value plus this
			// response's percentage: paused at 40 with 30 percent of the rest read, it shows 70.
			if (isContinueProcessRunning) {
				invisibleView.getDownloadProgress().setProgress(lastProgressBar
						+ Integer.parseInt(progress[0]));
				invisibleView.getProgressText()
						.setText(getMBfromByte(pdfSize));

			} else {

				// For a fresh download this SeekBar is the one passed in from pdfInvisibleView for
				// this position.
				downloadProgress.setProgress(Integer.parseInt(progress[0]));

				invisibleView.getProgressText().setText(getMBfromByte(pdfSize));
			}

		}

		/**
		 * Updates the item's views and stored status once the download ends
		 */

		@Override
		protected void onPostExecute(String status) {
			// The catch in doInBackground sets download_Error. On an error, only the toast below
			// runs: the controls stay visible and the entry stays in listAsynch.
			if (!download_Error) {

				invisibleView.getCancel().setVisibility(View.INVISIBLE);
				invisibleView.getDownloadProgress().setVisibility(
						View.INVISIBLE);
				invisibleView.getPouse().setVisibility(View.INVISIBLE);
				invisibleView.getProgressText().setVisibility(View.INVISIBLE);
				// The download counts as complete only once the task's byte counter reaches the
				// reported length.
				if (savedBytes >= lenghtOfFile) {

					// The item switches to the open label and shows delete.
					invisibleView.getDownload().setText(
							mContextSub.getString(R.string.button_open));
					invisibleView.getDelete().setVisibility(View.VISIBLE);

					String st = "Downloaded";

					// Writes "Downloaded" into _status of the PdfStatus row for this category and
					// pid; a failing update is caught and goes no further.
					mydb = new DataBaseHelperForCategory(mContextSub);
					sqlitedb = mydb.getReadableDatabase();
					ContentValues dataToInsert = new ContentValues();
					dataToInsert.put("_price",
							pdfId_for_comparision);
					dataToInsert.put("_status", st);

					String where = " _cat_Id = ? AND _pid = ?";
					try {
						sqlitedb.update("PdfStatus",
								dataToInsert, where, new String[] {
										String.valueOf(cat_id),
										String.valueOf(pdfId_for_comparision) });
					} catch (Exception e) {

						e.getMessage().toString();

					}
					mydb.close();
					sqlitedb.close();

				} else {
					Toast.makeText(mContextSub,
							mContextSub.getString(R.string.download_failed),
							Toast.LENGTH_LONG).show();

				}

				// The entry for this item is found by pid and taken off the running list, which
				// frees a slot under the three-download cap.
				for (int i = 0; i < listAsynch.size(); i++) {
					if (listAsynch.get(i).getpId()
							.equalsIgnoreCase(pdfId_for_comparision)) {
						listAsynch.remove(i);
					}
				}
			} else {
				// Runs for any failure caught in doInBackground.
				Toast.makeText(mContextSub, "Downloading Error",
						Toast.LENGTH_LONG).show();
			}

		}

	}
}
