/*
 * Carries one download's state as a single object: the AsyncTask running it, the
 * Pdf_Invisible_Views group it updates, the last byte array, a byte count and a pId string. It
 * only stores and returns what callers set, with no checks, and the array getter hands back the
 * same array it was given.
 */
package com.calvirio.issue.PDFView;

import android.os.AsyncTask;

public class OrientationMaintainView 
{
	Pdf_Invisible_Views invisibleAllView;
	AsyncTask<String, String, String> asyncTask;
	byte[] Lastbytes;
	long byteSize;
	String pId;
	public long getByteSize() {
		return byteSize;
	}
	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}
	
	public byte[] getLastbytes() {
		return Lastbytes;
	}
	public void setLastbytes(byte[] lastbytes) {
		Lastbytes = lastbytes;
	}
	
	public AsyncTask<String, String, String> getAsyncTask() {
		return asyncTask;
	}
	public void setAsyncTask(AsyncTask<String, String, String> asyncTask) {
		this.asyncTask = asyncTask;
	}
	
	public Pdf_Invisible_Views getInvisibleAllView() {
		return invisibleAllView;
	}
	public void setInvisibleAllView(Pdf_Invisible_Views invisibleAllView) {
		this.invisibleAllView = invisibleAllView;
	}
	
	
	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	
	
}
