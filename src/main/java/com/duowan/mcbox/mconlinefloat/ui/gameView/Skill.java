/*
 * Skill button built from a layout holding an icon, a cooldown overlay and a countdown label.
 * setSkillInfo binds the click action according to gameType: for 3 it looks the skill up in
 * RecklessHeroManager's skill map and loads its icon, for 2 it matches the names 召唤狼 and 狂暴 to
 * fixed actions. Every cast goes through startCooldown, which clears ready, shows the overlay and
 * runs a once-per-second Rx countdown whose completion hides the overlay and sets ready again.
 * Touches on the icon are also passed to an optional TouchListener.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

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
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcmob.MobManager;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.RecklessHeroManager;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.RDevelopmentGameIntf;
import com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero.SkillTargetDialog;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.zaltalix.core.model.recklesshero.RecklessHeroSkill;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 技能按钮，释放后显示冷却倒计时
 */
public class Skill extends FrameLayout {
    private String skillName = "";
    /**
     * Gate for every click handler; cleared by startCooldown and restored only by
     * resetCooldownView.
     */
    private boolean ready = true;
    private ImageView iconView = null;
    private RelativeLayout cdLayer = null;
    private AntixTextView cdTimeView = null;
    private TouchListener touchListener = null;

    /**
     * Defaults to 3; setMGameType must run before setSkillInfo, since both binding and cooldown
     * branch on it.
     */
    private int gameType = 3;

    public void setMGameType(int gameType) {
        this.gameType = gameType;
    }

    public interface TouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public void setOnTouchEvent(TouchListener touchListener) {
        this.touchListener = touchListener;
    }


    public Skill(Context context) {
        super(context);
        initView();
    }

