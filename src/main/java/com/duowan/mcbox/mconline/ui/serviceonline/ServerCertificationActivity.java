/*
 * Runs the certification entry screen: on creation it binds the views, wires four buttons, then
 * asks the server for the current user's server info using the account token. The reply is handled
 * on the main thread. A code of 200 stores the response and maps its auth value to one of the
 * status panels. Any other code, or a thrown error, hides the progress bar and shows a toast. An
 * auth value of 1 goes on to the server-list step. That step opens the manager screen when servers
 * exist and otherwise shows the submit-server panel. Each button opens its next screen and
 * finishes this one.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.RetrofitApi;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mcbox.zaltalix.ui.serviceonline.ApplyMasterAuthActivity;
import com.duowan.mcbox.zaltalix.ui.serviceonline.ApplyServerActivity;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyServerManagerActivity;

import java.io.Serializable;

/*
* 主播申请认证首页（申请主播）
 */
public class ServerCertificationActivity extends BaseActivity {

    /**
     * Hidden by both the success path and the error path once the request finishes.
     */
    private ProgressBar progressBar = null;
    /**
     * The status panels are only ever set VISIBLE in this class, so their starting visibility
     * comes from the layout, and a single load reveals at most one of them.
     */
    private RelativeLayout inAuditLayer = null;//等待审核中
    private LinearLayout commitAuthLayer = null;//未认证
    private LinearLayout commitServerLayer = null;//认证通过但是没有服务器
    private LinearLayout noPassLayer = null;//未通过

    private Button commitAuthBtn = null;
    private Button recommitAuthBtn = null;//重新认证
    private Button commitServerBtn = null;
    private Button backBtn = null;

    /**
     * Set only on a 200 reply, before showAuthState runs, so navigateToServerList can read the
     * server list from it.
     */
    private UserServerInfoRes userServerInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_certification);
        initViews();
        // Views must be bound first, because both request callbacks touch the progress bar and the
        // panels.
        requestServerInfo();
    }

    private void requestServerInfo(){
        String token = AccountManager.getInstance().getToken();
        // The result is moved to the main thread because both callbacks change views; the
        // subscription is registered through BaseActivity's addSubscription.
        addSubscription(RetrofitApi.getUserServerInfo(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserServerInfo, this::onRequestError));
    }

    private void initViews(){
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        inAuditLayer = (RelativeLayout)findViewById(R.id.in_audit_layer);
        noPassLayer = (LinearLayout)findViewById(R.id.no_pass_layer);
        commitServerLayer = (LinearLayout)findViewById(R.id.commit_server_layer);
        commitAuthLayer = (LinearLayout)findViewById(R.id.commit_auth_layer);

        commitAuthBtn = (Button)findViewById(R.id.commit_auth_btn);
        recommitAuthBtn = (Button)findViewById(R.id.recommit_auth_btn);
        commitServerBtn = (Button)findViewById(R.id.commit_server_btn);
        backBtn = (Button)findViewById(R.id.back_btn);

        // Each button gets its own listener instance, but all of them share the same id-based
        // dispatch.
        backBtn.setOnClickListener(new ButtonClickListener());
        commitServerBtn.setOnClickListener(new ButtonClickListener());
        recommitAuthBtn.setOnClickListener(new ButtonClickListener());
        commitAuthBtn.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Maps auth codes: -1 shows the not-passed panel, -2 the not-certified panel, 0 the in-review
     * panel, and 1 continues to navigateToServerList. Any other value leaves the panels as the
     * layout set them, so only the spinner disappears.
     */
    private void showAuthState(int auth){
        switch (auth) {
            case -1:
                noPassLayer.setVisibility(View.VISIBLE);
                break;
            case -2:
                commitAuthLayer.setVisibility(View.VISIBLE);
                break;
            case 0:
                inAuditLayer.setVisibility(View.VISIBLE);
                break;
            case 1:
                //已认证
                navigateToServerList();
                break;
        }
    }

    private void onUserServerInfo(UserServerInfoRes userServerInfoRes){
        progressBar.setVisibility(View.GONE);
        // A non-200 code is handled like a network failure, and userServerInfo stays null.
        if(userServerInfoRes.getCode()==200){
            userServerInfo = userServerInfoRes;
            showAuthState(userServerInfoRes.getAuth());
        }else{
            showLoadError();
        }
    }

    /**
     * Reports the throwable to StatsReporter, then shows the same toast as a bad response code.
     */
    private void onRequestError(Throwable error){
        StatsReporter.reportError(error);
        showLoadError();
    }

    /**
     * The spinner is hidden again here because onRequestError reaches this method without passing
     * through onUserServerInfo.
     */
    private void showLoadError(){
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,"获取数据失败，请检查网络",Toast.LENGTH_SHORT).show();
    }

    private void navigateToServerList(){
        // Opens the manager only when the list is non-null and non-empty. For example, auth 1 with
        // zero servers shows the submit-server panel instead.
        if(userServerInfo!=null&&userServerInfo.getServers()!=null&&userServerInfo.getServers().size()!=0){
            Intent intent = new Intent(this,MyServerManagerActivity.class);
            Bundle bundle=new Bundle();
            // Stored under the key "serverList". The cast throws at runtime if the list object is
            // not Serializable.
            bundle.putSerializable("serverList", (Serializable) userServerInfo.getServers());
            intent.putExtras(bundle);
            // CLEAR_TOP clears the activities above an existing manager screen instead of stacking
            // a second copy. finish then removes this screen from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            commitServerLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on view id. The commit button and the recommit button both open the same auth
     * application screen. Every branch finishes this activity, so backing out of the next screen
     * does not return here.
     */
    private class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.commit_auth_btn:
                    startActivity(new Intent(ServerCertificationActivity.this, ApplyMasterAuthActivity.class));
                    finish();
                    break;
                case R.id.commit_server_btn:
                    startActivity(new Intent(ServerCertificationActivity.this, ApplyServerActivity.class));
                    finish();
                    break;
                case R.id.recommit_auth_btn:
                    startActivity(new Intent(ServerCertificationActivity.this, ApplyMasterAuthActivity.class));
                    finish();
                    break;
            }
        }
    }

}
