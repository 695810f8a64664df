/*
 * Builds four tables from SCHEMA the first time the database is opened, and offers small helpers
 * to count or empty a table. Each call goes through getWritableDatabase, which the helper caches,
 * so callers never hold the database themselves. All columns other than the ids are TEXT, so
 * prices, dates and statuses are stored as strings.
 */
package com.calvirio.issue.lib.utils.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database: the categories, banners and issues fetched from the server, kept for
 * offline use. PdfDetails is read with SELECT * by column index, so its column order is fixed.
 */
public class DataBaseHelperForCategory extends SQLiteOpenHelper {

	private static final String DB_NAME = "issue.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables as they are, and a
	 * changed SCHEMA takes effect only on a new database.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Each entry is a single statement, because execSQL runs only one statement per call.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE CategoryData (_id INTEGER PRIMARY KEY AUTOINCREMENT, _cat_id TEXT, _cat_name TEXT, "
					+ "_cat_image TEXT, _created TEXT, _parent_id TEXT, _imageName TEXT)",
			"CREATE TABLE BannerImageInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ImageName TEXT, orientation TEXT, "
					+ "deviceType TEXT, imagePath TEXT, _NavigateUrl TEXT)",
			"CREATE TABLE PdfDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _cat_Id TEXT, _price TEXT, "
					+ "_download_status TEXT, _publication_name TEXT, _pid TEXT, _product_identifier TEXT, "
					+ "_description TEXT, _publication_language TEXT, _book_image TEXT, _filename TEXT, "
					+ "_book_name TEXT, _previewFilename TEXT, _issue_date TEXT, _date TEXT, _month TEXT, "
					+ "_ordering TEXT, _pdfStatus TEXT)",
			"CREATE TABLE PdfStatus (_id INTEGER PRIMARY KEY AUTOINCREMENT, _cat_Id TEXT, _pid TEXT, "
					+ "_price TEXT, _status TEXT)" };

	public DataBaseHelperForCategory(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database does not exist yet, inside the helper's own transaction, so
		// the four tables are created together.
		for (String table : SCHEMA) {
			db.execSQL(table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Makes the database and its tables on first use.
	 */
	public void createDataBase() throws IOException {
		// Opening the database is what triggers onCreate, so the returned handle is not kept.
		getWritableDatabase();
	}

	public boolean ifTableContainsRow(String table) {
		// The table name goes straight into the SQL, so it must be one of the names in SCHEMA.
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), table) > 0;
	}

	public void deleteAllRows(String table) {
		// A null where clause deletes every row; the AUTOINCREMENT counters keep counting from
		// where they were.
		getWritableDatabase().delete(table, null, null);
	}
}
