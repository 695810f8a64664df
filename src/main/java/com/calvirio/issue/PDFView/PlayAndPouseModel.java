/*
 * Holds one download's snapshot keyed by a Pid string: the Pdf_Invisible_Views group, the last
 * progress int and text, the last byte array and a byte size. Setters store references as given,
 * and the array getter returns that same array, so callers' changes to it show through.
 */
package com.calvirio.issue.PDFView;

public class PlayAndPouseModel {

	Pdf_Invisible_Views invisibleView;
	String Pid;
	int lastProgress;
	String lastText;
	byte[] Lastbytes;
	long byteSize;
	public Pdf_Invisible_Views getInvisibleView() {
		return invisibleView;
	}
	public void setInvisibleView(Pdf_Invisible_Views invisibleView) {
		this.invisibleView = invisibleView;
	}
	public String getPid() {
		return Pid;
	}
	public byte[] getLastbytes() {
		return Lastbytes;
	}
	public void setLastbytes(byte[] lastbytes) {
		Lastbytes = lastbytes;
	}
	public void setPid(String pid) {
		Pid = pid;
	}
	public int getLastProgress() {
		return lastProgress;
	}
	public void setLastProgress(int lastProgress) {
		this.lastProgress = lastProgress;
	}
	public String getLastText() {
		return lastText;
	}
	public void setLastText(String lastText) {
		this.lastText = lastText;
	}
	public long getByteSize() {
		return byteSize;
	}
	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}
	
	
}
