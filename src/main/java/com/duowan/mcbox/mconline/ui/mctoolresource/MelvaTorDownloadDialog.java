package com.duowan.mcbox.mconline.ui.mctoolresource;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.duowan.mcbox.mconline.R;

/**
 * Offers the tools app when it is not installed: download it directly, find it in an app store,
 * or close. Each button does what the caller sets on it.
 */
public class MelvaTorDownloadDialog extends Dialog {

    public MelvaTorDownloadDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_melvator_download);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_close_btn).setOnClickListener(listener);
    }

    public void setDownloadListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_download_btn).setOnClickListener(listener);
    }

    public void setMarketListener(View.OnClickListener listener) {
        findViewById(R.id.melvator_market_btn).setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        setDownloadListener(listener);
    }

    public void setMarketClickListener(View.OnClickListener listener) {
        setMarketListener(listener);
    }
}
