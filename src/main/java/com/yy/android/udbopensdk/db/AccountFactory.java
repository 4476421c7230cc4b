/*
 * Keeps a process-wide store of account records and per-user callback/index records on top of
 * AccountDbHelper and InfoDbHelper. initDb must run first, since every other method uses the two
 * helpers it creates. Each account field goes through EncryptUtils with the constant SEED before
 * storage, and lookups encrypt the search key the same way before comparing. Reads decrypt every
 * column and turn the numeric fields into int or long. Info records are stored and compared as
 * plain text. Listing accounts also deletes any whose access token is empty, and insertAccount
 * reports each call through DataReport.
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Info;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.EncryptUtils;
import com.yy.android.udbopensdk.utils.StringsUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public enum AccountFactory {
	/**
	 * 单例实现
	 */
	INSTANCE;

	private static final String SEED = "udb_db";

	/**
	 * Null until initDb runs; both helpers are replaced on every initDb call.
	 */
	private AccountDbHelper accountDbHelper;

	private InfoDbHelper infoDbHelper;

	private static final String TAG = AccountFactory.class.getSimpleName();

	/**
	 * 清除账户信息
	 */
	public void clearAccount() {
		// Removes every account row; info records are left in place.
		accountDbHelper.clear();

	}

	/**
	 * 删除账户
	 * @param name 账号
	 */
	public void deleteAccount(String name) {
		// The plain name is encrypted so it compares equal to the stored form.
		accountDbHelper.delete(encrypt(name));
	}

	/**
	 * 获取所有账号信息
	 * 
	 * @return 返回账号信息
	 */
	public List<AccountData> getAccountList() {
		// Reads every row and returns the decrypted accounts that have a non-empty access token;
		// all other accounts are deleted.
		Cursor cursor = accountDbHelper.selectAll();

		List<AccountData> datas = new ArrayList<AccountData>();
		List<String> deleteAccounts = new ArrayList<String>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AccountData data = getAccountData(cursor);
			if (StringsUtils.isEmpty(data.getAccessToken())) {
				deleteAccounts.add(data.getAccount());
			} else {
				datas.add(data);
			}
			cursor.moveToNext();
		}
		cursor.close();
		// Deletions wait until the cursor is closed, so rows are not removed during the scan. Each
		// name was decrypted on the way out, so it is encrypted again to match its stored row.
		for (String name : deleteAccounts) {
			accountDbHelper.delete(encrypt(name));
			LogUtil.d(TAG, "delete account:%s", name);
		}
		return datas;
	}

	/**
	 * 获取数据
	 * 
	 * @param cursor 游标
	 * @return 返回账号信息类
	 */
	private AccountData getAccountData(Cursor cursor) {
		// Columns are located by name, so this works both for selectAll cursors (no id) and for
		// the full-row name and YY uid queries.
		final int index1 = cursor
				.getColumnIndex(AccountDbHelper.ACCOUNT_NAME);
		final int index2 = cursor
				.getColumnIndex(AccountDbHelper.ACCOUNT_PWD);
		final int index3 = cursor
				.getColumnIndex(AccountDbHelper.LAST_LOGTIME);
		final int index4 = cursor
				.getColumnIndex(AccountDbHelper.LAST_LOGINTYPE);
		final int index5 = cursor.getColumnIndex(AccountDbHelper.lOGMSG);
		final int index6 = cursor
				.getColumnIndex(AccountDbHelper.LOGIN_TYPE);
		final int index7 = cursor
				.getColumnIndex(AccountDbHelper.ACCOUNT_INFO);
		final int index8 = cursor
				.getColumnIndex(AccountDbHelper.YY_UID);
		final int index9 = cursor
				.getColumnIndex(AccountDbHelper.YY_ID);
		final int index10 = cursor
				.getColumnIndex(AccountDbHelper.UDB_UID);
		final int index11 = cursor
				.getColumnIndex(AccountDbHelper.MOBILE_PHONE);
		final int index12 = cursor
				.getColumnIndex(AccountDbHelper.ACCESS_TOKEN);

		String account_x = cursor.getString(index1);
		String pwd_x = cursor.getString(index2);

		String last_loginTime_x = cursor.getString(index3);
		String last_loginType_x = cursor.getString(index4);
		String logmsg_x = cursor.getString(index5);
		String loginType_x = cursor.getString(index6);

		String accountInfo_x = cursor.getString(index7);
		String YyUid_x = cursor.getString(index8);
		String YyId_x = cursor.getString(index9);
		String UdbUid_x = cursor.getString(index10);
		String mobilePhone_x = cursor.getString(index11);
		String AccessToken_x = cursor.getString(index12);

		AccountData accountData = new AccountData();
		// Text fields are decrypted as they are. Numeric fields go through decryptToInt or
		// decryptToLong, which yield 0 when the content is missing or not a plain digit string.
		accountData.pwd = decrypt(pwd_x);
		accountData.accountName = decrypt(account_x);
		accountData.last_loginTime = decrypt(last_loginTime_x);
		accountData.last_loginType = decryptToInt(last_loginType_x);
		accountData.logmsg = decrypt(logmsg_x);
		accountData.loginType = decryptToInt(loginType_x);
		accountData.accountInfo = decrypt(accountInfo_x);
		accountData.yyUid = decryptToLong(YyUid_x);
		accountData.yyid = decryptToLong(YyId_x);
		accountData.udbUid = decryptToLong(UdbUid_x);
		accountData.mobilePhone = decrypt(mobilePhone_x);
		accountData.accessToken = decrypt(AccessToken_x);
		return accountData;
	}

	/**
	 * 获取指定YY用户的回调及序号信息
	 * 
	 * @param yyUid YY账号
	 * @return 返回信息，找不到时返回null
	 */
	public Info getInfo(String yyUid) {
		// Scans every info row, newest id first, comparing the plain yyuid column with the
		// argument. The first match wins, so if duplicates exist the latest inserted one is
		// returned.
		Cursor cursor = infoDbHelper.selectAll();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final int index1 = cursor.getColumnIndex(InfoDbHelper.ID);
			final int index2 = cursor
					.getColumnIndex(InfoDbHelper.CALL_BACK);
			final int index3 = cursor
					.getColumnIndex(InfoDbHelper.INDEX_IN);
			final int index4 = cursor.getColumnIndex(InfoDbHelper.YYUID);
			String id_x = cursor.getString(index1);
			String callBack_x = cursor.getString(index2);
			String indexIn_x = cursor.getString(index3);
			String yyUserId_x = cursor.getString(index4);
			
			if (yyUserId_x != null) {
				if(yyUserId_x.equals(yyUid)){
					cursor.close();
					// A null index counts as 0, and a stored "000000042" parses to 42. The cursor
					// is closed before the early return.
					Info info = new Info(id_x, callBack_x, Long
							.parseLong(indexIn_x == null ? "0" : indexIn_x),
							yyUserId_x);
					return info;
				}
			}
			
			
			cursor.moveToNext();
		}
		cursor.close();
		return null;
	}

	public void initDb(Context context) {
		accountDbHelper = new AccountDbHelper(context);
		infoDbHelper = new InfoDbHelper(context);
	}

	public void insertAccount(String accountV, String pwdV,
			int last_loginTypeV, String last_loginTimeV, String logmsgV,
			int loginTypeV, String accountInfoV, long YyUidV, long YyIdV,
			long UdbUidV, String AccessToken, String mobilePhone) {
		// Rows are located by the encrypted YY uid: an existing row is overwritten, and a new row
		// is added only when none exists.
		Cursor cursor = accountDbHelper.queryByYYUID(encrypt(YyUidV));
		System.out.println("insertAccount yyUid>>>" + YyUidV);
		String status = "";
		// With a null or empty access token nothing is written; only the report below is sent.
		if (AccessToken != null && AccessToken.length() > 0) {
			// A null cursor is also routed to update, which changes nothing if no row matches.
			if (cursor == null || cursor.moveToFirst()) {
				status = "更新ms0";
				// Arguments follow the helper's order, so UdbUidV ends up in UDB_UID and
				// AccessToken in ACCESS_TOKEN.
				accountDbHelper.update(encrypt(accountV), encrypt(pwdV),
						encrypt(last_loginTypeV), encrypt(last_loginTimeV),
						encrypt(logmsgV), encrypt(loginTypeV),
						encrypt(accountInfoV), encrypt(YyUidV),
						encrypt(YyIdV), encrypt(UdbUidV),
						encrypt(AccessToken), encrypt(mobilePhone));
			} else {
				status = "创建新的 ms0";
				accountDbHelper.insert(encrypt(accountV), encrypt(pwdV),
						encrypt(last_loginTypeV), encrypt(last_loginTimeV),
						encrypt(logmsgV), encrypt(loginTypeV),
						encrypt(accountInfoV), encrypt(YyUidV),
						encrypt(YyIdV), encrypt(UdbUidV),
						encrypt(AccessToken), encrypt(mobilePhone));
			}

		} else {
			status = "不更新ms0";
		}
		if (cursor != null) {
			cursor.close();
		}

		try {
			// The token is converted to bytes with ISO-8859-1, a charset every Java platform must
			// support, so the catch below is not expected to run.
			DataReport.loginReport("insertAccount", accountV, "" + YyUidV,
					AccessToken == null ? null : AccessToken.getBytes("iso8859-1"), status, "",
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the newest decrypted row for the name, or null when there is none; the cursor is
	 * closed on both paths.
	 */
	public AccountData queryAccount(String name) {
		Cursor cursor = accountDbHelper.queryByName(encrypt(name));
		if (cursor != null && cursor.moveToFirst()) {
			final AccountData account = getAccountData(cursor);
			cursor.close();
			return account;
		}
		if (cursor != null) {
			cursor.close();
		}

		return null;
	}
	public AccountData queryAccountByYYuid(String Yyuid) {
		// Because encrypt(long) formats the number with String.valueOf, passing "123" here makes
		// the same EncryptUtils call as insertAccount made for 123L.
		Cursor cursor = accountDbHelper.queryByYYUID(encrypt(Yyuid));
		if (cursor != null && cursor.moveToFirst()) {
			final AccountData account = getAccountData(cursor);
			cursor.close();
			return account;
		}
		if (cursor != null) {
			cursor.close();
		}

		return null;
	}

	/**
	 * Gives accountV the login type type and every other listed account logType. Because the list
	 * comes from getAccountList, accounts without a token are deleted first and never updated. If
	 * accountV is not in the list, it receives nothing.
	 */
	public void updateAllStatusExcept(int logType, String accountV, int type) {
		List<AccountData> accountDatas = getAccountList();

		if (accountDatas != null) {
			for (AccountData account : accountDatas) {
				if (account.getAccount().equals(accountV)) {
					updateLoginStatus(accountV, type);
				} else {
					updateLoginStatus(account.getAccount(), logType);
				}
			}
		}
	}

	/**
	 * A null value is ignored. An existing record keeps its index and gets the new callback;
	 * otherwise a new record is created, starting with index 0.
	 */
	public void updateInfoCB(String yyUid, String value) {
		if (value != null) {
			Info info = getInfo(yyUid);
			if (info != null) {
				infoDbHelper.update(info.getId(), yyUid, value, ""
						+ info.getIndex());
			} else {
				infoDbHelper.insert(yyUid, value);
			}
		}

	}

	public void updateInfoIndex(String yyUid, long value) {
		// Nothing is written when no record exists for yyUid.
		Info info = getInfo(yyUid);
		if (info != null) {
			// 999999999 wraps to 1, so the stored index restarts at "000000001".
			if (value == 999999999){
				value = 1 ;
			}
			String valueStart = "" + value ;
			int valueLeg = valueStart.length();
			// Left-pads the value to nine digits. For example, 42 has length 2, gains seven zeros
			// and becomes "000000042". Values with nine or more digits fall to default and stay
			// unpadded.
			switch (valueLeg)
			{
			case 1:
				valueStart = "00000000" + valueStart;
				break;
			case 2:
				valueStart = "0000000" + valueStart;
				break;
			case 3:
				valueStart = "000000" + valueStart;
				break;
			case 4:
				valueStart = "00000" + valueStart;
				break;
			case 5:
				valueStart = "0000" + valueStart;
				break;
			case 6:
				valueStart = "000" + valueStart;
				break;
			case 7:
				valueStart = "00" + valueStart;
				break;
			case 8:
				valueStart = "0" + valueStart;
				break;
				default:
					
			}			
			infoDbHelper.update(info.getId(), yyUid, info.getCallback(),
					valueStart);
		}
	}

	private void updateLoginStatus(String accountV, int loginType) {
		// Rewrites LAST_LOGINTYPE only after confirming that a row with this encrypted name
		// exists.
		Cursor c0 = accountDbHelper.queryByName(encrypt(accountV));
		if (c0 != null && c0.moveToFirst()) {
			accountDbHelper.updateLoginState(encrypt(accountV),
					encrypt(loginType));
		}
		if (c0 != null) {
			c0.close();
		}

	}

	private String encrypt(int seed) {
		// Numbers are encrypted as their decimal text, so 7 and "7" produce the same call.
		return EncryptUtils.encrypt(SEED, String.valueOf(seed));
	}

	private String encrypt(String src) {
		return EncryptUtils.encrypt(SEED, src);
	}

	private String encrypt(long seed) {
		return EncryptUtils.encrypt(SEED, String.valueOf(seed));
	}

	private String decrypt(String encrypt) {
		return EncryptUtils.decrypt(SEED, encrypt);
	}

	private long decryptToLong(String src) {
		String decrypt = decrypt(src);
		return transToLong(decrypt);
	}

	private int decryptToInt(String src) {
		String decrypt = decrypt(src);
		return transToInt(decrypt);
	}

	private int transToInt(String decrypt) {
		// Only unsigned digit strings are parsed; "-3", "" or null give 0. A digit string beyond
		// the int range makes parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(decrypt) && decrypt.matches("[0-9]+")) {
			return Integer.parseInt(decrypt);
		}
		return 0;
	}

	private long transToLong(String decrypt) {
		// Follows the same rule with long, so "1234567890123" parses here although it would
		// overflow int.
		if (!TextUtils.isEmpty(decrypt) && decrypt.matches("[0-9]+")) {
			return Long.parseLong(decrypt);
		}
		return 0;
	}
	
}
