/*
 * A skill button that shows a skill icon with a cooldown overlay on top and casts the skill when
 * tapped. setSkillInfo must supply the skill first, since a click does nothing while it is null. A
 * click, if the skill is castable, picks a cast path by skill name or by mForWho. That path calls
 * the skill manager, opens a target dialog or posts on the message bus, and then startCooldown
 * blocks clicks and counts down the overlay each second. Raw touch events also go to an optional
 * listener, and casts with weapon enchants start a timer that refreshes the weapon when the skill
 * time ends.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightSkillMgr;
import com.duowan.mcbox.mconlinefloat.model.ToHostPosInfo;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFSkill;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LordsFightSkillItem extends FrameLayout {
    private ImageView mainLayer = null;
    private RelativeLayout cdLayer = null;
    private AntixTextView cdTimeView = null;

    public static interface OnTouchEventListener {
        public void onTouch(View view, MotionEvent event);
    }

    private OnTouchEventListener touchListener = null;

    /**
     * Cooldown in seconds, copied from mSkillCd in setSkillInfo and read again at each
     * startCooldown.
     */
    int cooldown = 0;

    private LFSkill skill = null;
    /**
     * Set false by startCooldown and true again only when the countdown completes, so clicks
     * during the cooldown are ignored.
     */
    private boolean castable = true;

    public LordsFightSkillItem(Context context) {
        super(context);
        initViews();
    }

    public LordsFightSkillItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LordsFightSkillItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LordsFightSkillItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setOnTouchEvent(OnTouchEventListener l) {
        this.touchListener = l;
    }

    /**
     * The skill must not be null, since it is read at once. An empty icon leaves whatever image
     * the view already shows.
     */
    public void setSkillInfo(LFSkill skill) {
        this.skill = skill;
        this.cooldown = skill.mSkillCd;
        if (!StringUtils.isEmpty(this.skill.mIcon)) {
            Picasso.with(getContext()).load(this.skill.mIcon).into(mainLayer);
        }
    }

    private void initViews() {
        // Inflating with a null parent ignores the layout root's own layout params, so
        // MATCH_PARENT params are given explicitly to addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lords_fight_skill, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayer = (ImageView) view.findViewById(R.id.main_layer);
        cdLayer = (RelativeLayout) view.findViewById(R.id.cd_layer);
        cdTimeView = (AntixTextView) view.findViewById(R.id.cd_time_view);
        mainLayer.setOnTouchListener(this::onTouch);
        mainLayer.setOnClickListener(this::onClick);
    }

    /**
     * Returning false leaves the event unconsumed, so the image view still detects the tap and
     * onClick runs.
     */
    boolean onTouch(View v, MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(v, event);
        }
        return false;
    }

    void onClick(View v) {
        if (!this.castable) {
            return;
        }
        useSkill();
    }

    /**
     * Name matches are checked before mForWho, so the three named skills ignore mForWho. An
     * mForWho other than 0, 1 or 2 does nothing and starts no cooldown.
     */
    private void useSkill() {
        if (skill == null) {
            return;
        }

        //判断是不是“专属技能”
        if (StringUtils.equals(skill.mName, "召唤独狼")) {
            // These two named skills start their cooldown right away with no target and no
            // message.
            LordsFightSkillMgr.getInstance().selectSkill(1);
            startCooldown();

        } else if (StringUtils.equals(skill.mName, "召唤狼群")) {
            LordsFightSkillMgr.getInstance().selectSkill(3);
            startCooldown();

        } else if (StringUtils.equals(skill.mName, "移形换影")) {
            // No cooldown here; it starts in teleportTo only once a target is picked.
            showTargetSelector();
        }


        //判断是不是“对自己施法”的技能
        else if (skill.mForWho == 0) {
            // Self-cast: buffs and enchants apply locally and no SkillMsg is posted.
            LordsFightSkillMgr.getInstance().applyBuffs(skill.mBuffers);
            applyWeaponEnchants();
            startCooldown();
        }

        //判断是不是“对任意玩家”施法的技能
        else if (skill.mForWho == 1) {
            // Cooldown and message wait for useSkillOn, so closing the dialog without a pick
            // leaves the skill castable.
            TargetSelectDialog dialog = new TargetSelectDialog(getContext());
            dialog.setOnSelectListener(this::useSkillOn);
            dialog.show();
        }

        //判断是不是“对所有玩家（除自己外）施法”的技能
        else if (skill.mForWho == 2) {
            List<GamePlayerInfo> players = PlayerManager.getInstance().getPlayers();
            // Skips the local client, e.g. with players self, B and C, buffs go to B and C only.
            for (int i = 0; i < players.size(); i++) {
                if (StringUtils.equals(players.get(i).clientId, GameContext.clientId)) {
                    continue;
                }
                LordsFightSkillMgr.getInstance().applyBuffsTo(skill.mBuffers, players.get(i).clientId);
            }
            applyWeaponEnchants();
            startCooldown();

            // An empty target id marks this cast as aimed at every other player.
            LordsFightSkillMgr.SkillMsg msg = new LordsFightSkillMgr.SkillMsg(GameContext.clientId, "", skill.mName);
            MessageBus.getInstance().post(msg);
        }


    }

    /**
     * Dialog callback for targeted skills; it applies the current skill's buffs to the picked
     * player and reports the cast with that target id.
     */
    void useSkillOn(String targetId) {
        LordsFightSkillMgr.getInstance().applyBuffsTo(skill.mBuffers, targetId);
        applyWeaponEnchants();
        startCooldown();

        LordsFightSkillMgr.SkillMsg msg = new LordsFightSkillMgr.SkillMsg(GameContext.clientId, targetId, skill.mName);
        MessageBus.getInstance().post(msg);
    }

    /**
     * With no enchants, no weapon timer starts, so refreshWeapon runs only after casts that
     * changed the weapon.
     */
    private void applyWeaponEnchants() {
        if ((skill.mWeaponEnchants == null) || (skill.mWeaponEnchants.size() == 0)) {
            return;
        }
        LordsFightSkillMgr.getInstance().applyEnchants(skill.mWeaponEnchants);

        this.startSkillTimer();
    }

    private void showTargetSelector() {
        TargetSelectDialog dialog = new TargetSelectDialog(getContext());
        dialog.setOnSelectListener(this::teleportTo);
        dialog.show();
    }

    void teleportTo(String target) {
        ToHostPosInfo msg = new ToHostPosInfo();
        msg.fromClientId = GameContext.clientId;
        msg.toClientId = target;
        MessageBus.getInstance().post(msg);

        startCooldown();

        LordsFightSkillMgr.SkillMsg skillMsg = new LordsFightSkillMgr.SkillMsg(GameContext.clientId, target, "移形换影");
        MessageBus.getInstance().post(skillMsg);
    }

    // 技能持续时间结束后恢复武器
    private void startSkillTimer() {
        // Fires once after mSkillTime seconds and delivers on the main thread. Errors are
        // swallowed by the empty handler.
        Observable.timer(skill.mSkillTime, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, throwable -> {
                });
    }

    void onTimerTick(Long aLong) {
        this.resetSkill();
    }

    private void resetSkill() {
        LordsFightSkillMgr.getInstance().refreshWeapon();
    }

    /**
     * Example with cooldown 3: "3" shows at once, then 3, 2, 1, 0 at 1 s to 4 s, and take(4)
     * completes, so the skill is castable again after cooldown + 1 seconds.
     */
    private void startCooldown() {
        this.castable = false;
        this.cdLayer.setVisibility(VISIBLE);
        setCooldownText(cooldown);

        // The local copy fixes the count for this run even if setSkillInfo changes cooldown
        // mid-countdown.
        int cd = cooldown;
        // 每秒刷新一次剩余冷却时间，结束后恢复可用
        Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .take(cd + 1)
                .map(aLong -> cd - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .map(aLong -> (int) aLong.longValue())
                .doOnNext(this::setCooldownText)
                .subscribe(sec -> { }, throwable -> {
                }, this::onCooldownFinished);
    }



    /**
     * Runs on the main thread as the completion of the countdown stream.
     */
    void onCooldownFinished() {
        this.hideCooldown();
    }

    private void hideCooldown() {
        this.cdLayer.setVisibility(GONE);
        this.castable = true;
    }

    private void setCooldownText(int sec) {
        this.cdTimeView.setText(sec + "");
    }
}
