/*
 * Shows the signed-in user's game record: rooms hosted and joined, average time per room and
 * success ratio for each role. loadGameData calls c() on the loading layout and asks
 * ServerApi.getUserDetail for the current user. On success it calls d(), keeps the playerData part
 * in gameData and writes it into the six text views through showGameData. On failure it calls b()
 * and logs the error code, and the retry button repeats the request.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.c.a.d_2;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.UserGameDataInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;

import java.util.Locale;
import rx.android.schedulers.AndroidSchedulers;

public class MyGameRecordActivity extends BaseActivity {
    /**
     * Last player data received; showGameData reads only this field.
     */
    private UserGameDataInfo gameData;

    private LoadingCustomLayout loadingLayout;
    private TextView hostCreatedTimesView;
    private TextView hostAverageTimeView;
    private TextView hostSuccessRatioView;
    private TextView playerJoinedTimesView;
    private TextView playerAverageTimeView;
    private TextView playerSuccessRatioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_game_record);
        bindViews();
        setListeners();
        loadGameData();
    }

    private void bindViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.game_record);
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.loading_game_record_layout);
        hostCreatedTimesView = (TextView) findViewById(R.id.host_created_times_tv);
        hostAverageTimeView = (TextView) findViewById(R.id.host_average_time_tv);
        hostSuccessRatioView = (TextView) findViewById(R.id.host_success_ratio_tv);
        playerJoinedTimesView = (TextView) findViewById(R.id.player_joined_times_tv);
        playerAverageTimeView = (TextView) findViewById(R.id.player_average_time_tv);
        playerSuccessRatioView = (TextView) findViewById(R.id.player_success_ratio_tv);
    }

    private void setListeners() {
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCloseClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
    }

    void onCloseClick(View view) {
        finish();
    }

    void onRetryClick(View view) {
        loadGameData();
    }

    private void loadGameData() {
        // c() is called on the loading layout before every request, including retries, so d() or
        // b() in the callbacks follows it.
        loadingLayout.c();
        addSubscription(ServerApi.getUserDetail(AccountManager.getInstance().getUserId()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGameDataLoaded, this::onGameDataError));
    }

    void onGameDataLoaded(GetUserDetailRsp rsp) {
        loadingLayout.d();
        // Without player data the layout defaults stay.
        UserGameDataInfo playerData = rsp.playerData;
        if (playerData == null) {
            return;
        }

        gameData = playerData;
        showGameData();
    }

    void onGameDataError(Throwable e) {
        loadingLayout.b();
        // Only the parsed error code is logged; the views keep whatever they showed before.
        d_2.e("====> requestGameData err: %s", ApiErrorParser.getErrorCode(e));
    }

    /**
     * The owner and player blocks are filled independently, so a missing part leaves its three
     * views as they were.
     */
    private void showGameData() {
        UserGameDataInfo data = gameData;
        UserGameDataInfo.OwnerEntity ownerData = data.owner;
        UserGameDataInfo.PlayerEntity playerData = data.player;
        if (ownerData != null) {
            hostCreatedTimesView.setText(formatHostCreated(ownerData.roomTimes));
            // The room count is replaced by 1 when it is zero, so there is no division by zero.
            // For example, 7200 seconds over 3 rooms gives 2400 seconds each, and 90 seconds over
            // 0 rooms gives 90. Integer division drops the remainder.
            int avgTime = ownerData.roomSecs / (ownerData.roomTimes > 0 ? ownerData.roomTimes : 1);
            hostAverageTimeView.setText(formatAverageTime(avgTime));
            hostSuccessRatioView.setText(formatSuccessRatio(ownerData.successRate));
        }

        if (playerData != null) {
            playerJoinedTimesView.setText(formatPlayerJoined(playerData.totalJoinRoom));
            // The player average divides by successful joins, not total joins. For example, 3000
            // seconds over 4 successful joins gives 750 seconds, even if totalJoinRoom is 6.
            int avgTime = playerData.roomSecs / (playerData.successJoinRoom > 0 ? playerData.successJoinRoom : 1);
            playerAverageTimeView.setText(formatAverageTime(avgTime));
            playerSuccessRatioView.setText(formatSuccessRatio(playerData.successRate));
        }
    }

    // 平均游戏时间
    private String formatAverageTime(int averageTime) {
        // The first format takes minutes and seconds, and from 3600 up the second format takes
        // hours, minutes and seconds. For example, 2400 gives 40 and 0, and 3725 gives 1, 2 and 5.
        if (averageTime < (60 * 60)) { // 小于一小时
            String formatString = getString(R.string.host_average_time0_txt);
            String result = String.format(Locale.getDefault(), formatString, averageTime / 60, averageTime % 60);
            return result;
        }
        String formatString = getString(R.string.host_average_time1_txt);
        String result = String.format(Locale.getDefault(), formatString, averageTime / 3600, (averageTime % 3600) / 60, averageTime % 60);
        return result;
    }

    // 创建主机
    private String formatHostCreated(int roomNum) {
        String formatString = this.getString(R.string.host_created_cnt_txt);
        // The number shown is the server count.
        String result = String.format(Locale.getDefault(), formatString, roomNum);
        return result;
    }

    // 加入主机
    private String formatPlayerJoined(int joinRoom) {
        String formatString = this.getString(R.string.player_joined_cnt_txt);
        // As with hosted rooms, the join count is shown as sent.
        String result = String.format(Locale.getDefault(), formatString, joinRoom);
        return result;
    }

    private String formatSuccessRatio(int successRatio) {
        // Values above 100 are shown as 100, for example 130 becomes 100; lower values pass
        // through unchanged.
        successRatio = successRatio > 100 ? 100 : successRatio;
        String formatString = this.getString(R.string.mc_online_success_ratio_txt);
        String result = String.format(Locale.getDefault(), formatString, successRatio);
        return result;
    }
}
