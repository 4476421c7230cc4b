/*
 * Stores login accounts in one SQLite table, account, in the database file OpenUdb, with an
 * autoincrement id and twelve TEXT columns. The helper builds the schema when the file is created.
 * When the version changes it drops and rebuilds the table, which discards every stored row.
 * Writes find rows either by stored account name (delete, updateLoginState) or by YY_UID (update).
 * The query methods return open cursors, newest id first, which the caller must close. Values
 * arriving here are stored exactly as given; the helper does no encoding of its own.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "AccountDbHelper";

	/**
	 * Kept apart from the OpenUdbinof file that InfoDbHelper opens, so the two tables live in
	 * different databases.
	 */
	private static final String DATABASE_NAME = "OpenUdb";

	public static final String TABLE_NAME = "account";

	/**
	 * Column names are public so readers such as AccountFactory can find cursor columns by name; a
	 * change here only reaches existing files when DATABASE_VERSION changes and onUpgrade rebuilds
	 * the table.
	 */
	public static final String ID               = "id";
	public static final String ACCOUNT_NAME     = "accountName";
	public static final String ACCOUNT_PWD      = "accountPwd";
	public static final String LAST_LOGTIME     = "Last_logintTime";
	public static final String LAST_LOGINTYPE   = "Last_loginType";
	public static final String lOGMSG           = "logmsg";
	public static final String LOGIN_TYPE       = "LoginType";
	public static final String ACCOUNT_INFO     = "AccountInfo";
	public static final String YY_UID           = "YyUid";
	public static final String YY_ID            = "YyId";
	public static final String UDB_UID          = "UdbUid";
	public static final String MOBILE_PHONE     = "MobilePhone";
	public static final String ACCESS_TOKEN     = "AccessToken";

	/**
	 * The trailing comma lets every column be appended the same way; createTable strips the last
	 * one.
	 */
	private static final String TEXT_TYPE = " TEXT,";

	/**
	 * Lists every data column except id, in schema order; selectAll projects only these, so its
	 * cursors carry no id column.
	 */
	private static final String columns[] = { ACCOUNT_NAME,
		ACCOUNT_PWD, LAST_LOGTIME, LAST_LOGINTYPE, lOGMSG, LOGIN_TYPE,
		ACCOUNT_INFO, YY_UID, YY_ID, UDB_UID, MOBILE_PHONE, ACCESS_TOKEN };

	/**
	 * Raising this makes onUpgrade drop the table on existing installs, losing all saved accounts.
	 */
	private static final int DATABASE_VERSION = 1;

	public AccountDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_NAME).append(" (");
		builder.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(ACCOUNT_NAME).append(TEXT_TYPE);
		builder.append(ACCOUNT_PWD).append(TEXT_TYPE);
		builder.append(LAST_LOGTIME).append(TEXT_TYPE);
		builder.append(LAST_LOGINTYPE).append(TEXT_TYPE);
		builder.append(lOGMSG).append(TEXT_TYPE);
		builder.append(LOGIN_TYPE).append(TEXT_TYPE);
		builder.append(ACCOUNT_INFO).append(TEXT_TYPE);
		builder.append(YY_UID).append(TEXT_TYPE);
		builder.append(YY_ID).append(TEXT_TYPE);
		builder.append(UDB_UID).append(TEXT_TYPE);
		builder.append(MOBILE_PHONE).append(TEXT_TYPE);
		builder.append(ACCESS_TOKEN).append(TEXT_TYPE);
		builder.trimToSize();
		// Removes the comma left by the final TEXT_TYPE, so the list ends with "AccessToken TEXT"
		// before ");" is added.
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
	 * Deletes every row one name at a time inside a single transaction.
	 */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Names read here are already in their stored form, so they go to delete unchanged. On an
		// empty table moveToFirst fails and isAfterLast is true, so the loop body never runs.
		Cursor cursor = selectAll();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String name = cursor
			.getString(cursor.getColumnIndex(ACCOUNT_NAME));

			delete(name);
			cursor.moveToNext();
		}
		cursor.close();

		// The deletes use the same database object that getWritableDatabase returns here; marking
		// success makes endTransaction commit them instead of rolling them back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every row whose stored name equals the argument and returns how many were removed, 0
	 * when none match.
	 */
	public int delete(String name) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(TABLE_NAME, ACCOUNT_NAME + "=?", new String[] { name });
		Log.i("ttttt", count+"");
		return count;
	}


	/**
	 * Adds a new row and returns its row id, or -1 if SQLite rejects the insert. Whatever the
	 * parameter names say, the tenth argument is stored in UDB_UID and the eleventh in
	 * ACCESS_TOKEN; AccountFactory passes its values in that order.
	 */
	public long insert(String name, String pwd, String lastLoginType,String longtime,
			String logmsg, String loginType,String info, String YyUid,
			String loginUid,String AccessToken,String uid,String phone) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_NAME, name);
		values.put(ACCOUNT_PWD, pwd);
		values.put(LAST_LOGINTYPE, lastLoginType);
		values.put(LAST_LOGTIME, longtime);
		values.put(lOGMSG, logmsg);
		values.put(LOGIN_TYPE, loginType);
		values.put(ACCOUNT_INFO, info);
		values.put(YY_UID, YyUid);
		values.put(YY_ID, loginUid);
		values.put(UDB_UID, AccessToken);
		values.put(MOBILE_PHONE, phone);
		values.put(ACCESS_TOKEN, uid);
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
		Log.d(TAG, " AccountDbHelper onUpgrade + oldVersion =" + oldVersion + " //  newVersion =" + newVersion);
		String tableName = TABLE_NAME;
		// Existence is checked first because DROP TABLE is issued without IF EXISTS; createTable
		// then rebuilds an empty table.
		if (tabbleIsExist(db, tableName)) {
			deleteTable(db);
		}
		createTable(db);
	}

	public Cursor queryByName(String name) {

		SQLiteDatabase db = getReadableDatabase();
		// Passing null as the projection returns all columns, id included. Ordering by id
		// descending means moveToFirst reaches the most recently inserted row for that name.
		return db.query(TABLE_NAME, null, ACCOUNT_NAME + "=?",
				new String[] { name }, null, null, ID + " desc");
	}

	public Cursor queryByYYUID(String yyUid) {

		SQLiteDatabase db = getReadableDatabase();
		// Uses the same ordering, keyed on the stored YY_UID value.
		return db.query(TABLE_NAME, null, YY_UID + "=?",
				new String[] { yyUid }, null, null, ID + " desc");
	}

	public Cursor selectAll() {

		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, columns, null, null, null, null, ID
				+ " desc");
	}

	/**
	 * Queries sqlite_master through the db argument, or through getReadableDatabase when it is
	 * null. Any exception is caught and reported as false.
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
			// The name is bound rather than spliced into the SQL, and trimmed so a padded name
			// still matches. count(*) always yields one row, so moveToNext succeeds whenever the
			// query runs.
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
	 * Overwrites all twelve columns of every row whose YY_UID equals the YyUid argument. With no
	 * match nothing changes and no row is added. Argument order mirrors insert, including where
	 * UDB_UID and ACCESS_TOKEN values go.
	 */
	public void update(String name, String pwd, String lastLoginType,String longtime,String logmsg, String loginType,
		      String info, String YyUid, String loginUid,String AccessToken,String uid,String phone) {
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = { YyUid };

		ContentValues values = new ContentValues();
		values.put(ACCOUNT_NAME, name);
		values.put(ACCOUNT_PWD, pwd);
		values.put(LAST_LOGINTYPE, lastLoginType);
		values.put(LAST_LOGTIME, longtime);
		values.put(lOGMSG, logmsg);
		values.put(LOGIN_TYPE, loginType);
		values.put(ACCOUNT_INFO, info);
		values.put(YY_UID, YyUid);
		values.put(YY_ID, loginUid);
		values.put(UDB_UID, AccessToken);
		values.put(MOBILE_PHONE, phone);
		values.put(ACCESS_TOKEN, uid);
		db.update(TABLE_NAME, values, YY_UID + "=?", whereArgs);

	}

	/**
	 * Sets LAST_LOGINTYPE on every row with this name; ACCOUNT_NAME is written back with the same
	 * value, so it stays unchanged.
	 */
	public void updateLoginState(String name, String lastLoginType) {
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = { name };
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_NAME, name);
		values.put(LAST_LOGINTYPE, lastLoginType);
		db.update(TABLE_NAME, values, ACCOUNT_NAME + "=?", whereArgs);

	}
}
