/*
 * Shows a full-screen waiting message during payment and stays open until a PayFinishEvent arrives
 * on the event bus. The back key is blocked, so the event is the path that closes it here. The
 * activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.common.PayFinishEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayLoadingActivity extends BaseActivity {
    private String message;
    private TextView messageView;

    /**
     * Convenience launcher that passes the text to show as the "msg" extra.
     */
    public static void start(Context context, String message) {
        Intent intent = new Intent(context, PayLoadingActivity.class);
        intent.putExtra("msg", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_loading);

        message = getIntent().getStringExtra("msg");
        messageView = (TextView) findViewById(R.id.tv_msg);
        messageView.setText(message);

        EventBusHelper.register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // 不显示切换动画
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFinishEvent event) {
        finish();
    }
}
