/*
 * Stand-in for com.yy.android.udbopensdk.entity.Info of the YY UDB open SDK (no registry serves it),
 * written from AccountFactory.getInfo/updateInfoCB/updateInfoIndex and SharedPreferencesHelper: one
 * row of InfoDbHelper's "udbinfo" table (id, callback text, running index, yyuid).
 */
package com.yy.android.udbopensdk.entity;

public class Info {

    private String id;
    private String callback;
    private long index;
    private String yyuid;

    public Info(String id, String callback, long index, String yyuid) {
        this.id = id;
        this.callback = callback;
        this.index = index;
        this.yyuid = yyuid;
    }

    public String getId() {
        return id;
    }

    public String getCallback() {
        return callback;
    }

    public long getIndex() {
        return index;
    }
}