    public Skill(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Skill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Skill(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_reck_less_skill, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        iconView = (ImageView) view.findViewById(R.id.main_layer);
        cdLayer = (RelativeLayout) view.findViewById(R.id.cd_layer);
        cdTimeView = (AntixTextView) view.findViewById(R.id.cd_time_view);

        iconView.setOnTouchListener(this::dispatchTouch);
    }

    /**
     * Returns false so the touch is not consumed and the icon's click listener still fires.
     */
    boolean dispatchTouch(View v, MotionEvent event) {
        if (null != touchListener) {
            touchListener.onTouch(v, event);
        }
        return false;
    }

    /**
     * For type 3 the click handler and icon are set only once the skill map emits; names or types
     * not matched here leave the icon without a click handler.
     */
    public void setSkillInfo(String skillName) {
        this.skillName = skillName;

        if (this.gameType == 3) {
            RecklessHeroManager.getInstance().getSkillMap().subscribe(
                    skillMap -> bindSkillIcon(skillName, skillMap), Throwable::printStackTrace);
        } else if (this.gameType == 2) {
            if (this.skillName.equals("召唤狼")) {
                iconView.setOnClickListener(this::onCallWolfClick);
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.img_call_skill));
            } else if (this.skillName.equals("狂暴")) {
                iconView.setOnClickListener(this::onBuffClick);
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.aruisi_skill));
            }
        }
    }

    void bindSkillIcon(String serverSkillId, android.support.v4.util.ArrayMap<String, RecklessHeroSkill> serverSkillList) {
        // The skill name given to setSkillInfo is used as the key into the skill map.
        RecklessHeroSkill skill = (RecklessHeroSkill) serverSkillList.get(serverSkillId);
        iconView.setOnClickListener(v -> onSkillClick(skill, serverSkillId, v));
        Picasso.with(getContext()).load(skill.icon).into(iconView);
    }

    /**
     * Self-targeted skills cast at once and start the cooldown; skills for others open a target
     * dialog, and the cooldown starts only if the dialog reports phase 1.
     */
    void onSkillClick(RecklessHeroSkill skill, String skillId, View v) {
        if (!ready) {
            return;
        }

        if (skill.forOther) {
            // With one player or fewer in the list there is no one else to target, so only a toast
            // is shown.
            if (PlayerManager.getInstance().getPlayerList().size() <= 1) {
                ToastUtils.showToastText("没有找到对其他玩家释放技能");
            } else {
                SkillTargetDialog dialog = new SkillTargetDialog(getContext(), skillId);
                dialog.setResultListener(this::onPhaseChange);
                dialog.show();
            }
        } else {
            RDevelopmentGameIntf.getInstance().castSkill(skillId, GameContext.localPlayer);
            startCooldown();
        }
    }

    void onPhaseChange(int phase) {
        if (phase == 1) {
            startCooldown();
        }
    }

    /**
     * Set only for the two type-2 skills; other names keep whatever value was left from before.
     */
    int cdSeconds = 0;

    void onCallWolfClick(View v) {
        // 召唤狼
        if (ready) {
            startCooldown();
            // Counts down from 3, spawning three wolves per cast.
            for (int i = 3; i > 0; i--) {
                MobManager.getInstance().spawnWolf();
            }
        }
    }

    void onBuffClick(View v) {
        // 狂暴：添加力量、速度和夜视效果
        if (ready) {
            startCooldown();
            List<BuffMsg> buffMsgList = new ArrayList<>();
            // Three buffs are added together, each with the same trailing arguments.
            BuffMsg buffMsg1 = new BuffMsg("DAMAGE_BOOST", null, 10, 3);
            BuffMsg buffMsg2 = new BuffMsg("MOVEMENT_SPEED", null, 10, 3);
            BuffMsg buffMsg3 = new BuffMsg("NIGHT_VISION", null, 10, 3);
            buffMsgList.add(buffMsg1);
            buffMsgList.add(buffMsg2);
            buffMsgList.add(buffMsg3);
            BuffManager.getInstance().addBuffs(buffMsgList);
        }
    }

    /**
     * The ready flag is cleared before anything else, so repeated clicks during a cast are
     * ignored.
     */
    private void startCooldown() {
        ready = false;
        cdLayer.setVisibility(View.VISIBLE);

        if (this.gameType == 3) {
            RecklessHeroManager.getInstance().getSkillMap().subscribe(this::refreshCooldown, Throwable::printStackTrace);
        } else if (this.gameType == 2) {
            if (skillName.equals("召唤狼")) {
                // 召唤狼 waits 45 seconds and 狂暴 waits 25.
                cdSeconds = 45;
            } else if (skillName.equals("狂暴")) {
                cdSeconds = 25;
            }
            cdTimeView.setText(cdSeconds + "");

            // 每秒刷新一次剩余冷却时间
            Observable.interval(1000L, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .onBackpressureDrop()
                    .take(cdSeconds + 1)
                    .map(this::remainingSeconds)
                    .observeOn(AndroidSchedulers.mainThread()).map(time -> (int) time.longValue()).doOnCompleted(this::resetCooldown)
                    .subscribe(this::showCooldownText, Throwable::printStackTrace);
        }
    }

    /**
     * Same countdown as the type-2 path but driven by the skill's cdTime, with the full value
     * shown before the first tick.
     */
    void refreshCooldown(android.support.v4.util.ArrayMap<String, RecklessHeroSkill> serverSkillList) {
        final RecklessHeroSkill skill = (RecklessHeroSkill) serverSkillList.get(skillName);
        showCooldownText((int) skill.cdTime);

        // 每秒刷新一次剩余冷却时间
        Observable.interval(1000L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .onBackpressureDrop()
                .take((int) skill.cdTime + 1)
                .map(time -> (int) skill.cdTime - time)
                .observeOn(AndroidSchedulers.mainThread()).map(time -> (int) time.longValue()).doOnCompleted(this::onCooldownEnd)
                .subscribe(this::showCooldownText, Throwable::printStackTrace);
    }

    void resetCooldown() {
        resetCooldownView();
    }

    /**
     * Reads cdSeconds on every tick, so the remaining time is computed from the field's current
     * value.
     */
    Long remainingSeconds(Long time) {
        return cdSeconds - time;
    }

    void onCooldownEnd() {
        // 处理cd完成后界面状态更新
        resetCooldownView();
    }

    /**
     * Ends every cooldown: hides the overlay and lets the next click through.
     */
    private void resetCooldownView() {
        cdLayer.setVisibility(View.GONE);
        ready = true;
    }

    private void showCooldownText(int remainingSeconds) {
        cdTimeView.setText(remainingSeconds + "");
    }
}
