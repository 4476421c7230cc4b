/*
 * Runs what each player sees during a lords fight. The constructor starts the fight helpers and
 * subscribes to the fight state, the skill broadcasts and sticky EventBus events. stop undoes the
 * same steps in roughly reverse order and hides everything. State changes drive the flow: the role
 * dialog at selection, a teleport to the start point when play begins, and a ranked result dialog
 * at the end. Identity, score and lord events fill and show one overlay window.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LFMapDataMgr;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightHelper;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightManager;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightSkillMgr;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFIdentifyInfoEvent;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFPlayerInfo;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFScoreChangedEvent;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.manager.LFRoleMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.mconline.core.jni.JniThread;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFIdentity;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFSkill;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * What a lords fight shows each player: the roles to take, the lord and the points while the
 * fight goes, the role's skill buttons, who cast a skill on whom, and the points at the end. It
 * starts following the fight when made (the room's frame makes it) and stops when told.
 */
public class LordsFightPresenter implements LordsFightManager.Listener {

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView lordText;
    private final TextView scoreText;
    private final LinearLayout skillBar;
    /**
     * Holds the last score event received, so showResult can rank the players; it stays null if no
     * score event ever came, which gives an empty result.
     */
    private LFScoreChangedEvent scores;
    /**
     * Kept so stop can dismiss a result still on screen.
     */
    private ChoiceDialog resultDialog;

    public LordsFightPresenter(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.lf_game_layer);
        lordText = (TextView) window.getView().findViewById(R.id.lf_lord_tv);
        scoreText = (TextView) window.getView().findViewById(R.id.lf_score_tv);
        skillBar = (LinearLayout) window.getView().findViewById(R.id.lf_skill_bar);
        // The helpers start before this object registers as a listener, so the first state,
        // broadcast or sticky event finds them already running.
        LordsFightHelper.getInstance().start();
        LFMapDataMgr.getInstance().load();
        LFRoleMgr.getInstance().start();
        LordsFightSkillMgr.getInstance().register();
        LordsFightManager.getInstance().start(this);
        MessageBus.getInstance().subscribe(LordsFightSkillMgr.SkillBroadcastMsg.class, this::onSkillCast);
        // Registration comes last because sticky events are delivered at registration. The
        // handlers use the window and views, which must already be set.
        EventBusHelper.register(this);
    }

    public void stop() {
        // Events stop first, so no event can show the window again after it is hidden at the end.
        EventBusHelper.unregister(this);
        MessageBus.getInstance().unsubscribe(LordsFightSkillMgr.SkillBroadcastMsg.class);
        LordsFightManager.getInstance().stop(this);
        LordsFightSkillMgr.getInstance().stop();
        LordsFightSkillMgr.getInstance().unregister();
        LFRoleMgr.getInstance().dismissDialog();
        LFRoleMgr.getInstance().stop();
        LFMapDataMgr.getInstance().unregister();
        LordsFightHelper.getInstance().stop();
        // A result dialog is dismissed only if one was made and is still showing.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        window.hide();
    }

    @Override
    public void onState(String state) {
        switch (state) {
            case LordsFightManager.SELECT_ROLE:
                // Type 0 asks the role dialog for its start title.
                LFRoleMgr.getInstance().showDialog(0, context);
                break;
            case LordsFightManager.GAMING:
                // When play begins, the role dialog closes even if the player never picked.
                LFRoleMgr.getInstance().dismissDialog();
                // The start point is sent to the game on the JniThread, not from this callback. A
                // null point is skipped, and stream errors are only printed.
                LFMapDataMgr.getInstance().initialPointStream().subscribe(p -> {
                    if (p != null) {
                        JniThread.getInstance().post(() -> PlayerJni.teleport(new PlayerJni.Location(p.x, p.y, p.z, 0)));
                    }
                }, Throwable::printStackTrace);
                break;
            case LordsFightManager.GAME_OVER:
                showResult();
                break;
            default:
                break;
        }
    }

    /**
     * The presenter ignores the clock callbacks; LordsFightTicker shows the time.
     */
    @Override
    public void onSelectTime(int seconds) {
    }

    @Override
    public void onTimeLeft(int seconds) {
    }

    @Override
    public void onGameEnd(int mode) {
    }

    /**
     * A skill with no target, whether the id is null or empty, gives the short message. Otherwise
     * the target's nickname is added to it.
     */
    void onSkillCast(LordsFightSkillMgr.SkillBroadcastMsg msg) {
        String who = PlayerManager.getInstance().getPlayer(msg.skillMsg.whoClientId).nickName;
        if (msg.skillMsg.toWhoClientId == null || msg.skillMsg.toWhoClientId.isEmpty()) {
            ToastUtils.show(context.getString(R.string.lf_skill_cast, who, msg.skillMsg.skillName));
        } else {
            String to = PlayerManager.getInstance().getPlayer(msg.skillMsg.toWhoClientId).nickName;
            ToastUtils.show(context.getString(R.string.lf_skill_cast_on, who, msg.skillMsg.skillName, to));
        }
    }

    /**
     * Shows the window only when a lord is set; an event with no owner changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(LFIdentifyInfoEvent event) {
        if (event.currentOwner != null) {
            lordText.setText(context.getString(R.string.lf_lord, event.currentOwner.getNickName()));
            window.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(LFScoreChangedEvent event) {
        scores = event;
        for (LFPlayerInfo p : event.lfPlayerInfoList) {
            if (p.getClientId().equals(GameContext.clientId)) {
                scoreText.setText(context.getString(R.string.lf_my_score, p.getScore()));
            }
        }
        window.show();
    }

    /** The identity the player has now (civilian or lord): its skills' buttons. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(LFIdentity identity) {
        // The bar is rebuilt from scratch on each identity event, so the old role's skills never
        // remain. The buttons come from LordsFightSkillMgr's current skills rather than from the
        // event, and null entries are skipped.
        skillBar.removeAllViews();
        for (LFSkill skill : LordsFightSkillMgr.getInstance().getSkills()) {
            if (skill == null) {
                continue;
            }
            LordsFightSkillItem item = new LordsFightSkillItem(context);
            item.setSkillInfo(skill);
            item.setContentDescription(skill.mName);
            // The width is 48 scaled by screen density; at density 2.0 a button is 96 pixels wide
            // and fills the bar's height.
            skillBar.addView(item, new LinearLayout.LayoutParams(
                    (int) (48 * context.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        window.show();
    }

    private void showResult() {
        // The overlay is hidden before the result opens, so the result is shown on its own.
        window.hide();
        List<String> rows = new ArrayList<>();
        if (scores != null) {
            // The ranking works on a copy, so the stored event's list keeps its order.
            List<LFPlayerInfo> ranked = new ArrayList<>(scores.lfPlayerInfoList);
            // The comparator sorts by score from high to low; scores 5, 9, 7 are listed as 9, 7,
            // 5.
            java.util.Collections.sort(ranked, (a, b) -> b.getScore() - a.getScore());
            for (LFPlayerInfo p : ranked) {
                rows.add(context.getString(R.string.lf_result_row, p.getNickName(), p.getRoleName(), p.getScore()));
            }
        }
        // Closing triggers no game action of its own. The dialog is kept in a field so stop can
        // dismiss it.
        resultDialog = new ChoiceDialog(context, context.getString(R.string.lf_result_title), rows).onClose(() -> { });
        resultDialog.show();
    }
}
