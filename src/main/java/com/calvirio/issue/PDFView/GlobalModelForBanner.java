/*
 * Holds the two strings with no logic: setters store each value unchanged, getters return it, and
 * unset fields read as null.
 */
package com.calvirio.issue.PDFView;

/**
 * One banner to download: the file name it is saved under and its path on the server.
 */
public class GlobalModelForBanner {

	private String image;
	private String imagePath;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
