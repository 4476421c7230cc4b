/*
 * Drives a TNT room's overlay from events. start registers this presenter on the module's EventBus
 * for the listed event types and starts TntGameStateMgr. stop undoes both, releases the skins, and
 * removes every dialog and the status line. State events reset the per-round fields while skills
 * are picked, start skinning when play begins and release it at game over, and the config event
 * opens the skill list. Player info either grants the picked skill once per round and switches the
 * local skin only when carrying changes, or, once the state is GAME_OVER, shows the ranked scores.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.tnt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.McDataConverter;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.tnt.TntGameStateMgr;
import com.duowan.mcbox.mconlinefloat.manager.tnt.TntSkinMgr;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntAllPlayersSkillInfo;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.TntPlayerInfo;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntBombCountDownMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntBombDiedMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntGameCountdownMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntPlayerInfoMsg;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntPlayerKilledEvent;
import com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event.TntSkillInfoMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntTerminator;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * What a TNT room shows each player over the game, as its state goes: the skill to pick with the
 * time left to pick it, then the TNT's countdown and who carries it (the carriers wear the TNT
 * skin, the others the civilian one, while the game lasts), who was blown up, and the scores at the end. The picked
 * skill's effects and items are the player's from the first round on.
 */
public class TntPresenter {

    /**
     * start and stop both walk this list, so registration and removal always cover the same types.
     */
    private static final Class<?>[] EVENTS = {TntGameStateMgr.TntState.class, TntTerminator.class,
            TntGameCountdownMsg.class, TntAllPlayersSkillInfo.class, TntPlayerInfoMsg.class,
            TntBombCountDownMsg.class, TntBombDiedMsg.class};

    private final Context context;
    private final WindowManager windowManager;
    private final View statusView;
    private final TextView statusText;
    /**
     * True while statusView is attached to the window manager. It prevents adding the view twice
     * or removing it when it is absent.
     */
    private boolean shown;
    /**
     * Makes start and stop idempotent: a second start does not register twice, and stop before
     * start does nothing.
     */
    private boolean started;

    private TntTerminator config;
    private Dialog skillDialog;
    private Dialog resultDialog;
    private TntSkill mySkill;
    /**
     * Set once the skill's buffs and items have been granted. It is cleared at SELECT_SKILL, so
     * each round grants them again.
     */
    private boolean skillApplied;
    /**
     * True between TntSkinMgr.init and release, so each of those is called once per game.
     */
    private boolean skinning;
    /**
     * Whether the local player carried the TNT at the last player update. It is null at round
     * start, so the first update of a round always applies a skin when roles are configured.
     */
    private Boolean carrier;

