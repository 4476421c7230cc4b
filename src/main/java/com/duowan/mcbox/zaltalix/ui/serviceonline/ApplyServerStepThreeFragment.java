/*
 * Last step of the server application: it copies the session token and the two check boxes into
 * the shared application form that the earlier steps filled, sends the form, and on success
 * returns to the server management screen. The submit button stays disabled while the request
 * runs. onFailed enables it again, whether the server refused the form or the request itself
 * failed. On success the activity ends instead.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.ServerManageApi;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.model.ApplyServerInfoManager;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Applying for a server, step 3: whether players see its address and may join it in one tap;
 * then the application is sent for review, and the owner returns to the server management.
 */
public class ApplyServerStepThreeFragment extends BaseFragment {
    private CheckBox showIpPortCheck;
    private CheckBox oneKeyJoinCheck;
    private View submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_server_step_three, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        showIpPortCheck = (CheckBox) root.findViewById(R.id.show_ip_port_cb);
        oneKeyJoinCheck = (CheckBox) root.findViewById(R.id.one_key_join_cb);
        submitButton = root.findViewById(R.id.confirm_btn);
        // Index 1 is the previous step. The shared form keeps what was already written into it.
        root.findViewById(R.id.prev_step_btn).setOnClickListener(v -> ((ApplyServerActivity) getActivity()).showFragment(1));
        submitButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        ApplyServerInfoManager form = ApplyServerInfoManager.getInstance();
        form.token = AccountManager.getInstance().getToken();
        // A checked box is sent as 1 and an unchecked one as 0, so a form with both boxes ticked
        // carries 1 and 1.
        form.showIpPort = showIpPortCheck.isChecked() ? 1 : 0;
        form.oneKeyJoin = oneKeyJoinCheck.isChecked() ? 1 : 0;
        // Disabled before sending so that a second tap cannot send the form twice; only onFailed
        // turns it back on.
        submitButton.setEnabled(false);
        addSubscription(ServerManageApi.applyServer(form).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSubmitted, e -> onFailed(getString(R.string.commit_data_fail))));
    }

    void onSubmitted(BaseRes res) {
        // A reply that arrives with any code but 200 counts as a refusal and shows the server's
        // own message.
        if (res.getCode() != 200) {
            onFailed(res.getMsg());
            return;
        }
        ToastUtils.show(R.string.commit_data_success);
        // CLEAR_TOP drops the application screens above an existing management screen, and
        // finish() closes this one in any case.
        startActivity(new Intent(getActivity(), MyServerManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    void onFailed(String message) {
        submitButton.setEnabled(true);
        ToastUtils.show(message);
    }
}
