/*
 * Shows the tip overlay of a started race and fills its bar with one button per skill of the
 * player. setTipVisible(true) shows the window and subscribes to the manager's list of the
 * player's skills, and each list it receives rebuilds the bar through showSkills(). hideTip()
 * drops that subscription and hides the window, so no list arrives while the tip is gone.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.RecklessHeroManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.mcbox.mconlinefloat.ui.gameView.Skill;

import rx.Subscription;

/**
 * The tip of a started race (strike the gold block at the end) with the player's skill buttons.
 */
public class RecklessHeroTipView {

    private final Context context;
    private final GameOverlayWindow window;
    private final LinearLayout skillBar;
    /**
     * The one live subscription to the player's skills; it is null while the tip is hidden.
     */
    private Subscription skills;

    public RecklessHeroTipView(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.reckless_tip_layer);
        skillBar = (LinearLayout) window.getView().findViewById(R.id.reckless_skill_bar);
    }

    public void setTipVisible(boolean visible) {
        if (!visible) {
            hideTip();
            return;
        }
        window.show();
        // Drops the earlier subscription before making a new one, so that only one stream rebuilds
        // the bar when the tip is shown again.
        if (skills != null) {
            skills.unsubscribe();
        }
        skills = RecklessHeroManager.getInstance().getMySkills().subscribe(this::showSkills, Throwable::printStackTrace);
    }

    void showSkills(String[] names) {
        // Each list replaces the whole bar, so skills that are no longer in the list go away.
        skillBar.removeAllViews();
        for (String name : names) {
            // A null entry is skipped rather than turned into an empty button.
            if (name == null) {
                continue;
            }
            Skill skill = new Skill(context);
            skill.setMGameType(3);
            skill.setSkillInfo(name);
            skill.setContentDescription(name);
            // Each button is 48dp wide, converted to pixels with the screen density (a density of
            // 2 gives 96px), and fills the bar's height.
            skillBar.addView(skill, new LinearLayout.LayoutParams(
                    (int) (48 * context.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideTip() {
        if (skills != null) {
            skills.unsubscribe();
            skills = null;
        }
        window.hide();
    }
}
