/*
 * Runs the network test: a scale-and-fade animation plays while PingTester runs, and the tester's
 * figures are stored in fields. Each progress report stores speed, fail count and total count,
 * then triggers an IP lookup. The lookup fills ip, region and provider when it succeeds.
 * openResultPage sends all six values to SpeedResultActivity and closes this screen.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.probe.PingTester;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.IpInfoClient;
import com.duowan.zaltalix.core.retrofit.model.IpInfo;

import rx.Subscriber;
import rx.Subscription;

import java.util.concurrent.TimeUnit;

//网络测试界面
public class SpeedActivity extends BaseActivity {

    private Button backButton = null;

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.back_btn:
                    finish();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Subscriber of the sampled speed stream. It is captured the first time onSpeed runs and
     * reused for every later speed value.
     */
    Subscriber<? super Integer> ipSubscription = null;

    private PingTester speedTester = new PingTester();

    private ImageView circleImage = null;

    // 注册点击事件
    private void registerPush() {
        backButton = (Button) findViewById(R.id.back_btn);


        circleImage = (ImageView) findViewById(R.id.net_speed_circle);


        backButton.setOnClickListener(new BackClickListener());

        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_fade_out);
        circleImage.startAnimation(alphaAnimation);
    }

    private Subscription speedSubscription = null;
    /**
     * The defaults go to the result page if no progress report ever arrives. They equal the
     * defaults SpeedResultActivity reads, so a netSpeed of -1 shows the unknown tip.
     */
    int netSpeed = -1;
    int failCount = 100;
    int sumCount = 1;
    String ip = "";
    String region = "";
    String provider = "";

    /**
     * Cancels any earlier run before starting a new one, so repeat calls never leave two testers
     * feeding the same fields.
     */
    private void refreshInviteDialog() {
        SubscriptionUtil.cancelSubscription(speedSubscription);
        speedSubscription = speedTester.startPingCount(5120, 10, new PingTester.PingListener() {
            @Override
            public void onSpeed(int speed) {

                if (ipSubscription == null) {
                    // Observable.create runs its OnSubscribe when subscribe is called, so
                    // ipSubscription is set before onNext below uses it. sample keeps at most one
                    // value per 500 ms, and ignoreResult discards it.
                    Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            ipSubscription = subscriber;
                        }
                    })
                            .sample(500, TimeUnit.MILLISECONDS)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::ignoreResult);

                    addSubscription(subscription);
                }
                ipSubscription.onNext(speed);
            }

            @Override
            public void onProgress(int speed, int failCount, int sCount) {
                // Qualified with SpeedActivity.this because the parameter of the same name hides
                // the field.
                SpeedActivity.this.failCount = failCount;
                sumCount = sCount;
                netSpeed = speed;

                // The final report starts an IP lookup, which, success or failure, opens the result
                // page and finishes this activity; leaving the screen first cancels it.
                addSubscription(IpInfoClient.fetchIpInfo().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::applyIpInfo, this::onIpError));
            }

            private void applyIpInfo(IpInfo ipInfo) {
                ip = ipInfo.ip;
                region = ipInfo.region;
                provider = ipInfo.provider;
                openResultPage();
            }

            private void onIpError(Throwable ignored) {
                openResultPage();
            }

            private void ignoreResult(Integer integer) {
            }
        });
    }

    /**
     * Sends the stored figures to the result page as extras, then finishes, so Back from the
     * result page does not return to this test screen.
     */
    final void openResultPage() {
        Intent intent = new Intent(SpeedActivity.this, SpeedResultActivity.class);
        intent.putExtra("netSpeed", netSpeed);
        intent.putExtra("failCount", failCount);
        intent.putExtra("sumCount", sumCount);
        intent.putExtra("ip", ip);
        intent.putExtra("region", region);
        intent.putExtra("provider", provider);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_layer);
        registerPush();
        refreshInviteDialog();

    }


    /**
     * Only the ping run is cancelled here. The IP lookup and the sampled stream go through
     * addSubscription.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SubscriptionUtil.cancelSubscription(speedSubscription);
    }
}
