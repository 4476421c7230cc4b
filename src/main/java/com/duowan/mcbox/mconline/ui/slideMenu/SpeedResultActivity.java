/*
 * Shows the network test results: figures from the intent extras, plus quality, game version, app
 * version and system details from NetworkUtil. The latency to ConnectManager's host is measured in
 * the background and shown when it arrives. The speed level selects one of four icons and a
 * matching description. Back closes the screen; the retest button reopens SpeedActivity and
 * finishes this one.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.NetworkUtil;

// 网络测试结果界面
public class SpeedResultActivity extends BaseActivity {

    // 网络速度
    private TextView speedText = null;

    // 失败次数
    private TextView failCountText = null;

    // 连接次数
    private TextView connectCountText = null;

    // 网络延迟
    private TextView delayText = null;

    private TextView gameVersionText = null;

    private TextView appVersionText = null;

    // ip
    private TextView ipText = null;

    // 网络来源
    private TextView fromText = null;

    // 系统信息
    private TextView systemInfoText = null;

    private Button backButton = null;

    private ImageView stateIcon = null;

    private Button resumeButton = null;

    private TextView stateText = null;

    /**
     * Indexed by NetworkUtil.getSpeedLevel: 0 gets the bad description and 3 the very-good one, as
     * in the switch in refreshInviteDialog.
     */
    private int[] qualityIconIds = { R.drawable.zaogao, R.drawable.yiban, R.drawable.lianghao, R.drawable.youxiu };

    /**
     * A ping result of 35 is shown as "35ms".
     */
    private void showDelay(Integer delay) {
        delayText.setText(delay + "ms");
    }

    // 刷新显示信息
    private void refreshInviteDialog() {

        Intent data = getIntent();

        // These defaults are the same as SpeedActivity's initial field values, so a missing extra
        // reads the same as a test that never reported.
        int failCount = data.getIntExtra("failCount", 100);
        int sCount = data.getIntExtra("sumCount", 1);
        int netSpeed = data.getIntExtra("netSpeed", -1);
        String ip = data.getStringExtra("ip");
        String region = data.getStringExtra("region");
        String provider = data.getStringExtra("provider");

        String connectCount = (String) NetworkUtil.getNetworkInfo().get("quality");
        String mcVersion = (String) NetworkUtil.getNetworkInfo().get("mc");
        String appVersion = (String) NetworkUtil.getNetworkInfo().get("app");
        String systemInfo = (String) NetworkUtil.getNetworkInfo().get("system");

        // defer delays pingHost until subscription, so it runs on the io scheduler.
        // Observable.just alone would evaluate its argument on the main thread while the chain is
        // built.
        addSubscription(rx.Observable.defer(SpeedResultActivity::createSpeedObservable).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::showDelay));

        // An empty region or provider becomes the unknown tip before both are joined with a space
        // into the source text.
        if (region.equals("")) {
            region = getString(R.string.unkow_tip);
        }

        if (provider.equals("")) {
            provider = getString(R.string.unkow_tip);
        }

        // Unlike region and provider, the game version is also checked for null.
        if (mcVersion == null || mcVersion.equals("")) {
            mcVersion = getString(R.string.unkow_tip);
        }

        String from = region + " " + provider;

        // -1 shows the unknown tip; a speed of 512 shows "512kb/s".
        speedText.setText(netSpeed == -1 ? getString(R.string.unkow_tip) : netSpeed + "kb/s");

        // For 2 failures out of 10 attempts: 2 / 10 * 100 = 20, shown as "20.0% (2/10)".
        failCountText.setText(String.format("%.1f%% (%d/%d)", (float) failCount / sCount * 100, failCount, sCount));

        connectCountText.setText(connectCount);
        // A placeholder. The ping result is delivered through the main-thread scheduler after this
        // method returns, so showDelay overwrites this text.
        delayText.setText(getString(R.string.unkow_tip));
        gameVersionText.setText(mcVersion);
        appVersionText.setText(appVersion);

        ipText.setText(ip.equals("") ? getString(R.string.unkow_tip) : ip);

        fromText.setText(from);

        systemInfoText.setText(systemInfo);

        // A source text longer than 10 characters is shrunk to size 7, in scaled pixels.
        if (from.length() > 10) {
            fromText.setTextSize(7);
        }

        // The level must be 0 to 3, because it indexes the four-element qualityIconIds array.
        int stateIconId = NetworkUtil.getSpeedLevel(netSpeed);

        stateIcon.setBackgroundResource(qualityIconIds[stateIconId]);

        String stateTextString = "";

        switch (stateIconId) {
            case 0:
                stateTextString = getString(R.string.bad_desc_tip);
                break;

            case 1:
                stateTextString = getString(R.string.normal_desc_tip);
                break;

            case 2:
                stateTextString = getString(R.string.good_desc_tip);
                break;

            case 3:
                stateTextString = getString(R.string.vgood_desc_tip);
                break;

            // Any other level leaves the description empty.
            default:
                break;
        }

        stateText.setText(stateTextString);

    }

    private void bindViews() {
        speedText = (TextView) findViewById(R.id.speed_text);
        failCountText = (TextView) findViewById(R.id.fail_count_text);
        connectCountText = (TextView) findViewById(R.id.connect_count_text);
        delayText = (TextView) findViewById(R.id.delay_text);
        gameVersionText = (TextView) findViewById(R.id.game_version_text);
        appVersionText = (TextView) findViewById(R.id.app_version_text);
        ipText = (TextView) findViewById(R.id.ip_text);
        fromText = (TextView) findViewById(R.id.from_text);
        systemInfoText = (TextView) findViewById(R.id.system_info_text);

        stateIcon = (ImageView) findViewById(R.id.state_icon);

        stateText = (TextView) findViewById(R.id.state_text);

        backButton = (Button) findViewById(R.id.back_btn);
        resumeButton = (Button) findViewById(R.id.resume_net_speed_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The retest opens a fresh SpeedActivity and closes this screen, so the two
                // screens do not pile up on the back stack.
                startActivity(new Intent(SpeedResultActivity.this, SpeedActivity.class));
                finish();
            }
        });

    }

    static rx.Observable<Integer> createSpeedObservable() {
        return rx.Observable.just(ConnectManager.pingHost(ConnectManager.getInstance().host));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_speed_relust_layer);
        bindViews();
        refreshInviteDialog();

    }

}
