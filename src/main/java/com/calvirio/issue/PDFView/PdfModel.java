/*
 * Holds one issue as plain strings. PdfHomeScreen_Activity fills it either from the server JSON in
 * parsePdfJson or from a PdfDetails row in getValuesFromDb, then reads it back when writing rows
 * to the database and when building the cover pager.
 */
package com.calvirio.issue.PDFView;

public class PdfModel {

	private String price;
	private String downloadStatus;
	private String publicationName;
	private String pid;
	private String productIdentifier;
	private String discription;
	/**
	 * parsePdfJson never sets this, so it is filled only from the database column.
	 */
	private String publication_language;
	/**
	 * The value no_image, in any case, makes the activity skip the cover download and leave it out
	 * of counter.
	 */
	private String book_image;
	private String filename;
	private String book_name;
	/**
	 * Filled only from _previewFilename in the database; the server parse leaves it null.
	 */
	private String priview_filename;

	/**
	 * date, month and issue_date come from the server and are stored, but the database read query
	 * does not select them, so models built from rows leave them null.
	 */
	private String date;
	private String month;
	/**
	 * Kept as text; the database query sorts by ABS(_ordering), so -3 sorts before 5 because its
	 * absolute value 3 is smaller.
	 */
	private String ordering;
	private String issue_date;

	public String getIssue_date() {
		return issue_date;
	}

	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getOrdering() {
		return ordering;
	}

	public void setOrdering(String ordering) {
		this.ordering = ordering;
	}

	public String getPriview_filename() {
		return priview_filename;
	}

	public void setPriview_filename(String priview_filename) {
		this.priview_filename = priview_filename;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getPublicationName() {
		return publicationName;
	}

	public void setPublicationName(String publicationName) {
		this.publicationName = publicationName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getPublication_language() {
		return publication_language;
	}

	public void setPublication_language(String publication_language) {
		this.publication_language = publication_language;
	}

	public String getBook_image() {
		return book_image;
	}

	public void setBook_image(String book_image) {
		this.book_image = book_image;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	/**
	 * One static flag for the whole process, not per issue; it starts false.
	 */
	public static boolean ispdfView = false;

}
