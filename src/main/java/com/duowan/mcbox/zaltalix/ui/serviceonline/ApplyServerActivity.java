/*
 * Hosts a three-step server application, one fragment per step, inside a single container.
 * showFragment hides every step it holds and then shows the requested one, creating and adding it
 * on first use, so only one step is visible at a time. onAttachFragment keeps the step fields
 * pointing at fragments the system restores after recreation. Leaving through the back key or the
 * back button goes through a confirm dialog, and the shared ApplyServerInfoManager data is
 * released only when the activity is really finishing.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.listener.OnDialogConfirmListener;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.model.ApplyServerInfoManager;

/**
 * 申请认证服务器
 */

public class ApplyServerActivity extends BaseActivity {
    // 返回按钮
    private Button backButton = null;

    /**
     * Step references start null; a null field tells showFragment that the step has not been added
     * yet.
     */
    private FragmentManager fragmentManager = null;

    private ApplyServerStepOneFragment firstFragment = null;

    private ApplyServerStepTwoFragment secondFragment = null;

    private ApplyServerStepThreeFragment thirdFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_apply);
        bindViews();
        fragmentManager = getSupportFragmentManager();
        // A recreated screen gets its steps back, as they were shown, through onAttachFragment.
        if (savedInstanceState == null) {
            showFragment(0);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ApplyServerStepOneFragment) {
            firstFragment = (ApplyServerStepOneFragment) fragment;
        } else if (fragment instanceof ApplyServerStepTwoFragment) {
            secondFragment = (ApplyServerStepTwoFragment) fragment;
        } else if (fragment instanceof ApplyServerStepThreeFragment) {
            thirdFragment = (ApplyServerStepThreeFragment) fragment;
        }
    }

    private void bindViews() {
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * All steps are hidden in the same transaction as the next show, so switching happens as one
     * change.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (firstFragment != null)
            ft.hide(firstFragment);

        if (secondFragment != null)
            ft.hide(secondFragment);

        if (thirdFragment != null)
            ft.hide(thirdFragment);

    }

    /**
     * Indexes 0 to 2 pick a step: the first showFragment(1) hides step one and adds a new step
     * two, and a later showFragment(0) hides step two and shows the existing step one. Any other
     * index just hides all steps.
     */
    public void showFragment(int fragmentIndex) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (fragmentIndex) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = new ApplyServerStepOneFragment();
                    ft.add(R.id.fl_main_container, firstFragment);
                } else {
                    ft.show(firstFragment);
                }
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new ApplyServerStepTwoFragment();
                    ft.add(R.id.fl_main_container, secondFragment);
                } else {
                    ft.show(secondFragment);
                }
                break;
            case 2:
                if (thirdFragment == null) {
                    thirdFragment = new ApplyServerStepThreeFragment();
                    ft.add(R.id.fl_main_container, thirdFragment);
                } else {
                    ft.show(thirdFragment);
                }
                break;
            default:
                break;

        }
        // commit schedules the transaction to run later, not at once.
        ft.commit();
    }

    private void showQuitDialog() {
        // Confirming finishes the activity; cancelling leaves the current step as it is.
        new DialogBuilder(this).setMode(0).setTitle(getString(R.string.tip_text)).setMessage(getString(R.string.quit_current_edit_tip)).setOnConfirmListener(new OnDialogConfirmListener() {

            @Override
            public void onConfirm() {
                finish();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always asks first; super is not called for it, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按钮点击事件
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    showQuitDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared application data so a later application starts empty; a screen
        // recreated mid-application (a rotation) keeps it.
        if (isFinishing()) {
            ApplyServerInfoManager.getInstance().release();
        }
    }

}
