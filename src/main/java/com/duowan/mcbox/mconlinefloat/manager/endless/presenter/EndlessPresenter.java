/*
 * Drives the endless game's floating overlay on one device. start brings up the hero-type,
 * map-data and hero managers, then joins EndlessManager as its listener and subscribes to the room
 * EventBus and to EventBusHelper. stop undoes the same steps in reverse order and closes the
 * window and both dialogs. State changes from EndlessManager switch between the hero picker, the
 * in-game status line and the result dialog. Bus events keep the status text, score, upgrade
 * button and skill bar current.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.presenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.EndlessPlayerData;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELGameOverEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELLevelInfoEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELMonsterCountdownEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELPlayerDataChangeEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.bean.event.ELUpgradeEvent;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.ELHeroMgr;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.ELHeroTypeMgr;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.ELMapDataMgr;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessEventManager;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.mcbox.mconlinefloat.ui.gameView.endless.EndlessSkillItem;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.EndlessSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.Hero;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.HeroType;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * What an endless room shows each player over the game: the heroes to pick from with the time
 * left to pick, then the level's time and monsters, the hero's level and points with the upgrade
 * when they are enough, the hero's skill buttons, and at the end the outcome with everyone's
 * points.
 */
public class EndlessPresenter implements EndlessManager.Listener {

    /**
     * The score, upgrade and Hero handlers are not listed here; they rely on the EventBusHelper
     * registration in start.
     */
    private static final Class<?>[] ROOM_EVENTS = {ELLevelInfoEvent.class, ELMonsterCountdownEvent.class,
            ELGameOverEvent.class};

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView statusText;
    private final TextView scoreText;
    private final Button upgradeButton;
    private final LinearLayout skillBar;
    private ChoiceDialog heroDialog;
    private ChoiceDialog resultDialog;
    /**
     * Last game-over event heard. showResult reads it for the dialog title and uses an empty title
     * while it is still null.
     */
    private ELGameOverEvent gameOver;
    /**
     * Pairs start with stop so neither runs twice; a repeated start would register this object on
     * the buses again.
     */
    private boolean started;

