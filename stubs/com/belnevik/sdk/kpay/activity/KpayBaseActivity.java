// Stand-in for the KPay SDK (not served): the base of its screens, with the title bar of its
// layouts (back button kpay_title_back, title kpay_title_text).
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.widget.TextView;

import com.belnevik.sdk.kpay.R;

public class KpayBaseActivity extends Activity {

    protected void initTitleBar() {
        findViewById(R.id.kpay_title_back).setOnClickListener(v -> onBackPressed());
    }

    protected void setPageTitle(String title) {
        setTitleText(title);
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.kpay_title_text)).setText(title);
    }
}
