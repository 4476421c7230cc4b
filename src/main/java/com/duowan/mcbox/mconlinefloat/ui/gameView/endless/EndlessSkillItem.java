/*
 * Renders one skill button with an icon and a cooldown overlay, and carries out the skill when
 * tapped. setSkillInfo supplies the skill and its cooldown. A click passes the enabled check into
 * useSkill, which picks an action by the skill's name or its target setting and then calls
 * startCooldown. startCooldown disables clicks and counts down once per second on the main thread
 * until onCooldownEnd hides the overlay and re-enables clicks. Skills with weapon enchants also
 * start a second timer that clears the skill effects once the skill time has passed, and touches
 * are forwarded to an optional listener without being consumed.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.endless;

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
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessSkillManager;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.EndlessSkill;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EndlessSkillItem extends FrameLayout {


    private ImageView iconView = null;
    private RelativeLayout cdLayer = null;
    private AntixTextView cdTimeView = null;
    private OnSkillTouchListener skillTouchListener = null;
    /**
     * Cooldown length in seconds, copied from the skill in setSkillInfo; it stays zero until then.
     */
    int skillCd = 0;
    private EndlessSkill skill = null;
    /**
     * Click gate: startCooldown clears it and endCooldown sets it again, so taps during a cooldown
     * are ignored.
     */
    private boolean enabled = true;

    public EndlessSkillItem(Context context) {
        super(context);
        initViews();
    }

    public EndlessSkillItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EndlessSkillItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EndlessSkillItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setOnTouchEvent(OnSkillTouchListener skillTouchListener) {
        this.skillTouchListener = skillTouchListener;
    }

    /**
     * The skill must be non-null, since its fields are read at once. The icon is loaded only when
     * the icon string is non-empty; otherwise the current image stays.
     */
    public void setSkillInfo(EndlessSkill skill) {
        this.skill = skill;
        skillCd = this.skill.mSkillCd;
        if (!StringUtils.isEmpty(this.skill.mIcon)) {
            Picasso.with(getContext()).load(this.skill.mIcon).into(iconView);
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.endless_skill, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iconView = (ImageView) contentView.findViewById(R.id.main_layer);
        cdLayer = (RelativeLayout) contentView.findViewById(R.id.cd_layer);
        cdTimeView = (AntixTextView) contentView.findViewById(R.id.cd_time_view);

        iconView.setOnTouchListener(this::onTouch);

        iconView.setOnClickListener(this::onClick);
    }

    /**
     * Forwards every touch to the listener, if one is set, and returns false so the event is not
     * consumed and the click listener still fires.
     */
    boolean onTouch(View v, MotionEvent event) {
        if (skillTouchListener != null) {
            skillTouchListener.onTouch(v, event);
        }
        return false;
    }


    void onClick(View view) {
        if (!enabled) {
            return;
        }
        useSkill();
    }

    private void useSkill() {
        if (skill == null) {
            return;
        }

        // The two fixed skill names call summon with 1 and 3 respectively and go straight to
        // cooldown, with no items, buffers or enchants.
        if (StringUtils.equals(skill.mName, "召唤独狼")) {
            // 召唤独狼
            EndlessSkillManager.getInstance().summon(1);
            startCooldown();
        } else if (StringUtils.equals(skill.mName, "召唤狼群")) {
            // 召唤狼群
            EndlessSkillManager.getInstance().summon(3);
            startCooldown();
        } else {

            // Every other skill hands over its items first, whatever its target setting.
            if (skill.mItems != null && !skill.mItems.isEmpty()) {
                EndlessSkillManager.getInstance().addItems(skill.mItems);
            }


            // mForWho 0 applies the buffers through the overload without a client id, and 2
            // applies them once per player's clientId. Any other value grants only the items, with
            // no buffers, enchants or cooldown.
            if (skill.mForWho == 0) {
                EndlessSkillManager.getInstance().applyBuffers(skill.mBuffers);

                applyWeaponEnchants();
                startCooldown();
            } else if (skill.mForWho == 2) {
                List<GamePlayerInfo> items = PlayerManager.getInstance().getPlayers();
                for (int i = 0; i < items.size(); i++) {
                    EndlessSkillManager.getInstance().applyBuffers(skill.mBuffers, items.get(i).clientId);
                }
                applyWeaponEnchants();
                startCooldown();
            }

        }

    }

    private void applyWeaponEnchants() {
        // Without enchants no countdown starts, so clearEffects is only scheduled for skills that
        // enchant weapons.
        if (skill.mWeaponEnchants == null || skill.mWeaponEnchants.size() == 0) {
            return;
        }

        // 附魔武器
        EndlessSkillManager.getInstance().enchantWeapons(skill.mWeaponEnchants);
        startCountdown();
    }

    private void startCountdown() {
        // Worked case: an mSkillTime of 10 takes 11 one-second ticks, values 10 down to 0, and
        // release then runs on the main thread about 11 seconds after the cast. The tick values
        // themselves are discarded.
        final int countdown = skill.mSkillTime;

        // Clears the skill effects once the skill time has run out
        Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .take(countdown + 1)
                .map(time -> countdown - time)
                .observeOn(AndroidSchedulers.mainThread())
                .map(time -> (int) time.longValue())
                .doOnCompleted(this::release)
                .subscribe(time -> { });
    }

    void onCooldownEnd() {
        endCooldown();
    }

    void release(){
        stopEffects();
    }

    private void stopEffects() {
        EndlessSkillManager.getInstance().clearEffects();
    }

    private void startCooldown() {
        enabled = false;
        // The overlay shows the full cooldown immediately, before the first tick arrives.
        cdLayer.setVisibility(View.VISIBLE);
        cdTimeView.setText(skillCd + "");

        int cooldown = skillCd;

        // interval emits 0, 1, 2, ... one second apart, and take(cooldown + 1) keeps that many
        // ticks, each mapped to cooldown minus tick. With skillCd 5 the text reads 5 (set above),
        // then 5, 4, 3, 2, 1, 0 over about 6 seconds, and then onCooldownEnd re-enables the item.
        // observeOn moves text updates and completion onto the main thread.
        Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .take(cooldown + 1)
                .map(time -> cooldown - time)
                .observeOn(AndroidSchedulers.mainThread())
                .map(time -> (int) time.longValue())
                .doOnCompleted(this::onCooldownEnd)
                .subscribe(this::showCountdown, throwable -> { });
    }

    private void endCooldown() {
        cdLayer.setVisibility(View.GONE);
        enabled = true;
    }

    private void showCountdown(int time) {
        cdTimeView.setText(time + "");
    }

    public interface OnSkillTouchListener {
        void onTouch(View v, MotionEvent event);
    }
}
