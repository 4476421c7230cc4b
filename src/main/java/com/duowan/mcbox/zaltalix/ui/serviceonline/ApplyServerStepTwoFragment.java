/*
 * Second step of the server application: it checks that the four text fields are filled, and only
 * then writes them into the shared application form and moves on to step three (index 2). The back
 * button returns to step one (index 0) without saving anything.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.model.ApplyServerInfoManager;

/**
 * Applying for a server, step 2: what the server is about, who runs it and how to reach them.
 */
public class ApplyServerStepTwoFragment extends BaseFragment {
    private EditText descEdit;
    private EditText authorEdit;
    private EditText contractEdit;
    private EditText qqGroupEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_server_step_two, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        descEdit = (EditText) root.findViewById(R.id.desc_edit);
        authorEdit = (EditText) root.findViewById(R.id.auth_name_edit);
        contractEdit = (EditText) root.findViewById(R.id.contract_edit);
        qqGroupEdit = (EditText) root.findViewById(R.id.qq_group_edit);
        root.findViewById(R.id.prev_step_btn).setOnClickListener(v -> ((ApplyServerActivity) getActivity()).showFragment(0));
        root.findViewById(R.id.next_step_btn).setOnClickListener(v -> next());
    }

    private void next() {
        // Fields are checked from top to bottom and only the first empty one is reported. length()
        // counts characters as typed, so a field holding only spaces passes.
        if (descEdit.length() == 0) {
            ToastUtils.showShort(R.string.server_desc_tip);
        } else if (authorEdit.length() == 0) {
            ToastUtils.showShort(R.string.input_author_tip);
        } else if (contractEdit.length() == 0) {
            ToastUtils.showShort(R.string.input_contract_tip);
        } else if (qqGroupEdit.length() == 0) {
            ToastUtils.showShort(R.string.input_qq_group_tip);
        } else {
            // Nothing reaches the form until every field has passed, so a refused tap leaves any
            // earlier values in the form as they were.
            ApplyServerInfoManager form = ApplyServerInfoManager.getInstance();
            form.description = descEdit.getText().toString();
            form.author = authorEdit.getText().toString();
            form.contract = contractEdit.getText().toString();
            form.qq = qqGroupEdit.getText().toString();
            ((ApplyServerActivity) getActivity()).showFragment(2);
        }
    }
}
