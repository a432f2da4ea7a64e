/*
 * Opens the app's single SQLite database, beauty.db, at version 1. Its onCreate and onUpgrade do
 * nothing, so the tables are built by each DB manager's create() call in BeautyApplication.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库，各表由对应的DBManager.create()建立
 */
public class SQLHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "beauty.db";
	/**
	 * Raising this number would call the empty onUpgrade, which leaves existing tables as they
	 * are.
	 */
	public static final int VERSION = 1;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