    public TntPresenter(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        this.statusView = LayoutInflater.from(context).inflate(R.layout.tnt_status_layer, null);
        this.statusText = (TextView) statusView.findViewById(R.id.tnt_status_tv);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        TntGameStateMgr.getInstance().start();
        for (Class<?> c : EVENTS) {
            EventBus.getInstance().register(this, c);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        for (Class<?> c : EVENTS) {
            EventBus.getInstance().unregister(this, c);
        }
        releaseSkins();
        TntGameStateMgr.getInstance().stop();
        dismiss(skillDialog);
        dismiss(resultDialog);
        showStatus(null);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(TntGameStateMgr.TntState event) {
        switch (event.state) {
            case TntGameStateMgr.SELECT_SKILL:
                // A new pick round clears the old skill, its grant flag and the carrier memory,
                // and closes the last round's scores.
                mySkill = null;
                skillApplied = false;
                carrier = null;
                dismiss(resultDialog);
                break;
            case TntGameStateMgr.GAMING:
                // Skill picking ends once play starts, whether or not the player picked.
                dismiss(skillDialog);
                // The flag limits init to one call per game, even if GAMING arrives again.
                if (!skinning) {
                    skinning = true;
                    TntSkinMgr.getInstance().init();
                }
                break;
            case TntGameStateMgr.GAME_OVER:
                releaseSkins();
                break;
            case TntGameStateMgr.WAITING:
                showStatus(null);
                break;
            default:
                break;
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(TntTerminator event) {
        config = event;
        // Each config replaces any open skill list with a new one built from it.
        showSkillDialog();
    }

    private void showSkillDialog() {
        dismiss(skillDialog);
        skillDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.tnt_skill_dialog, null);
        ListView list = (ListView) view.findViewById(R.id.tnt_skill_list);
        List<String> names = new ArrayList<>();
        for (TntSkill s : config.mSkills) {
            names.add(s.mName);
        }
        list.setAdapter(new ArrayAdapter<>(context, R.layout.tnt_skill_item, R.id.tnt_skill_name_tv, names));
        // Positions match config.mSkills because the names were added in that order.
        list.setOnItemClickListener((parent, v, position, id) -> pick(config.mSkills.get(position)));
        skillDialog.setContentView(view);
        // Not cancellable: the list closes only by picking, when play starts, or when stop runs.
        skillDialog.setCancelable(false);
        skillDialog.show();
    }

    void pick(TntSkill skill) {
        mySkill = skill;
        // mySkill is set first, so the pick countdown stops overwriting the status line. The pick
        // is then posted with this device's client id.
        MessageBus.getInstance().post(new TntSkillInfoMsg(skill, GameContext.selfClientId));
        dismiss(skillDialog);
        showStatus(context.getString(R.string.tnt_skill_picked, skill.mName));
    }

    @Subscribe
    public void onEventMainThread(TntGameCountdownMsg event) {
        // Once a skill is known, whether picked here or taken from the room's skill map, the
        // countdown no longer updates the status line.
        if (mySkill == null) {
            showStatus(context.getString(R.string.tnt_pick_skill, event.leftTime));
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(TntAllPlayersSkillInfo event) {
        // A missing map, or no entry for this client, leaves the current skill as it is. This
        // handler never clears it.
        TntSkill skill = event.skillMap == null ? null : event.skillMap.get(GameContext.selfClientId);
        if (skill != null) {
            mySkill = skill;
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(TntPlayerInfoMsg event) {
        // At GAME_OVER a player list carries the final scores, so no skin or skill work is done.
        if (TntGameStateMgr.GAME_OVER.equals(TntGameStateMgr.getInstance().getState())) {
            showResult(event.playerList);
            return;
        }
        applySkill();
        boolean carrying = false;
        // carrying becomes true if any carrier's clientId equals this device's id. An empty
        // carrier list leaves it false.
        for (TntPlayerInfo p : event.tntCarrierList) {
            carrying |= p.clientId.equals(GameContext.selfClientId);
        }
        // The skin switches only when both roles are configured and carrying differs from the last
        // update. For example, null then false applies the civilian skin, false then false does
        // nothing, and false then true applies the TNT skin.
        if (config != null && config.mTntRole != null && config.mCivilianRole != null
                && (carrier == null || carrier != carrying)) {
            TntSkinMgr.getInstance().applySkin(carrying ? config.mTntRole.mSkin : config.mCivilianRole.mSkin, carrying);
        }
        // Remembered even when no skin could be applied, so a later config does not trigger a skin
        // until carrying changes.
        carrier = carrying;
    }

    /** The picked skill's effects and items, once a game. */
    private void applySkill() {
        // Nothing is granted until a skill is known; the next player update tries again.
        if (skillApplied || mySkill == null) {
            return;
        }
        skillApplied = true;
        BuffManager.getInstance().addBuffs(McDataConverter.toBuffMsgs(mySkill.mBuffers));
        // A skill without items grants only its buffs.
        if (mySkill.mItems != null) {
            for (McItem item : mySkill.mItems) {
                ItemManager.add(new ItemMsg(item));
            }
        }
    }

    @Subscribe
    public void onEventMainThread(TntBombCountDownMsg event) {
        // Carrier nicknames are joined with commas for the countdown line; for example, carriers A
        // and B give "A, B".
        List<String> names = new ArrayList<>();
        for (TntPlayerInfo p : event.tntCarrierList) {
            names.add(p.nickname);
        }
        showStatus(context.getString(R.string.tnt_bomb_countdown, event.leftTime, android.text.TextUtils.join(", ", names)));
    }

    @Subscribe
    public void onEventMainThread(TntBombDiedMsg event) {
        List<String> names = new ArrayList<>();
        for (TntPlayerKilledEvent.Info info : event.diedInfos) {
            names.add(PlayerManager.getInstance().getPlayer(info.diedId).nickName);
        }
        // An empty death list shows no toast.
        if (!names.isEmpty()) {
            ToastUtils.show(context.getString(R.string.tnt_players_out, android.text.TextUtils.join(", ", names)));
        }
    }

    private void showResult(List<TntPlayerInfo> players) {
        // The status line and any older result dialog are removed before the new table appears.
        showStatus(null);
        dismiss(resultDialog);
        // A copy is sorted, so the event's own list keeps its order. Highest score comes first:
        // scores 3, 7, 5 list as 7, 5, 3, and equal scores keep their order because
        // Collections.sort is stable.
        List<TntPlayerInfo> ranked = new ArrayList<>(players);
        java.util.Collections.sort(ranked, (a, b) -> b.score - a.score);
        List<String> rows = new ArrayList<>();
        for (TntPlayerInfo p : ranked) {
            rows.add(context.getString(R.string.tnt_result_row, p.nickname, p.score));
        }
        resultDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.tnt_result_dialog, null);
        ((ListView) view.findViewById(R.id.tnt_result_list)).setAdapter(
                new ArrayAdapter<>(context, R.layout.tnt_skill_item, R.id.tnt_skill_name_tv, rows));
        view.findViewById(R.id.tnt_result_close_btn).setOnClickListener(v -> {
            dismiss(resultDialog);
            // Closing the table moves the state manager to WAITING.
            TntGameStateMgr.getInstance().changeState(TntGameStateMgr.WAITING);
        });
        resultDialog.setContentView(view);
        resultDialog.show();
    }

    /** The line over the game; null takes it away. */
    private void showStatus(String text) {
        // Null removes the view only if it is attached, so repeated calls do nothing more.
        if (text == null) {
            if (shown) {
                windowManager.removeView(statusView);
                shown = false;
            }
            return;
        }
        // The text is set on every call, but the view is added to the window only on the first
        // non-null call.
        statusText.setText(text);
        if (!shown) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.format = PixelFormat.RGBA_8888;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Neither focusable nor touchable, so input passes through to the game beneath.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManager.addView(statusView, lp);
            shown = true;
        }
    }

    private void releaseSkins() {
        if (skinning) {
            skinning = false;
            TntSkinMgr.getInstance().release();
        }
    }

    private static void dismiss(Dialog dialog) {
        // Null or already hidden dialogs are skipped, so callers can pass any dialog field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
