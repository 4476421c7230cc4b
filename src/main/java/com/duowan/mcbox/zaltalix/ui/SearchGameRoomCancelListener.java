/*
 * Dialog cancel handler that stores only an rx Subscription. On cancel it calls the static
 * SearchGameRoomActivity.cancelSearch with that Subscription and the cancelled DialogInterface, so
 * it holds no activity instance.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.content.DialogInterface;
import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;

import rx.Subscription;

final class SearchGameRoomCancelListener implements android.content.DialogInterface.OnCancelListener {

    private final Subscription dialog;

    private SearchGameRoomCancelListener(Subscription dialog) {
        this.dialog = dialog;
    }

    public static android.content.DialogInterface.OnCancelListener create(Subscription dialog) {
        return new SearchGameRoomCancelListener(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SearchGameRoomActivity.cancelSearch(this.dialog, dialog);
    }
}
