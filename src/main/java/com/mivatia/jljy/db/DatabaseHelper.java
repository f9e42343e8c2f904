/*
 * SQLite store for the app, created on first open with two tables: a cached organisation tree and
 * a login history.
 */
package com.mivatia.jljy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：机构树缓存 send_tb，登录历史 login_his_tb
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jljy.db";
	/**
	 * onCreate runs only when the database file is first created, so schema changes reach existing
	 * installs only through a higher version and onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id increases automatically and parentId refers to another row's id.
		db.execSQL("create table send_tb(id integer primary key autoincrement, parentId integer, name text, oid text)");
		db.execSQL("create table login_his_tb(name text, passwd text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
