/*
 * Keeps one table, udbinfo, in its own database file, OpenUdbinof. Each row holds a callback
 * string, an index and a YY uid, all as TEXT, beside an autoincrement id. AccountFactory reads it
 * by scanning selectAll and writes through insert and update, which match on the yyuid column.
 * When the version changes, the table is dropped and rebuilt just as in AccountDbHelper,
 * discarding its rows.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InfoDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "InfoDbHelper";

	private static final String DATABASE_NAME = "OpenUdbinof";

	public static final String TABLE_NAME = "udbinfo";

	public static final String ID = "id";
	public static final String CALL_BACK = "callback_";
	public static final String INDEX_IN = "index_";
	public static final String YYUID = "yyuid";

	private static final String TEXT_TYPE = " TEXT,";

	/**
	 * Unlike AccountDbHelper, this projection includes id, which getInfo reads.
	 */
	private static final String columns[] = { ID, CALL_BACK, INDEX_IN, YYUID };

	/**
	 * At version 2, opening a version 1 file runs onUpgrade, which empties the table.
	 */
	private static final int DATABASE_VERSION = 2;

	public InfoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_NAME).append(" (");
		builder.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(CALL_BACK).append(TEXT_TYPE);
		builder.append(INDEX_IN).append(TEXT_TYPE);
		builder.append(YYUID).append(TEXT_TYPE);
		builder.trimToSize();
		// Strips the comma left by the last TEXT_TYPE before ");" closes the column list.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(");");
		db.execSQL(builder.toString());
	}

	private void deleteTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder("DROP TABLE  ");
		builder.append(TABLE_NAME).append(";");
		db.execSQL(builder.toString());
	}

	/**
	 * The delete runs on the same database object and is committed by setTransactionSuccessful
	 * before endTransaction.
	 */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		deleteALL();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public int deleteALL() {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(TABLE_NAME, "1=?", new String[] { "1" });
		Log.i("ttttt", "" + count);
		return count;
	}

	public long insert(String yyuid, String ms0) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CALL_BACK, ms0);
		// New records start at index 0. The column's TEXT affinity stores it as "0", which getInfo
		// parses back to 0.
		values.put(INDEX_IN, 0);
		values.put(YYUID, yyuid);
		// Returns the new row id, or -1 if the insert fails.
		long rid = db.insert(TABLE_NAME, null, values);
		db.close();
		return rid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, " InfoDbHelper onUpgrade + oldVersion =" + oldVersion + " //  newVersion =" + newVersion);
		String tableName = TABLE_NAME;
		// Existence is checked first because DROP TABLE is issued without IF EXISTS.
		if (tabbleIsExist(db, tableName)) {
			deleteTable(db);
		}
		createTable(db);

	}

	public Cursor selectAll() {

		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, columns, null, null, null, null, ID
				+ " desc");
	}

	/**
	 * Uses the db argument (opening a readable database only when it is null), reads sqlite_master,
	 * and returns false when the name is null or an exception is thrown.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {

			if (db == null) {
				db = this.getReadableDatabase();
			}
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			// The name is bound and trimmed, and count(*) always produces exactly one row to read.
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Matches rows by yyuid only and writes only the callback and index columns. The id and yyuid
	 * columns are not written, and no row is added when none match.
	 */
	public void update(String id, String yyUid, String callBack, String indexIn) {
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = { yyUid };
		ContentValues values = new ContentValues();
		values.put(CALL_BACK, callBack);
		values.put(INDEX_IN, indexIn);
		db.update(TABLE_NAME, values, YYUID + "=?", whereArgs);

	}
}
