/*
 * Groups six per-issue controls, the cancel, delete, download and pouse buttons, a progress seek
 * bar and a progress text, so one object can be held by MaintainProgressModel,
 * OrientationMaintainView and PlayAndPouseModel. Each getter returns the reference last passed to
 * its setter, or null before any set.
 */
package com.calvirio.issue.PDFView;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class Pdf_Invisible_Views 
{

	private Button cancel;
	private Button delete;
	private Button download;
	private SeekBar downloadProgress;
	private Button pouse;
	private TextView progressText;
	public Button getPouse() {
		return pouse;
	}
	public void setPouse(Button pouse) {
		this.pouse = pouse;
	}
	public Button getCancel() {
		return cancel;
	}
	public void setCancel(Button cancel) {
		this.cancel = cancel;
	}
	public SeekBar getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(SeekBar downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public Button getDelete() {
		return delete;
	}
	public void setDelete(Button delete) {
		this.delete = delete;
	}
	public Button getDownload() {
		return download;
	}
	public void setDownload(Button download) {
		this.download = download;
	}
	public TextView getProgressText() {
		return progressText;
	}
	public void setProgressText(TextView progressText) {
		this.progressText = progressText;
	}
	
	
}
