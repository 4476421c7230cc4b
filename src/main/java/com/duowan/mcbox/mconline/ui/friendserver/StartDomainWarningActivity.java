/*
 * Warning screen shown before starting a domain server: confirm opens SyncDomainProgressActivity
 * and closes this screen, and cancel just closes it.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class StartDomainWarningActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_domain_warning);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.confirm_btn).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
    }

    void onConfirmClick(View view){
        Intent intent = new Intent(StartDomainWarningActivity.this, SyncDomainProgressActivity.class);
        startActivity(intent);
        // Finishing after the start means going back from the progress screen does not return to
        // this warning.
        finish();
    }

    void onCancelClick(View view){
        finish();
    }
}
