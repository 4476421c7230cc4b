/*
 * Home screen that sets up the sliding menu, the search button, the red point on the menu button
 * and a dismissible announcement banner. It also opens rooms from "zaltalix" URIs and runs the
 * forced-update check. onCreate builds the menu, then looks up views and starts the announcement
 * subscriptions, then handles the intent. Connection services resume on create and on resume and
 * pause when a double back press exits. Announcements arrive both from a connection listener and
 * from a direct fetch, and both go through the same version and dismissal filter.
 */
package com.duowan.mcbox.zaltalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.config.UpdateChecker;
import com.duowan.mcbox.mconline.listener.Listener;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.BackgroundReporter;
import com.duowan.zaltalix.core.probe.EventStats;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.retrofit.AnnouncementClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in refreshInviteDialog during onCreate; onClick and onKeyDown assume it is set.
     */
    private SlidingMenu slidingMenu = null;

    private View menuButton = null;

    private Button searchButton = null;

    private View menuRedPoint = null;

    private View announcementRect = null;

    private TextView announcementContent = null;

    private View announcementCloseButton = null;

    /**
     * Id of the last announcement that passed the version filter, saved as dismissed when the
     * close button is pressed. It stays empty until an announcement passes the filter.
     */
    private String announcementId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slimenu_btn:
                slidingMenu.a();
                // Opening the menu hides the red point; onResume may show it again.
                updateMenuRedPoint(true);
                break;
            case R.id.search_btn:
                // Search needs a login; without one the login screen opens instead.
                boolean hasLoggedIn = LoginChecker.checkLoggedIn(this);
                if (hasLoggedIn) {
                    startActivity(new Intent(this, SearchGameRoomActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        refreshInviteDialog();
        registerPush();
        // The starting intent is routed the same way as later ones that arrive through
        // onNewIntent.
        handleIntent(this.getIntent());
        ConnectManager.getInstance().resume();

        // Strings are read now because the callback may run later, when the update dialog is
        // dismissed.
        final String hint = getString(R.string.force_update_hint);
        final String confirm = getString(R.string.confirm);
        UpdateChecker.checkUpdate(this, new UpdateChecker.UpdateCallback() {
            @Override
            public void onDismiss() {
                showDialog(hint, confirm);
            }
        });
    }

    /**
     * Time of the previous back press that did not exit. It starts at 0, so the first press only
     * shows the tip.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 优先处理slidingmenu关闭
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.c()) {
            slidingMenu.c(true);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress(keyCode, event);
        }
        // Returns false for every key; the exit path calls super.onKeyDown itself inside
        // handleBackPress.
        return false;
    }

    private void handleBackPress(int keyCode, KeyEvent event) {
        // Example: presses at t and t+800 ms exit the app. Presses 1500 ms apart show the tip
        // again and restart the window.
        long passedTime = System.currentTimeMillis() - lastBackPressTime;
        if (passedTime < 1000) { // 1s内返回两次退出应用
            // The connection is paused before the default back handling; onCreate and onResume
            // resume it.
            ConnectManager.getInstance().pause();
            super.onKeyDown(keyCode, event);
        } else {
            BackgroundReporter.reportInBackground(getString(R.string.double_click_exit_app_tip), 500);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectManager.getInstance().resume();
        updateMenuRedPoint(false);
        EventStats.scheduleFlush();
    }

    private void handleIntent(Intent intent) {
        if (null != intent) {
            Uri uri = intent.getParcelableExtra("uri");
            // Only "zaltalix" URIs are handled, e.g. path segments ["roomId", "123"] open room
            // search with roomId 123.
            if (null != uri && StringUtils.equals(uri.getScheme(), "zaltalix")) {
                List<String> segments = uri.getPathSegments();

                // A URI with fewer than two path segments or a non-numeric id is ignored.
                if (segments.size() > 1 && StringUtils.equals(segments.get(0), "roomId")) {
                    // Path segments after the id are ignored.
                    String roomIdString = segments.get(1);
                    try {
                        Intent intentToFreshRoom = new Intent(this, SearchGameRoomActivity.class);
                        intentToFreshRoom.putExtra("roomId", Integer.valueOf(roomIdString));
                        startActivity(intentToFreshRoom);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Its OK button finishes this activity; the dialog is shown when the forced-update dialog is
     * dismissed.
     */
    private void showDialog(String hint, String confirm) {
        MessageDialog customDialog;
        customDialog = new MessageDialog(this)
                .setMode(1).setMsg(hint)
                .setOkText(confirm)
                .setOkListener(new Listener() {
                    @Override
                    public void onEvent() {
                        exitApp();
                    }
                });

        customDialog.show();
    }

    private void exitApp() {
        finish();
    }

    private void updateMenuRedPoint(boolean clear) {
        // clear=true hides the point. clear=false shows it when AppliedListCache has a positive
        // ref count and otherwise leaves it unchanged.
        if (!clear) {
            if (AppliedListCache.getInstance().getRefCount() > 0) {
                menuRedPoint.setVisibility(View.VISIBLE);
            }
        } else {
            menuRedPoint.setVisibility(View.GONE);
        }
    }

    private void registerPush() {
        // Looks up the views that onClick and updateMenuRedPoint use, so this must run during
        // onCreate before onResume.
        menuRedPoint = findViewById(R.id.menu_red_point);

        menuButton = findViewById(R.id.slimenu_btn);
        searchButton = (Button) findViewById(R.id.search_btn);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        initAnnouncement();
    }

    private void refreshInviteDialog() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.a(this, 1);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMenu(R.layout.slidingmenu_left);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    private void initAnnouncement() {
        announcementRect = findViewById(R.id.announcement_rect);
        announcementCloseButton = findViewById(R.id.announcement_close_btn);
        announcementContent = (TextView) findViewById(R.id.announcement_content_tv);
        announcementCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnnouncement(v);
            }
        });

        // Read once when the listeners are created. Both callbacks compare against this value, not
        // against a dismissal saved later in the same activity.
        final String key = AppPrefs.getAnnouncement(this);

        // Both sources feed showAnnouncement, so whichever arrives later overwrites the banner
        // text.
        addSubscription(ConnectManager.addAnnouncementListener(new NetLogicApi.AnnouncementListener() {
            @Override
            public void onAnnouncement(AnnouncementInfo announcement) {
                onAnnouncementFetched(key, announcement);
            }
        }));
        // Fetch results move to the main thread before they touch views; fetch errors are only
        // logged.
        addSubscription(AnnouncementClient.fetchAnnouncement()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                        new Action1<AnnouncementInfo>() {
                                            @Override
                                            public void call(AnnouncementInfo announcement) {
                                                onAnnouncementReady(key, announcement);
                                            }
                                        },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                        )
        );
    }

    final void onAnnouncementFetched(String key, AnnouncementInfo announcement) {
        showAnnouncement(key, announcement);
    }

    final void onAnnouncementReady(String key, AnnouncementInfo announcement) {
        showAnnouncement(key, announcement);
    }

    private void showAnnouncement(String key, AnnouncementInfo announcement) {
        int versionCode = NetworkUtil.getVersionCode(this);
        // An announcement needs data and a non-empty message to be considered.
        if (announcement.getData() != null && !StringUtils.isEmpty(announcement.getData().getMsg())) {
            int version = announcement.getData().getVersion();

            // Version 0 shows on every build; otherwise only older builds see it. Example: version
            // 300 shows on build 299 but not on 300.
            if ((version != 0 && versionCode < version) || version == 0 ) {
                // announcementId is set even when the banner stays hidden because the id matches
                // the dismissed key.
                announcementId = announcement.getData().getId();

                if (!StringUtils.equals(key, announcementId)) {
                    announcementRect.setVisibility(View.VISIBLE);
                    announcementContent.setText(announcement.getData().getMsg());
                }
            }
        }
    }

    private void hideAnnouncement(View v) {
        announcementRect.setVisibility(View.GONE);
        // Stores the id of the last announcement that passed the filter, so that id is not shown
        // again at the next start.
        AppPrefs.saveAnnouncement(this, announcementId);
    }
}
