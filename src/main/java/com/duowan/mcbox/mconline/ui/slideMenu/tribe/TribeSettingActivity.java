/*
 * Shows the tribe settings screen with a back button and two checkboxes, and passes the kicked-out
 * event to the shared handler while the screen is open.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TribeSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_setting);
        // Registration lets onEventMainThread receive BeOutGroup events for this screen.
        EventBusHelper.register(this);
        initViews();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
        //T出群组！
        com.c.a.d_2.e(getClass().getName() + " 被T出群！");
        // Uses the id and name of the tribe stored in CurrentTribe for the kicked-out handling.
        BoxDetailLauncher.handleKickedOut(this, CurrentTribe.getId(), CurrentTribe.getName(), event);
    }
    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);

        CheckBox forbidSpeakBtn = (CheckBox) findViewById(R.id.forbid_speak_select_btn);

        CheckBox forbidJoinBtn = (CheckBox) findViewById(R.id.forbid_join_select_btn);

        // Back only closes this screen.
        backBtn.setOnClickListener(this::onBackClick);

        // checking these boxes has no effect here
        forbidSpeakBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });

        forbidJoinBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });
    }

    void onBackClick(View v) {
        finish();
    }


}
