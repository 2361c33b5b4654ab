/*
 * Opens the location database and, while its user version is still 0, builds the table from the
 * bundled tab-separated asset inside one transaction. Blank lines and lines starting with # are
 * skipped. The version is set to 1 only after every row is inserted, so a failed build rolls back
 * and runs again on the next open. Failures are only logged, and the database is returned either
 * way.
 */
package com.tellevo.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 地区库：表 location(location_id, location_name, location_parent)，第一次打开时由
 * assets/location.txt（每行 id、名称、上级 id，以 tab 分隔；顶级的上级为 "0"）建成。
 */
public class DatabaseHelper {
	private static final String DB_NAME = "location.db";
	private static final String DATA_FILE = "location.txt";

	public SQLiteDatabase getDatabase(Context context) {
		File file = context.getDatabasePath(DB_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (db.getVersion() == 0) {
			db.beginTransaction();
			try {
				db.execSQL("create table location (location_id text, location_name text, location_parent text)");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(DATA_FILE), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.length() == 0 || line.startsWith("#")) continue;
						String[] cols = line.split("\t");
						// A line with fewer than three tab-separated fields throws here, which
						// rolls back the whole import.
						db.execSQL("insert into location (location_id, location_name, location_parent) values (?, ?, ?)",
								new Object[] { cols[0], cols[1], cols[2] });
					}
				} finally {
					reader.close();
				}
				db.setVersion(1);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.getInstance().error("DatabaseHelper e = " + e);
			} finally {
				// Without setTransactionSuccessful, ending the transaction discards the table and
				// rows as well as the version change.
				db.endTransaction();
			}
		}
		return db;
	}
}
