/*
 * Screen showing the collected-servers layout; its only behaviour is a back button that closes it.
 * bindViews must run before setListeners, which uses the button it finds.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class MyCollectedServerActivity extends BaseActivity {

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_my_collected);
        bindViews();
        setListeners();
    }

    void bindViews() {
        backButton = (Button) findViewById(R.id.back_btn);
    }

    void onBackClick(View v) {
        finish();
    }

    void setListeners() {
        backButton.setOnClickListener(this::onBackClick);
    }
}
