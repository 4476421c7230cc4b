/*
 * Explains friend servers and offers routes into the VIP pages. One button opens the price
 * packages, a link opens the VIP home, another button shows the same tip dialog used on the create
 * page, and cancel closes the page.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.FriendServerTipDialog;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipPricePackageActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.probe.StatReporter;

public class CreateFriendSvrTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_friend_svr_tip);
		initTitle();
        bindClickListeners();
	}

	private void initTitle() {
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.friend_server_text);
	}

    private void bindClickListeners() {
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        findViewById(R.id.open_vip_btn).setOnClickListener(this::onVipPriceClick);
        findViewById(R.id.open_vip_more_tv).setOnClickListener(this::onOpenVipClick);
        findViewById(R.id.sever_des_btn).setOnClickListener(this::onDescriptionClick);
    }

    void onCancelClick(View view) {
        finish();
    }

    void onVipPriceClick(View v) {
        // Both VIP routes report the same event name and key and differ only in the value, so
        // stats can tell which entry was used.
        StatReporter.event("vip_page_goto").put("friend_server","vip_price").send();
        startActivity(new Intent(this, VipPricePackageActivity.class));
    }

    void onOpenVipClick(View v) {
        StatReporter.event("vip_page_goto").put("friend_server","vip_home").send();
        // The com_from extra passes a fixed source label to the VIP home page.
        startActivity(new Intent(this, VipHomeActivity.class).putExtra("com_from","好友服"));
    }

    void onDescriptionClick(View v){
        new FriendServerTipDialog(this).show();
    }
}
