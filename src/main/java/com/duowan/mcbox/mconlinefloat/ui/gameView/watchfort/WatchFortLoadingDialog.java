/*
 * Runs the two steps before a watch fort game in one ChoiceDialog. While the dialog is shown, it
 * receives the team lists the host shares as PlayerTeamInfo and lists them: one row per team and,
 * for the host, a start row. Tapping a team row asks TeamMgr for a seat, and the start row asks
 * WatchFortGameStateMgr to check the team balance. startProgress then replaces the rows with a
 * loading title that counts up in tenths over two seconds, after which the host moves the state
 * manager on. While progress is set, team updates and taps are ignored.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortGameStateMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.PlayerTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.SelectTeamPlayer;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.TeamMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Before a watch fort game: the teams as the host shares them, a tap on one asks for a seat in it,
 * and the host starts once the teams are even. Then (startProgress) the fort loads, and the host
 * moves the room on to the teams' stage when it has.
 */
class WatchFortLoadingDialog extends ChoiceDialog {

    /**
     * The last team lists received. It is null until the first arrives, and until then both team
     * rows show no names.
     */
    private PlayerTeamInfo teams;
    /**
     * Non-null from startProgress on; it marks the loading step, and the ignore tests check it.
     */
    private Subscription progress;

    WatchFortLoadingDialog(Context context) {
        super(context, context.getString(R.string.wf_pick_team), Collections.emptyList());
        onPick(this::onRow);
    }

    @Override
    public void show() {
        // At stage 0 or below the game is still at team picking, so any loading left over from
        // before is cancelled and the team rows come back.
        if (WatchFortGameStateMgr.getInstance().getStage() <= 0) {
            SubscriptionUtil.cancelSubscription(progress);
            progress = null;
            setTitleText(getContext().getString(R.string.wf_pick_team));
            showTeams();
        }
        // Team updates reach the dialog only between show and dismiss, which register and
        // unregister it.
        EventBus.getInstance().register(this, PlayerTeamInfo.class);
        super.show();
    }

    @Override
    public void dismiss() {
        EventBus.getInstance().unregister(this, PlayerTeamInfo.class);
        SubscriptionUtil.cancelSubscription(progress);
        super.dismiss();
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(PlayerTeamInfo info) {
        teams = info;
        // During loading the title shows progress, so new team lists are stored but not shown.
        if (progress == null) {
            showTeams();
        }
    }

    private void showTeams() {
        List<String> rows = new ArrayList<>();
        rows.add(getContext().getString(R.string.wf_join_stone, names(teams == null ? null : teams.stoneTeam)));
        rows.add(getContext().getString(R.string.wf_join_wither, names(teams == null ? null : teams.witherTeam)));
        if (GameContext.isHost()) {
            // Only the host gets the start row, so position 2 exists only on the host.
            rows.add(getContext().getString(R.string.wf_start));
        }
        setRows(rows);
    }

    private static String names(List<SelectTeamPlayer> team) {
        StringBuilder names = new StringBuilder();
        // A null team shows as no names, and null players in a team are skipped.
        for (SelectTeamPlayer p : team == null ? Collections.<SelectTeamPlayer>emptyList() : team) {
            if (p != null) {
                // The separator goes before every name but the first, so three players give "A, B,
                // C".
                names.append(names.length() == 0 ? "" : ", ")
                        .append(PlayerManager.getInstance().getPlayer(Integer.parseInt(p.clientId)).gameName);
            }
        }
        return names.toString();
    }

    void onRow(int position) {
        if (progress != null) {
            return;
        }
        if (position == 0 || position == 1) {
            // Row 0 asks for team 1 and row 1 for team 2; the row order in showTeams fixes this
            // mapping.
            TeamMgr.getInstance().selectTeam(position + 1);
        } else {
            // The callback only shows the uneven-teams toast; whether the game starts is decided
            // inside checkTeamBalance.
            WatchFortGameStateMgr.getInstance().checkTeamBalance(
                    () -> ToastUtils.show(getContext().getString(R.string.wf_teams_unbalanced)));
        }
    }

    /** The fort loads (in tenths); then the host goes on to the teams' stage. */
    void startProgress() {
        // Cancels any earlier count so that two timers never update the title at once.
        SubscriptionUtil.cancelSubscription(progress);
        setRows(Collections.emptyList());
        setTitleText(getContext().getString(R.string.wf_loading, 0));
        // interval with take(10) emits 0 to 9, one every 200 ms. (i + 1) * 10 turns these into 10,
        // 20, ... 100, so the full count takes two seconds.
        progress = Observable.interval(200, TimeUnit.MILLISECONDS).take(10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> setTitleText(getContext().getString(R.string.wf_loading, (int) (i + 1) * 10)),
                        Throwable::printStackTrace, () -> {
                            // Every overlay shows the count, but only the host moves the game on
                            // when it completes.
                            if (GameContext.isHost()) {
                                WatchFortGameStateMgr.getInstance().enterStageTwo();
                            }
                        });
    }
}
