/*
 * Wraps one Dialog in a chained builder. The layout must be in place, through initView() or
 * hideTitle(), before hideButtons() or build() look views up in it. build() then copies the stored
 * title, close listener, adapter and item listener into those views, and show() runs build()
 * itself if it has not run.
 */
package com.duowan.mcbox.zaltalix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;

/**
 * The list of pay channels to pick from, with a title and a close button. Set it up with the
 * setters, then initView(), build() and show().
 */
public class PayChannelDialog {
    private final Dialog dialog;
    private ListAdapter adapter;
    private String title;
    private View.OnClickListener closeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set by build() so that show() does not fill the views a second time.
     */
    private boolean built;

    public PayChannelDialog(Context context) {
        dialog = new Dialog(context, R.style.BaseDialog);
    }

    public PayChannelDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PayChannelDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PayChannelDialog setOnCloseClickListener(View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    public PayChannelDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /** Puts the dialog's layout in place. */
    public PayChannelDialog initView() {
        dialog.setContentView(R.layout.dialog_pay_channel);
        return this;
    }

    /** Leaves the title out (a plain list of choices); puts the layout in place. */
    public PayChannelDialog hideTitle() {
        initView();
        // The title view can be looked up here only because initView() has just set the layout.
        dialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
        return this;
    }

    /** Leaves the close button out: a choice or Back closes the dialog. */
    public PayChannelDialog hideButtons() {
        // The button is looked up in the layout, so initView() or hideTitle() has to come first.
        dialog.findViewById(R.id.iv_close).setVisibility(View.GONE);
        return this;
    }

    /** Fills the layout with what the setters gave. */
    public PayChannelDialog build() {
        built = true;
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        dialog.findViewById(R.id.iv_close).setOnClickListener(closeListener);
        ListView list = (ListView) dialog.findViewById(R.id.lv_channels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        return this;
    }

    /** Shows the dialog, filled first when build() was not called after hideTitle(). */
    public void show() {
        // A found list view means the layout is set; without it there is nothing to fill, and the
        // dialog shows as it is.
        if (!built && dialog.findViewById(R.id.lv_channels) != null) {
            build();
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
