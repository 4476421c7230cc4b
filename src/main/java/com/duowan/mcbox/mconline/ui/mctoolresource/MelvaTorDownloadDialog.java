/*
 * Each setter hands its listener straight to one button, replacing any earlier one. The dialog
 * adds no close of its own, so a listener that does not dismiss leaves the dialog open.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.duowan.mcbox.mconline.R;

/**
 * Offers the MC tools app when it is not installed: download its package here, or open it in an
 * app store. The buttons only call the screen's listeners; each listener closes the dialog itself.
 */
public class MelvaTorDownloadDialog extends Dialog {

    public MelvaTorDownloadDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_melvator_download);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_close_btn).setOnClickListener(listener);
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_download_btn).setOnClickListener(listener);
    }

    public void setMarketClickListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_market_btn).setOnClickListener(listener);
    }

    /**
     * These three delegate to the setters above, so setCancelListener sets the close button and
     * does not handle back or an outside tap.
     */
    public void setCancelListener(View.OnClickListener listener) {
        setCloseClickListener(listener);
    }

    public void setDownloadListener(View.OnClickListener listener) {
        setDownloadClickListener(listener);
    }

    public void setMarketListener(View.OnClickListener listener) {
        setMarketClickListener(listener);
    }
}
