/*
 * Stand-in for com.yy.android.udbopensdk.callback.ITransferAccountBack of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.getOtherLoginList and ClientCenter.getAccount.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.TransferAccount;

import java.util.List;

public interface ITransferAccountBack {

    void onSuc(List<TransferAccount> accounts);

    void onFail(int code);
}
