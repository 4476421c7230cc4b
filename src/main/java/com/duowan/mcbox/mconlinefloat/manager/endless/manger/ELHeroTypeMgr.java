/*
 * Holds the endless settings used for hero picking. start registers for EndlessData on the room's
 * EventBus. On the host only, it then loads the "endless" config and posts it. Each device keeps
 * the posted copy through the sticky handler, and the getters read from it, giving null or zero
 * until it arrives. stop only unregisters, so the last data stays.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.ItemListBuilder;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.EndlessData;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.EndlessSkill;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.Hero;
import com.duowan.zaltalix.core.retrofit.model.tinygame.endless.HeroType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The heroes and skills of an endless game: the map's "endless" settings, which the host reads
 * and shares with the room (EventBus), so every player can pick among the same heroes.
 */
public class ELHeroTypeMgr {

    private static final ELHeroTypeMgr INSTANCE = new ELHeroTypeMgr();

    /**
     * Null until the first EndlessData arrives, and never cleared afterwards.
     */
    private EndlessData data;

    public static ELHeroTypeMgr getInstance() {
        return INSTANCE;
    }

    public void start() {
        EventBus.getInstance().register(this, EndlessData.class);
        if (GameContext.isHost()) {
            try {
                EndlessData loaded = ConfigLoader.load("endless", EndlessData.class);
                // A null load posts nothing, so the room gets no settings; a read failure is only
                // printed.
                if (loaded != null) {
                    EventBus.getInstance().post(loaded);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        EventBus.getInstance().unregister(this, EndlessData.class);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(EndlessData event) {
        data = event;
    }

    /** The heroes to pick from, null before the settings came. */
    public List<HeroType> getHeroTypes() {
        // Null, not an empty list, before the settings arrive, so callers must check.
        return data == null ? null : data.mHeroTypes;
    }

    public EndlessSkill getSkill(String name) {
        // Null when the settings, the skill map or that name is missing.
        return data == null || data.mSkills == null ? null : data.mSkills.get(name);
    }

    /** Seconds a dead player waits to come back. */
    public int getDeathTime() {
        // 0 before the settings arrive, so a respawn timer built on it fires at once.
        return data == null ? 0 : data.mDeathTime;
    }

    /** A hero level's weapons and props. */
    public static List<Item> getHeroItems(Hero hero) {
        // Joins the level's weapons and props into one item list through ItemListBuilder.
        return ItemListBuilder.build(hero.mWeapons, hero.mProps);
    }
}
