/*
 * Shows the friend-server screen: the back button finishes the activity and the create button
 * opens either a tip screen or the creation form, depending on VIP state.
 */
package com.duowan.mcbox.mconline.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.friendserver.CreateFriendServerActivity;
import com.duowan.mcbox.mconline.ui.friendserver.CreateFriendSvrTipActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;

public class FriendServerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_server);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.create_cloud_server_btn).setOnClickListener(this::onCreateServerClick);
    }

    void onBackClick(View view) {
        finish();
    }
    void onCreateServerClick(View view) {
        // An expired VIP in AccountManager sends the user to CreateFriendSvrTipActivity instead of
        // the creation form. Otherwise the user goes straight to CreateFriendServerActivity.
        if(AccountManager.getInstance().isVipExpired())
            startActivity(new Intent(this, CreateFriendSvrTipActivity.class));
        else
            startActivity(new Intent(this, CreateFriendServerActivity.class));
    }
}
