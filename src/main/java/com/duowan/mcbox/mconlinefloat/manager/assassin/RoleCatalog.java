/*
 * Holds the assassin settings for the room. The host loads the map's "assassin" config and posts
 * it on the room EventBus, and each registered player stores what arrives. start registers before
 * the host posts. Until settings arrive, getSettings is null and getRoles is empty.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinRole;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinSettings;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of an assassin game (its roles, time, gold): the map's "assassin" file, which the
 * host reads and shares with the room.
 */
public class RoleCatalog {

    private static final RoleCatalog INSTANCE = new RoleCatalog();

    private AssassinSettings settings;

    public static RoleCatalog getInstance() {
        return INSTANCE;
    }

    public void start() {
        EventBus.getInstance().register(this, AssassinSettings.class);
        if (GameContext.isHost()) {
            try {
                // A null result posts nothing; an IOException is only printed and posts nothing
                // either, so players are left without settings.
                AssassinSettings loaded = ConfigLoader.load("assassin", AssassinSettings.class);
                if (loaded != null) {
                    EventBus.getInstance().post(loaded);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        // Settings are not cleared on stop; the last ones stay readable.
        EventBus.getInstance().unregister(this, AssassinSettings.class);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(AssassinSettings event) {
        settings = event;
    }

    public AssassinSettings getSettings() {
        return settings;
    }

    public List<AssassinRole> getRoles() {
        // Returns the settings' own list, not a copy; a fresh empty list when nothing has arrived.
        return settings == null || settings.roles == null ? new ArrayList<>() : settings.roles;
    }
}
