/*
 * Lets the player pick a vocation. show loads the list through WarVResourceLoader before any row
 * appears. A pick sends a VocationMsg to McBeanManager, stores the vocation in WarVGameData,
 * closes the dialog and hands the vocation to the listener. When the load fails or comes back
 * empty, the listener gets null and the dialog is never shown, so the listener must be set before
 * show.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.McBeanManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.VocationMsg;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.zaltalix.core.model.wov.Vocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * The vocations to take one of (mode 0 at the start, 1 after a death); the one tapped arms and
 * dresses the player and goes to the listener (null when none could be loaded).
 */
class WarVVocationDialog extends ChoiceDialog {

    private int mode;
    private Action1<Vocation> listener;

    WarVVocationDialog(Context context) {
        super(context, context.getString(R.string.warv_pick_vocation), Collections.emptyList());
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setOnVocationListener(Action1<Vocation> listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Results are moved to the main thread because showVocations changes the dialog's views.
        WarVResourceLoader.getInstance().load()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showVocations, e -> listener.call(null));
    }

    void showVocations(List<Vocation> vocations) {
        if (vocations.isEmpty()) {
            listener.call(null);
            return;
        }
        List<String> names = new ArrayList<>();
        for (Vocation v : vocations) {
            names.add(v.name);
        }
        setRows(names);
        // The pick handler is set again on each load and captures that load's list, so a tapped
        // position always indexes the rows just shown.
        onPick(position -> {
            Vocation v = vocations.get(position);
            McBeanManager.getInstance().update(new VocationMsg(v));
            WarVGameData.vocation = v;
            dismiss();
            listener.call(v);
        });
        // super.show puts the dialog on screen; calling this.show here would start another load.
        super.show();
    }
}
