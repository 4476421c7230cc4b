/*
 * Shows management entries for the tribe given by the "tribeId" extra. onResume reloads that
 * TribeInfo from TribeDatabase and shows its name. Each entry button opens another tribe page with
 * the same "tribeId", but only once the TribeInfo was found. The delete button asks for
 * confirmation, then deletes the tribe through TribeDatabase, brings MainActivity forward and
 * finishes. The elder-setting entry shows only when the "identity" extra is 0.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.log.Logger2;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc: 家族管理页面.
 */
public class TribeManagerActivity extends BaseActivity {
    private long tribeId = 0;
    private TribeDatabase tribeRepository = null;
    /**
     * Read from the "identity" extra with a default of 0, so a caller that omits the extra still
     * gets the elder-setting entry.
     */
    private int identity = -1;
    private TextView nameView = null;
    /**
     * Reloaded on every onResume, so a name changed in a child page shows when the user comes
     * back.
     */
    private TribeInfo tribe = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_manager);
        EventBusHelper.register(this);
        tribeId = getIntent().getLongExtra("tribeId", 0);
        identity = getIntent().getIntExtra("identity", 0);
        tribeRepository = TribeDatabase.getInstance();
        bindViews();
    }

    /**
     * Handles being kicked out the same way as the other tribe pages: on the main thread it passes
     * the current tribe's id and name to BoxDetailLauncher.handleKicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
        Logger2.e(this.getClass().getName() + " 被T出群！");
        BoxDetailLauncher.handleKicked(this, CurrentTribe.getId(), CurrentTribe.getName(), event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before showTribeName and before any openPage call, since both depend on tribe.
        tribe = tribeRepository.getTribe(tribeId);
        showTribeName();
    }

    private void showTribeName() {
        // A tribe id with no stored TribeInfo shows the placeholder text instead of a name.
        if (tribe == null) {
            nameView.setText(R.string.no_tribe_text);
        } else {
            nameView.setText(tribe.getName());
        }
    }

    private void bindViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        TextView noticeBtn = (TextView) findViewById(R.id.tribe_apply_btn);
        TextView settingBtn = (TextView) findViewById(R.id.tribe_setting_btn);
        TextView delBtn = (TextView) findViewById(R.id.delete_tribe_btn);
        TextView setMgrBtn = (TextView) findViewById(R.id.tribe_elders_btn);
        TextView modifyBtn = (TextView) findViewById(R.id.tribe_modify_btn);
        TextView memberMgrBtn = (TextView) findViewById(R.id.tribe_member_mgr_btn);
        nameView = (TextView) findViewById(R.id.tribe_name_tv);
        noticeBtn.setOnClickListener(v -> onNoticeClick(v));
        memberMgrBtn.setOnClickListener(v -> onMemberMgrClick(v));
        setMgrBtn.setOnClickListener(v -> onSetMgrClick(v));
        settingBtn.setOnClickListener(v -> onSettingClick(v));
        modifyBtn.setOnClickListener(v -> onModifyClick(v));
        delBtn.setOnClickListener(v -> onDeleteClick(v));
        backBtn.setOnClickListener(v -> onBackClick(v));

        // 身份为 0 时才显示长老设置入口
        if (identity == 0) {
            setMgrBtn.setVisibility(View.VISIBLE);
        } else {
            setMgrBtn.setVisibility(View.GONE);
        }
    }

    void onNoticeClick(View v) {
        openPage(SingleTribeNoticeActivity.class);
    }

    void onMemberMgrClick(View v) {
        openPage(TribeMemberMgrActivity.class);
    }

    void onSetMgrClick(View v) {
        openPage(SetTribeMgrActivity.class);
    }

    void onSettingClick(View v) {
        openPage(TribeSettingActivity.class);
    }

    void onModifyClick(View v) {
        openPage(TribeModifyActivity.class);
    }

    void onDeleteClick(View v) {
        showDeleteDialog();
    }

    void onBackClick(View v) {
        finish();
    }

    /**
     * Clicks do nothing while tribe is null, so no child page opens for a tribe that was not
     * found.
     */
    private void openPage(Class<?> cls) {
        if (tribe != null) {
            startActivity(new Intent(this, cls).putExtra("tribeId", tribeId));
        }
    }

    private void showDeleteDialog() {
        // Only a confirm listener is set, so leaving the dialog any other way does nothing.
        new DialogBuilder(this).setTitle(getString(R.string.tip_title))
                .setType(0)
                .setMessage(getString(R.string.delete_tribe_tip))
                .setOnConfirmListener((dialog, which) -> onDisbandClick()).show();
    }

    void onDisbandClick() {
        confirmDisband();
    }

    private void confirmDisband() {
        disbandTribe();
    }

    /**
     * Steps run in order: toast, delete the record, bring MainActivity forward with
     * FLAG_ACTIVITY_SINGLE_TOP, then finish, which takes this page off the back stack.
     */
    private void disbandTribe() {
        ToastUtils.show("解散部落成功");
        tribeRepository.deleteTribe(tribeId);
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // tribeRepository comes from TribeDatabase.getInstance and is closed here when the page is
        // destroyed.
        if (tribeRepository != null) {
            tribeRepository.close();
        }
    }
}
