/*
 * Shows a static help layout whose only behaviour is a close button that finishes the activity.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class FaqActivity extends BaseActivity {

    /**
     * Looks up the close button, so it must run after setContentView.
     */
    private void registerPush() {
        Button closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_layer);
        registerPush();
    }
}
