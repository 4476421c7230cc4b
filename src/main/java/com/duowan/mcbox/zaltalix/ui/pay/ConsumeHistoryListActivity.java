/*
 * Shows the consumption record list by placing a single PayRecordFragment, given the "consume"
 * type, into the layout's fragment container. The back button closes the screen.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class ConsumeHistoryListActivity extends BaseActivity {
    private Button cancelButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_history_list);
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);

        PayRecordFragment fragment = new PayRecordFragment();
        Bundle arg = new Bundle();
        arg.putString("type", "consume");
        fragment.setArguments(arg);
        // Uses replace, so whatever fragment was already in the container is swapped out and only
        // the consume list is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commit();

        cancelButton.setOnClickListener(this::onBackClick);
        titleView.setText("消费记录");
    }

    void onBackClick(View v) {
        finish();
    }
}
