/*
 * A loading dialog with no choices that starts the vocation load each time it is shown.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/**
 * Shows while the game's vocations load; then it goes and the loaded listener runs.
 */
class WarVLoadingDialog extends ChoiceDialog {

    private Runnable loadedListener;

    WarVLoadingDialog(Context context) {
        super(context, context.getString(R.string.warv_loading), Collections.emptyList());
    }

    void setOnLoadedListener(Runnable listener) {
        this.loadedListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Every show starts a new load. The result is handled on the main thread, where the dialog
        // closes and the listener runs. On error only the trace is printed, and the dialog stays
        // open.
        WarVResourceLoader.getInstance().load()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    dismiss();
                    if (loadedListener != null) {
                        loadedListener.run();
                    }
                }, Throwable::printStackTrace);
    }
}
