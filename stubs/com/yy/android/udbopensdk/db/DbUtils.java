/*
 * Stand-in for com.yy.android.udbopensdk.db.DbUtils of the YY UDB open SDK (no registry serves it),
 * written from OpenUdbSdk and SharedPreferencesHelper: the static front of AccountFactory, which keeps
 * the saved accounts (AccountDbHelper) and the per-uid callback/index rows (InfoDbHelper).
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;

import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Info;

import java.util.List;

public class DbUtils {

    public static void init(Context context) {
        AccountFactory.INSTANCE.initDb(context);
    }

    public static void insert(AccountData data) {
        AccountFactory.INSTANCE.insertAccount(data.getAccount(), data.getPwd(), data.getLastLoginType(),
                data.getLastLoginTime(), data.getLogMsg(), data.getLoginType(), data.getAccountInfo(),
                data.getYyUid(), data.getYyId(), data.getUdbUid(), data.getAccessToken(), data.getMobilePhone());
    }

    public static void remove(String account) {
        AccountFactory.INSTANCE.deleteAccount(account);
    }

    public static void clearAccount() {
        AccountFactory.INSTANCE.clearAccount();
    }

    public static List<AccountData> getAccountDataList() {
        return AccountFactory.INSTANCE.getAccountList();
    }

    public static AccountData getAccountDataByName(String name) {
        return AccountFactory.INSTANCE.queryAccount(name);
    }

    /**
     * Marks every saved account with logType, and the account named accountV with type.
     */
    public static void updateAllStatusExceptOne(int logType, String accountV, int type) {
        AccountFactory.INSTANCE.updateAllStatusExcept(logType, accountV, type);
    }

    public static Info getInfo(String yyUid) {
        return AccountFactory.INSTANCE.getInfo(yyUid);
    }

    public static void updateInfoCB(String yyUid, String value) {
        AccountFactory.INSTANCE.updateInfoCB(yyUid, value);
    }

    public static void updateInfoIndex(String yyUid, long value) {
        AccountFactory.INSTANCE.updateInfoIndex(yyUid, value);
    }
}
