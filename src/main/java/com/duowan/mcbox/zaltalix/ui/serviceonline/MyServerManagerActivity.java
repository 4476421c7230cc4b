/*
 * Manages the logged-in user's own servers. It fetches the user's server info by uid, and while
 * the request runs it shows a progress bar. On success the reply's auth state picks one of three
 * screens: the auth-name header with either a commit prompt or a detail card for the first server
 * (state 1), a forbid notice (state 2), or, for any other state, a ServerManagerFragment that
 * receives the whole reply. Failures show an error layer, and its resume button runs the same load
 * again. The stored reply, serverInfo, is shared by the click handler and the fragment setup.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.ServerManageApi;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailFragment;
import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyServerManagerActivity extends BaseActivity {
    private ProgressBar progressBar = null;
    private Button backButton = null;
    /**
     * Set only by a reply with code 200; it stays null until the first successful load.
     */
    private UserServerInfoRes serverInfo = null;
    private FragmentManager fragmentManager = null;

    private LinearLayout commitServerLayer = null;
    private Button commitServerButton = null;
    private TextView applyServiceText = null;

    private LinearLayout netErrorLayer = null;

    private TextView authNameText = null;
    private RelativeLayout authNameLayer = null;

    private TextView noticeText = null;
    private TextView forbidText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_manager);
        bindViews();
        fragmentManager = getSupportFragmentManager();
        loadUserServerInfo();
    }

    private void bindViews() {
        forbidText = (TextView) findViewById(R.id.forbid_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backButton = (Button) findViewById(R.id.back_btn);
        netErrorLayer = (LinearLayout) findViewById(R.id.net_error_layer);

        applyServiceText = (TextView) findViewById(R.id.apply_service_rbtn);
        commitServerButton = (Button) findViewById(R.id.commit_server_btn);

        commitServerLayer = (LinearLayout) findViewById(R.id.commit_server_layer);
        authNameText = (TextView) findViewById(R.id.auth_name_textview);
        noticeText = (TextView) findViewById(R.id.notice_btn);
        authNameLayer = (RelativeLayout) findViewById(R.id.auth_name_layer);
        Button resumeButton = (Button) findViewById(R.id.resume_btn);

        noticeText.setOnClickListener(new ButtonClickListener());
        resumeButton.setOnClickListener(new ButtonClickListener());
        applyServiceText.setOnClickListener(new ButtonClickListener());
        commitServerButton.setOnClickListener(new ButtonClickListener());
        backButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * One class handles all five buttons and tells them apart by view id.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn: //返回
                    finish();
                    break;
                case R.id.apply_service_rbtn:
                    // Applying is blocked once the user's server count reaches the apply limit in
                    // the reply. For example, with a limit of 2, a user with 2 servers sees the
                    // toast, and a user with 1 server opens ApplyServerActivity.
                    if (serverInfo.getData().getServers().size()>=serverInfo.getData().getApplylimit()){
                        ToastUtils.showMessageRes(R.string.not_apply_server_tip);
                    }else {
                        startActivity(new Intent(MyServerManagerActivity.this,ApplyServerActivity.class));
                    }
                    break;
                case R.id.commit_server_btn: //提交服务器
                    startActivity(new Intent(MyServerManagerActivity.this, ApplyServerActivity.class));
                    break;
                case R.id.resume_btn: //网络错误后的点击重连
                    // Reloads exactly as the first load does, hiding the error layer and showing
                    // progress again.
                    loadUserServerInfo();
                    break;
                case R.id.notice_btn: //显示公告

                    startActivity(new Intent(MyServerManagerActivity.this,WebViewActivity.class)
                            .putExtra("title",getString(R.string.official_notice_text))
                            .putExtra("rawUrl","http://portal.example/api/course/list.do?tagId=10"));
                    break;
            }
        }
    }

    private void showServerManagerFragment() {
        ServerManagerFragment serverManagerFragment = new ServerManagerFragment();
        Bundle bundle = new Bundle();
        // The whole reply goes to the fragment as a Serializable argument under the key
        // serverInfo.
        bundle.putSerializable("serverInfo", serverInfo);
        serverManagerFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_main_container, serverManagerFragment);
        transaction.commit();
    }

    private void showServerDetailFragment() {
        applyServiceText.setVisibility(View.VISIBLE);
        ServerDetailFragment serverFragment = new ServerDetailFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_main_container, serverFragment);
        transaction.commit();
        // The card shows the owner's first server once its views exist.
        fragmentManager.executePendingTransactions();
        serverFragment.setServerInfo(toDetailInfo(serverInfo.getServers().get(0)));
    }

    /**
     * Copies the entry's fields into a ServerDetailInfo. Snapshots are split on commas as-is, so
     * an empty string becomes a list holding one empty string, and Arrays.asList returns a
     * fixed-size list.
     */
    private static ServerDetailInfo toDetailInfo(UserServerInfoRes.ServerEntity server) {
        ServerDetailInfo info = new ServerDetailInfo();
        info.id = server.getServerId();
        info.name = server.getName();
        info.description = server.getDescription();
        info.host = server.getHost();
        info.port = server.getPort();
        info.maxPlayerCnt = server.getMaxPlayerCnt();
        info.gameVer = server.getGameVer();
        info.qq = server.getQq();
        info.snapshots = Arrays.asList(server.getSnapshots().split(","));
        info.tagIds = new ArrayList<>();
        // Empty pieces are skipped, so "3,,12" gives [3, 12] and "" gives an empty list. Any other
        // piece must be a plain decimal, or Integer.valueOf throws NumberFormatException.
        for (String tagId : server.getTagIds().split(",")) {
            if (tagId.isEmpty()) {
                continue;
            }
            info.tagIds.add(Integer.valueOf(tagId));
        }
        return info;
    }

    private void loadUserServerInfo() {
        netErrorLayer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The request is keyed by the current account uid, and the result is handled on the main
        // thread because both handlers change views.
        addSubscription(ServerManageApi.getUserServerInfo(AccountManager.getInstance().getUid()).observeOn(AndroidSchedulers.mainThread()).subscribe(res->onServerInfoLoaded(res),this::onLoadError));
    }
    void onLoadError(Throwable e){
        showError(getString(R.string.get_data_fail));
    }
    /**
     * Progress is hidden and the error layer with the resume button is shown, and then the message
     * is toasted.
     */
    private void showError(String errMsg) {
        progressBar.setVisibility(View.GONE);
        netErrorLayer.setVisibility(View.VISIBLE);
        ToastUtils.showMessage(errMsg);
    }

    /**
     * State 1 shows the header with the nickname filled into the auth_name_title format and then
     * chooses between the commit prompt and the detail card. State 2 shows only the forbid text.
     * Any other value hides the header and adds the manager fragment.
     */
    private void handleAuthState(int state) {
        if (state == 1) {
            authNameLayer.setVisibility(View.VISIBLE);
            authNameText.setText(String.format(getString(R.string.auth_name_title), AccountManager.getInstance().getNickname()));
            showCommitLayer();
        } else if (state == 2) {
            forbidText.setVisibility(View.VISIBLE);
        } else {
            authNameLayer.setVisibility(View.GONE);
            showServerManagerFragment();
        }
    }
    private void showCommitLayer(){
        // The commit prompt appears when there is no reply, no server list, or an empty one.
        // Otherwise the first server is shown as a detail card.
        if (serverInfo==null || serverInfo.getData().getServers()==null || serverInfo.getData().getServers().size()==0) {
            commitServerLayer.setVisibility(View.VISIBLE);
        } else {
            showServerDetailFragment();
        }
    }
    private void onServerInfoLoaded(UserServerInfoRes res){
        // Only code 200 counts as success; any other code shows the server's own message through
        // the same error path as a network failure.
        if (res.getCode() == 200) {
            progressBar.setVisibility(View.GONE);
            netErrorLayer.setVisibility(View.GONE);
            serverInfo = res;
            handleAuthState(res.getData().getAuth());
        } else {
            showError(res.getMessage());
        }
    }
}
