/*
 * Draws the state and the button from the account's cached user straight away. When logged in, it
 * then asks for fresh user details and draws again on the answer. A UserInfoUpdateEvent on the
 * event bus also redraws the screen; the registration is made in onCreate.
 */
package com.duowan.mcbox.mconline.ui.user.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The account's VIP state (never a member, a member, membership run out), as the server last
 * answered it, and the way to the VIP packages to open or renew it. Extras: "com_from", the screen
 * it was opened from (counted), and "buy_vip_from", handed on to the package screen.
 */
public class VipHomeActivity extends BaseActivity {
    private TextView stateView;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_home);
        String from = getIntent().getStringExtra("com_from");
        if (from != null) {
            StatReporter.onEvent("vip_home_open", from);
        }
        ((TextView) findViewById(R.id.title)).setText(R.string.vip_home_title);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        stateView = (TextView) findViewById(R.id.tv_vip_state);
        openButton = (Button) findViewById(R.id.bt_open_vip);
        openButton.setOnClickListener(this::onOpenClick);
        EventBusHelper.register(this);
        showState();
        if (AccountManager.getInstance().isLoggedIn()) {
            // Only tried when logged in; an error is just logged, and the cached state stays on
            // screen.
            addSubscription(AccountManager.getInstance().refreshUserDetail()
                    .subscribe(rsp -> showState(), Throwable::printStackTrace));
        }
    }

    private void showState() {
        UserSimple user = AccountManager.getInstance().getUser();
        // No user counts as vipType 0. The value 1 shows active, 2 shows expired, and anything
        // else shows none. The button says open only for 0 and renew otherwise, so 2 shows expired
        // with renew.
        int vipType = user == null ? 0 : user.getVipType();
        stateView.setText(vipType == 1 ? R.string.vip_state_active
                : vipType == 2 ? R.string.vip_state_expired : R.string.vip_state_none);
        openButton.setText(vipType == 0 ? R.string.vip_open : R.string.vip_renew);
    }

    void onOpenClick(View v) {
        // A logged-out user is sent to login, so the package screen is only opened for a logged-in
        // account.
        if (!AccountManager.getInstance().isLoggedIn()) {
            IntentNavigator.toLogin(this);
            return;
        }
        Intent intent = new Intent(this, VipPricePackageActivity.class);
        // Passed on as it is, null included; the package screen uses it as the event it counts on
        // purchase.
        intent.putExtra("buy_vip_from", getIntent().getStringExtra("buy_vip_from"));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        showState();
    }
}
