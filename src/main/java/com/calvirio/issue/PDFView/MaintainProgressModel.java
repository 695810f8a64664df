/*
 * Bundles one download's seek bar, file-size label and Pdf_Invisible_Views group so they can be
 * stored and looked up as one object. Each field has a plain getter and setter with no checks.
 */
package com.calvirio.issue.PDFView;

import android.widget.SeekBar;
import android.widget.TextView;

public class MaintainProgressModel {

	
	SeekBar progress;
	TextView fileSize;
	Pdf_Invisible_Views providerView;
	public SeekBar getProgress() {
		return progress;
	}
	public void setProgress(SeekBar progress) {
		this.progress = progress;
	}
	public TextView getFileSize() {
		return fileSize;
	}
	public void setFileSize(TextView fileSize) {
		this.fileSize = fileSize;
	}
	public Pdf_Invisible_Views getProviderView() {
		return providerView;
	}
	public void setProviderView(Pdf_Invisible_Views providerView) {
		this.providerView = providerView;
	}
	
	
}
