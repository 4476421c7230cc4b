/*
 * Stand-in for com.yy.android.udbopensdk.callback.IAccountBackListener of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.getOtherLoginList.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.AccountData;

import java.util.List;

public interface IAccountBackListener {

    void onSuc(List<AccountData> accounts);

    void onFail(int code);
}
