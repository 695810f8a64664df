/*
 * Feeds a ViewPager with preview pages stored as numbered JPEG files on external storage.
 * instantiateItem inflates the dots layout and sets its ImageView to the bitmap decoded from the
 * folder named by p_Id, then adds the view to the pager and returns that view as the page key.
 * destroyItem removes the same view, and isViewFromObject matches by identity for that reason.
 */
package com.calvirio.issue.PDFView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calvirio.issue.R;

public class PreviewPageAdapter extends PagerAdapter {

	/**
	 * Page count supplied by the caller, which passes the number of files found in the issue
	 * folder.
	 */
	int size;
	View layout;
	Context mContext;
	String p_Id;
	Activity act;

	public PreviewPageAdapter(Preview_Activity mainActivity, int noofsize,
			Context context, String pd) {
		size = noofsize;
		act = mainActivity;
		mContext = context;
		p_Id=pd;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		LayoutInflater inflater=(LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	
		layout = inflater.inflate(R.layout.preview00dots, null);
	
		ImageView im = (ImageView) layout.findViewById(R.id.dots);
		// Files are numbered from 1, so position 0 loads 1.jpg and position 4 loads 5.jpg.
		int ImageName = position + 1;
		String imagePath = Environment.getExternalStorageDirectory() + "/"
				+ mContext.getString(R.string.sdcard_folderName) + "/"+p_Id+"/"

				+ ImageName + ".jpg";
		
		// decodeFile gives null when the file is missing or cannot be decoded, which leaves the
		// ImageView empty.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		Log.i("Paht from SD card","adff==>" + bmp);
		im.setImageBitmap(bmp);

		((ViewPager) container).addView(layout, 0);
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	/**
	 * Returning null means the adapter keeps no state to restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

}
