/*
 * Shows six tools in a three-column grid, each opening another screen or an external app, and
 * reports each tap to StatReporter. The skin tool starts an external app by explicit component
 * when the package manager finds it. Otherwise it offers a download dialog whose link comes from a
 * config that is fetched once and then kept in the config field. Download events from the event
 * bus are passed on to ApkDownloader.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.ToolsGridAdapter;
import com.duowan.mcbox.mconline.bean.MarketInfo;
import com.duowan.mcbox.mconline.bean.ToolItem;
import com.duowan.mcbox.mconline.ui.mctoolresource.MelvaTorDownloadDialog;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.download.ApkDownloader;
import com.duowan.zaltalix.core.model.mcresource.McConfig;
import com.duowan.mconline.core.retrofit.McResourceApi;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolsBoxActivity extends com.duowan.mcbox.mconline.ui.BaseActivity {

    /**
     * Null until the first successful fetch in openMctoolsApp; later taps reuse it without another
     * request.
     */
    private McConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_box);
        EventBusHelper.register(this);
        // Registered here so that download events reach onEventMainThread while this screen is
        // alive.
        showTools(getTools());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApkDownloader.DownloadEvent event) {
        ApkDownloader.handleEventData(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading dialog that openMctoolsApp shows before launching the external app,
        // once the user returns.
        getLoadingDialog().hide();
    }

    private void showTools(List<ToolItem> tools) {
        initTitleBar();
        GridView gv = (GridView) findViewById(R.id.tools_box_rv);
        // Six tools over three columns give two rows.
        gv.setNumColumns(3);
        ToolsGridAdapter adapter = new ToolsGridAdapter(this, tools);
        gv.setAdapter(adapter);
    }

    private void initTitleBar() {
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        ((TextView) findViewById(R.id.title)).setText(AppContext.getString2(R.string.tools_box));
    }

    // 返回
    void onCancelClick(View v) {
        finish();
    }

    public List<ToolItem> getTools() {
        ArrayList<ToolItem> list = new ArrayList<>();
        // List order is grid order; each entry pairs a label, an icon and the click handler run
        // for that cell.
        ToolItem tool = new ToolItem(AppContext.getString2(R.string.modify_name_title), R.drawable.tools_modify_nickname, this::onModifyNameClick);
        list.add(tool);
        tool = new ToolItem(AppContext.getString2(R.string.net_speed_test), R.drawable.tools_check_speed, this::onSpeedTestClick);
        list.add(tool);
        tool = new ToolItem(getString(R.string.game_launcher_set), R.drawable.tools_game_launch_set, this::onGameSettingClick);
        list.add(tool);
        tool = new ToolItem(AppContext.getString2(R.string.slidemenu_recovery_map), R.drawable.tools_backup_map, this::onMapRecoveryClick);
        list.add(tool);
        tool = new ToolItem(getString(R.string.skin_set), R.drawable.tools_change_skin, this::onSkinClick);
        list.add(tool);
        tool = new ToolItem(AppContext.getString2(R.string.slidemenu_teach_children), R.drawable.tools_guide_play, this::onTutorialClick);
        list.add(tool);

        return list;
    }

    void onModifyNameClick(View v) {
        openModifyName();
    }

    void onSpeedTestClick(View v) {
        openSpeedTest();
    }

    void onGameSettingClick(View v) {
        openGameSetting();
    }

    void onMapRecoveryClick(View v) {
        openMapRecovery();
    }

    void onSkinClick(View v) {
        openSkinSetting();
    }

    void onTutorialClick(View v) {
        openTutorial();
    }

    // 点击我的名字
    private void openModifyName() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "modify_mc_name").send();
        Intent nameIntent = new Intent(ToolsBoxActivity.this, ModifyGameNameActivity.class);
        // With CLEAR_TOP, if the target already runs in this task, the activities above it are
        // closed rather than another copy being stacked on top.
        nameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nameIntent);
    }

    // 点击修改皮肤
    private void openSkinSetting() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "change_skin").send();
        openMctoolsApp();
    }

    // 备份地图
    private void openMapRecovery() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "map_backup").send();
        Intent mapBackupIntent = new Intent(ToolsBoxActivity.this, MapRecoveryActivity.class);
        mapBackupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mapBackupIntent);
    }

    // 游戏设置
    private void openGameSetting() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "mc_launch_set").send();
        Intent settingIntent = new Intent(ToolsBoxActivity.this, GameSettingActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settingIntent);
    }

    // 网络测试
    private void openSpeedTest() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "net_speed").send();
        Intent speedIntent = new Intent(ToolsBoxActivity.this, SpeedActivity.class);
        speedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(speedIntent);
    }

    // 在线教程
    private void openTutorial() {
        StatReporter.event("a_slide_menu").put("tool_box_activity", "zaltalix_tutorial").send();
        Intent tutorialIntent = new Intent(ToolsBoxActivity.this, WebViewActivity.class);
        tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("title", getString(R.string.online_course_text))
                .putExtra("rawUrl", "http://tutorial.example/api/course/list.do");
        startActivity(tutorialIntent);
    }



    /**
     * 开启mc助手应用
     */
    private void openMctoolsApp() {
        Intent logIntent = new Intent();
        logIntent.setClassName("com.duowan.groundhog.mctools", "com.duowan.groundhog.mctools.activity.MainActivity");
        // A non-empty result means some installed activity answers this explicit component, so the
        // app can be started.
        int count = getPackageManager().queryIntentActivities(logIntent, 0).size();
        if (count > 0) {
            logIntent.putExtra("baseType", 3);
            logIntent.putExtra("classType", 0);
            // Shown before the launch; onResume hides it when this screen comes back.
            getLoadingDialog().show();
            startActivity(logIntent);
        } else {
            if (config != null) {
                showDownloadDialog(config.getShare().getBoxUrl());
            } else {
                // On success onConfigLoaded caches the result. On error only a toast is shown and
                // config stays null, so the next tap tries the fetch again.
                McResourceApi.getConfig(this).subscribe(
                        this::onConfigLoaded,
                        e -> {
                            e.printStackTrace();
                            ToastUtils.showError(R.string.get_data_fail);
                        });
            }
        }
    }

    void onConfigLoaded(McConfig config) {
        this.config = config;
        // runOnMain moves the dialog onto the main thread, whatever thread delivers the config.
        SubscriptionUtil.runOnMain(this::reloadBoxUrl);
    }
    void reloadBoxUrl(){
        showDownloadDialog(config.getShare().getBoxUrl());
    }

    private void showDownloadDialog(String url) {


        MelvaTorDownloadDialog downloadDialog = new MelvaTorDownloadDialog(this);
        downloadDialog.setCancelListener(v -> downloadDialog.dismiss());

        downloadDialog.setDownloadListener(v -> onDownloadClick(url, downloadDialog, v));
        downloadDialog.setMarketListener(v -> onOpenMarketClick(downloadDialog, v));
        downloadDialog.show();
    }
    void onDownloadClick( String url,MelvaTorDownloadDialog downloadDialog,View v) {
        StatReporter.onEvent("melvator_download_click");
        ApkDownloader.start(2, "2", url, this, R.drawable.ic_app_logo, AppContext.getString2(R.string.download_duowan), null, null);
        downloadDialog.dismiss();
    }

    void onOpenMarketClick( MelvaTorDownloadDialog downloadDialog,View v) {
        downloadDialog.dismiss();
        ArrayList<MarketInfo> arrs = IntentNavigator.getMarkets(this);
        // Tries each market in order and stops at the first one that opens. The failure toast
        // appears only when the last market also fails, so an empty list shows nothing. For
        // example, with three markets that all fail, one toast appears after the third.
        for (int i = 0; i < arrs.size(); i++) {
            if (!FriendUtil.openMarket(this, arrs.get(i).packageName, "com.duowan.groundhog.mctools")) {
                if (i == arrs.size() - 1) {
                    ToastUtils.showText(this.getString(R.string.open_market_failed));
                }
            } else {
                break;
            }
        }
    }
}
