/*
 * Shows the detail page of an advertised game and handles its download or launch. onCreate reads
 * bannerId, autoDownload and isExistApp from the intent, finds the views, registers a local
 * receiver for download progress and requests the detail by bannerId. When the detail arrives it
 * fills the text fields, the banner and the button. If the app is installed the button launches
 * it. Otherwise a download starts automatically when autoDownload is set, or when the button is
 * clicked, each time guarded by ApkDownloadHelper.isDownloading. Progress broadcasts for the same
 * download URL swap the button for a progress bar until the download completes.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.rsp.AdGameDetailRsq;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.retrofit.AdGameApi;
import com.duowan.mconline.core.retrofit.download.ApkDownloadHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.squareup.picasso.Picasso;
import org.apache.commons.lang3.StringUtils;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AdGameDetailActivity extends BaseActivity {
    private Button downloadButton = null;
    private ImageView backButton = null;
    private ProgressBar progressBar = null;
    private LocalBroadcastManager localBroadcastManager = null;
    private BroadcastReceiver downloadReceiver = null;

    private ConvenientBanner bannerView = null;
    /**
     * Holds the detail's banner URLs; setupBanner appends to this list rather than replacing it.
     */
    private List<String> bannerPics = new ArrayList<>();

    private int bannerId = 0;
    private boolean autoDownload = false;
    private Subscription subscription = null;
    /**
     * Null until the detail request succeeds; the receiver and the button handler both read it.
     */
    private AdGameDetailRsq.DataBean gameData = null;

    private TextView gameNameText = null;
    private TextView gameStyleText = null;
    private TextView gameCountText = null;
    private TextView gameRuleText = null;
    private TextView gameIntroText = null;
    private TextView gameFeeText = null;
    private TextView gameModeText = null;
    private RelativeLayout boomLayer = null;
    private TextView progressText = null;
    /**
     * Taken only from the intent, so it reflects whether the app was installed when the page was
     * opened.
     */
    private boolean isExistApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_game_detail);
        bannerId = getIntent().getIntExtra("bannerId", 0);
        autoDownload = getIntent().getBooleanExtra("autoDownload", false);
        isExistApp = getIntent().getBooleanExtra("isExistApp", false);
        findViews();
        registerReceiver();
        loadDetail();
    }

    private void loadDetail() {
        // The dialog is hidden again in both callbacks, on success and on failure.
        getLoadingDialog().show();
        subscription = AdGameApi.getGameDetail(bannerId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showDetail, this::onLoadError);
    }

    void onLoadError(Throwable throwable) {
        getLoadingDialog().hide();
        ToastUtils.show("获取数据失败");
    }

    private void showDetail(AdGameDetailRsq response) {
        getLoadingDialog().hide();
        gameData = response.getData();
        // A response without data is handled like a failed request: a toast only, and the bottom
        // layer stays hidden.
        if (gameData == null) {
            ToastUtils.show("获取数据失败");
        } else {
            setupBanner();
            boomLayer.setVisibility(View.VISIBLE);
            gameNameText.setText(gameData.getGameName());
            gameStyleText.setText(gameData.getGameStyle());
            gameCountText.setText(gameData.getGamePalyers() + "");
            gameRuleText.setText(gameData.getGameRule());
            gameIntroText.setText(gameData.getGameIntroduce());
            gameFeeText.setText(gameData.getGameFee());
            gameModeText.setText(gameData.getGameMode());
            // %d formats the download size as an integer, so 25 gives 抢先畅玩(25M); when the app is
            // installed this label is replaced right after.
            downloadButton.setText(String.format("抢先畅玩(%dM)", gameData.getDownloadSize()));
            if (isExistApp) {
                downloadButton.setText("开始游戏");
            } else if (autoDownload) {
                // Checking isDownloading first keeps a second download of the same URL from
                // starting, for example when the page is reopened while one is still running.
                if (!ApkDownloadHelper.isDownloading(gameData.getDownloadUrl())) {
                    ApkDownloadHelper.startDownload(gameData.getDownloadUrl());
                }
            }

        }
    }

    private void setupBanner() {
        for (int i = 0; i < gameData.getBannerPics().size(); i++) {
            bannerPics.add(gameData.getBannerPics().get(i));
        }
        // Each banner page gets a fresh BannerImageHolder from createBannerHolder, and looping is
        // turned on only when there is more than one picture.
        bannerView.a(this::createBannerHolder, bannerPics)
                .a(new int[]{R.drawable.dot_normal, R.drawable.dot_checked})
                .a(ConvenientBanner.b_2.CENTER_HORIZONTAL)
                .setCanLoop(bannerPics.size() > 1);
        updateBannerLoop();
    }

    /**
     * Creates one ImageView per banner page, stretched to fill with FIT_XY, and loads the page's
     * URL into it with Picasso.
     */
    private class BannerImageHolder implements com.bigkoo.convenientbanner.b.b_2<String> {
        private ImageView imageView;

        @Override
        public View a(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void a(Context context, int position, String uri) {
            // An empty or null URL leaves the view without an image instead of being handed to
            // Picasso.
            if (!StringUtils.isEmpty(uri)) {
                Picasso.with(context).load(uri).into(imageView);
            }
        }
    }


    private void updateBannerLoop() {
        // Exactly one picture takes the first branch; any other count, zero included, takes the
        // second.
        if (bannerPics.size() == 1) {
            bannerView.a(false);
        } else {
            bannerView.a(true);
            bannerView.a(4000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bannerView.a();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the banner settings each time the page returns to the foreground, after onStop
        // has run.
        updateBannerLoop();
    }

    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("url");
                // Broadcasts for other URLs, or any that arrive before the detail has loaded, are
                // ignored.
                if (gameData != null && StringUtils.equals(url, gameData.getDownloadUrl())) {
                    boolean completed = intent.getBooleanExtra("completed", false);
                    int progress = intent.getIntExtra("progress", 0);
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    // A progress of zero updates the bar's value but does not reveal it, so the
                    // button stays visible until real progress arrives.
                    if (progress != 0) {
                        showProgress();
                    }
                    // On completion the progress views are hidden and the button comes back, with
                    // its label unchanged.
                    if (completed) {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so progress updates reach the page
        // for its whole lifetime, even while it is stopped.
        localBroadcastManager.registerReceiver(downloadReceiver, new IntentFilter("com.game.download"));
    }

    private void showProgress() {
        // Only the first nonzero progress broadcast swaps the views; later ones find the bar
        // already visible and change nothing here.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        if (subscription != null) {
            SubscriptionUtil.cancelSubscription(subscription);
        }
    }

    private void findViews() {
        progressText = (TextView) findViewById(R.id.progress_tv);
        gameRuleText = (TextView) findViewById(R.id.game_rule_content_tv);
        boomLayer = (RelativeLayout) findViewById(R.id.boom_layer);
        gameIntroText = (TextView) findViewById(R.id.game_introduction_content_tv);
        gameFeeText = (TextView) findViewById(R.id.game_free_tv);
        gameModeText = (TextView) findViewById(R.id.game_mode_tv);
        gameCountText = (TextView) findViewById(R.id.game_count_tv);
        gameStyleText = (TextView) findViewById(R.id.game_style_tv);
        gameNameText = (TextView) findViewById(R.id.game_name_tv);
        bannerView = (ConvenientBanner) findViewById(R.id.banner_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        downloadButton = (Button) findViewById(R.id.download_game_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    void onBackClick(View view) {
        finish();
    }

    Object createBannerHolder() {
        return new BannerImageHolder();
    }

    void onDownloadClick(View view) {
        // Both branches read gameData, which is set only once the detail request has succeeded.
        if(isExistApp){
            StatReporter.onEvent("ad_game_start");
            LaunchHelper.launchApp(this,gameData.getPackageName());
        } else{
            StatReporter.onEvent("ad_game_detail_btn_click");
            if (!ApkDownloadHelper.isDownloading(gameData.getDownloadUrl())) {
                ApkDownloadHelper.startDownload(gameData.getDownloadUrl());
            }
        }
    }
}
