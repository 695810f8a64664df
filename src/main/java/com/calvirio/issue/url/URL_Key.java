/*
 * Holds server endpoints, query-parameter fragments and relative banner image paths as string
 * constants used to build request URLs. Every field is public, static and non-final, so any code
 * can reassign it at runtime.
 */
package com.calvirio.issue.url;

public class URL_Key {

	/**
	 * Shared status holder that starts at 0; nothing in this class changes it.
	 */
	public static int CONNECTION_STATUS_CODE = 0;
	
	public static String CATEGORY_LIST = "http://issues.example/mobile/get.php?task=get_category";
	public static String CATEGORY_IMAGE_LIST = "http://issues.example/image/category/";
	public static String PDF_IMAGE_LIST = "http://issues.example/image/cover/";
	public static String GET_PDF_ACCORDING_TO_CATEGORYId = "http://issues.example/mobile/get.php?task=get_book_with_category";
	public static String previewImageZip ="http://issues.example/image/preview/";
	public static String download_pdf1 = "http://issues.example/mobile/test.php?file="; 
	/**
	 * These fragments begin with "&" and end with "=", so each goes after an existing query string
	 * and is followed directly by its value.
	 */
	public static String device_token = "&device_token="; 
	public static String http_range = "&HTTP_RANGE="; 
	public static String BANNER = "http://issues.example/mobile/get.php?task=get_banner&app_name=";
	public static String DOWNLOAD_BANNER = "http://issues.example";
	
	/**
	 * Relative paths beginning with "./", not full URLs; phone banners and the two tablet variants
	 * each have their own folder.
	 */
	public static String BANNER_IMAGE_PATH_FOR_PHONE = "./image/banners/iphone/";
	public static String BANNER_IMAGE_PATH_FOR_TABLET_HOROZONTAL = "./image/banners/ipad_horizontal/";
	public static String BANNER_IMAGE_PATH_FOR_TABLET_VERTICAL = "./image/banners/ipad_vertical/";
	public static String APP_NAME_FOR_CATEGORY = "&app_name=";
}
