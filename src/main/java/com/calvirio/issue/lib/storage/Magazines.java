package com.calvirio.issue.lib.storage;

/**
 * Table and column names for the Magazines table. The id column is named _id, which Android cursor
 * adapters expect.
 */
public class Magazines {

	/**
	 * Database table name
	 */
	public static final String TABLE_NAME = "Magazines";
	/**
	 * Database field (table column)
	 */
	public static final String FIELD_ID = "_id";
	/**
	 * Database field (table column)
	 */
	public static final String FIELD_FILE_NAME = "filename";
	/**
	 * Database field (table column)
	 */
	public static final String FIELD_TITLE = "title";
	/**
	 * Database field (table column)
	 */
	public static final String FIELD_SUBTITLE = "subtitle";
	/**
	 * Database field (table column)
	 */
	public static final String FIELD_DOWNLOAD_DATE = "downloaddate";
	
}
