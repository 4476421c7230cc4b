/*
 * Stand-in for com.yy.android.udbopensdk.client.ClientCenter of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk.init/getOtherLoginList: the client of the account-sharing
 * service through which other apps carrying the SDK hand over their saved accounts (as
 * TransferAccount, see CommonUtils.encryptAccount/decryptAccount). That sharing service is a
 * sign-in service and gets a plain stand-in: no other app shares accounts with this one here, so
 * the list handed back is empty.
 */
package com.yy.android.udbopensdk.client;

import android.content.Context;

import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.entity.TransferAccount;

import java.util.ArrayList;
import java.util.List;

public class ClientCenter {

    private Context context;

    public ClientCenter(Context context) {
        this.context = context;
    }

    public void getAccount(ITransferAccountBack callback) {
        List<TransferAccount> accounts = new ArrayList<TransferAccount>();
        callback.onSuc(accounts);
    }
}
