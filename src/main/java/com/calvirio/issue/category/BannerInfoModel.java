/*
 * Holds a banner row with no logic: each setter stores its argument unchanged and each getter
 * hands it back, so fields left unset read as null. Every field is a String, including the device
 * type and orientation, so callers compare them as text.
 */
package com.calvirio.issue.category;

/**
 * One banner row of BannerImageInfo: the image file name, the device type (phone or tablet), the
 * tablet orientation, the URL a tap opens and the image path on the server.
 */
public class BannerInfoModel {

	private String imageName;
	private String deviceName;
	private String orientation;
	private String navigationUrl;
	private String imagePath;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getNavigationUrl() {
		return navigationUrl;
	}

	public void setNavigationUrl(String navigationUrl) {
		this.navigationUrl = navigationUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