    public EndlessPresenter(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.endless_game_layer);
        View view = window.getView();
        statusText = (TextView) view.findViewById(R.id.endless_status_tv);
        scoreText = (TextView) view.findViewById(R.id.endless_score_tv);
        upgradeButton = (Button) view.findViewById(R.id.endless_upgrade_btn);
        skillBar = (LinearLayout) view.findViewById(R.id.endless_skill_bar);
        // The button only asks ELHeroMgr to upgrade. ELUpgradeEvent decides whether the button is
        // visible at all.
        upgradeButton.setOnClickListener(v -> ELHeroMgr.getInstance().upgradeHero(false));
    }

    public void start() {
        // The managers start before EndlessManager and the bus subscriptions, so they are already
        // running when the first state and events reach this presenter.
        if (started) {
            return;
        }
        started = true;
        ELHeroTypeMgr.getInstance().start();
        ELMapDataMgr.getInstance().load();
        ELHeroMgr.getInstance().start();
        EndlessManager.getInstance().start(this);
        for (Class<?> c : ROOM_EVENTS) {
            EventBus.getInstance().register(this, c);
        }
        EventBusHelper.register(this);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // Teardown runs in the reverse order of start: the bus subscriptions end first, then the
        // managers stop.
        EventBusHelper.unregister(this);
        for (Class<?> c : ROOM_EVENTS) {
            EventBus.getInstance().unregister(this, c);
        }
        EndlessManager.getInstance().stop();
        ELHeroMgr.getInstance().stop();
        ELMapDataMgr.getInstance().unregister();
        ELHeroTypeMgr.getInstance().stop();
        dismiss(heroDialog);
        dismiss(resultDialog);
        window.hide();
    }

    @Override
    public void onState(String state) {
        switch (state) {
            case EndlessEventManager.SELECT_HERO:
                // A new selection round closes the previous round's result dialog before it offers
                // heroes.
                dismiss(resultDialog);
                showHeroes();
                status(context.getString(R.string.endless_pick_hero));
                break;
            case EndlessEventManager.GAMING:
                // Fighting has begun, so the picker closes even if no hero was chosen.
                dismiss(heroDialog);
                break;
            case EndlessEventManager.GAME_OVER:
                showResult();
                break;
            default:
                break;
        }
    }

    private void showHeroes() {
        List<HeroType> heroes = ELHeroTypeMgr.getInstance().getHeroTypes();
        // Without loaded hero types there is nothing to offer, so no dialog appears.
        if (heroes == null) {
            return;
        }
        // Names keep the list's order, so the picked position indexes the same HeroType in heroes.
        List<String> names = new ArrayList<>();
        for (HeroType h : heroes) {
            names.add(h.mName);
        }
        // Closing an earlier picker first keeps two dialogs from stacking if SELECT_HERO arrives
        // again.
        dismiss(heroDialog);
        heroDialog = new ChoiceDialog(context, context.getString(R.string.endless_pick_hero), names)
                .onPick(position -> {
                    ELHeroMgr.getInstance().selectHero(heroes.get(position));
                    dismiss(heroDialog);
                });
        // The picker cannot be cancelled; it closes only on a pick or on the GAMING state.
        heroDialog.setCancelable(false);
        heroDialog.show();
    }

    @Override
    public void onSelectHeroTime(int seconds) {
        // Until a hero is picked, the line counts down the seconds left; after that it names the
        // chosen hero.
        if (ELHeroMgr.getInstance().getSelectedHero() == null) {
            status(context.getString(R.string.endless_pick_hero_time, seconds));
        } else {
            status(context.getString(R.string.endless_hero, ELHeroMgr.getInstance().getSelectedHero().mName));
        }
    }

    @Subscribe
    public void onEventMainThread(ELLevelInfoEvent event) {
        status(context.getString(R.string.endless_level_info, event.level, event.leftMonsterCount, event.leftTime));
    }

    @Subscribe
    public void onEventMainThread(ELMonsterCountdownEvent event) {
        status(context.getString(R.string.endless_next_level, event.level, event.time));
    }

    /**
     * Sticky, so a presenter that registers late still receives the current level and score. Each
     * update also reveals the overlay.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(ELPlayerDataChangeEvent event) {
        scoreText.setText(context.getString(R.string.endless_score, event.currentLevel, event.currentScore));
        window.show();
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(ELUpgradeEvent event) {
        // GONE rather than INVISIBLE, so the button takes no room while no upgrade is available.
        upgradeButton.setVisibility(event.upgradeAble ? View.VISIBLE : View.GONE);
    }

    /** The hero at his level now: his skills' buttons. */
    @Subscribe(sticky = true)
    public void onEventMainThread(Hero hero) {
        // The bar is rebuilt from nothing for each Hero event, so a level change never leaves old
        // skill buttons behind.
        skillBar.removeAllViews();
        if (hero.mSkills == null) {
            return;
        }
        for (String name : hero.mSkills) {
            // Names that ELHeroTypeMgr cannot resolve are skipped, so the bar can hold fewer
            // buttons than mSkills has names.
            EndlessSkill skill = ELHeroTypeMgr.getInstance().getSkill(name);
            if (skill != null) {
                EndlessSkillItem item = new EndlessSkillItem(context);
                item.setSkillInfo(skill);
                item.setContentDescription(name);
                // Each button is 48 dp wide, converted to pixels by screen density: 96 px at
                // density 2.0, or 72 px at 1.5.
                skillBar.addView(item, new LinearLayout.LayoutParams(
                        (int) (48 * context.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        window.show();
    }

    @Subscribe
    public void onEventMainThread(ELGameOverEvent event) {
        // The event is only stored here; the dialog waits for the GAME_OVER state, which calls
        // showResult.
        gameOver = event;
    }

    private void showResult() {
        // The overlay hides while the result dialog is up. Any later status or score update shows
        // it again.
        window.hide();
        ELHeroMgr.getInstance().getAllPlayerData().subscribe(all -> {
            List<String> rows = new ArrayList<>();
            for (EndlessPlayerData p : all.values()) {
                rows.add(context.getString(R.string.endless_result_row, p.nickname, p.heroName, p.totalScore, p.killMonsterNum));
            }
            // The title takes won or lost from isSuccess and adds the level and usedTime divided
            // by 1000.
            String title = gameOver == null ? "" : context.getString(gameOver.isSuccess ? R.string.endless_won
                    : R.string.endless_lost, gameOver.level, gameOver.usedTime / 1000);
            dismiss(resultDialog);
            resultDialog = new ChoiceDialog(context, title, rows).onClose(() -> { });
            resultDialog.show();
        }, Throwable::printStackTrace);
    }

    private void status(String text) {
        statusText.setText(text);
        window.show();
    }

    private static void dismiss(android.app.Dialog dialog) {
        // Does nothing for null or for a dialog that is already closed, so callers need no checks.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
