/*
 * Shows a fixed FAQ screen. onCreate inflates the layout, sets the title text and wires the cancel
 * button so that a tap closes the activity.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class FaqActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
    }

    private void initViews() {
        Button btnCancel = (Button) findViewById(R.id.cancel_btn);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.nomral_question);
        // The method reference sends each click to onBackClick, which finishes this activity and
        // returns to the previous screen.
        btnCancel.setOnClickListener(this::onBackClick);
    }

    void onBackClick(View view) {
        finish();
    }
}
