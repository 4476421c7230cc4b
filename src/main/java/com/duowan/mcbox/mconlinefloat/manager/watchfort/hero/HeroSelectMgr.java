/*
 * Runs the hero pick. listen hooks EventBus for the team and seat events, and MessageBus for
 * HeroSelectInfo requests. Only the host builds teamInfo (in setTeamInfo), so only the host's
 * onSelect acts. startSelect opens the pick. onSelect and assignRemaining fill in heroes, and
 * share posts teamInfo again with a new HeroSeatsEvent. finish closes the pick.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortVocationMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.team.PlayerTeamInfo;
import com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocation;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * The hero pick of a watch fort room: each player asks the host for a hero (HeroSelectInfo);
 * the host gives it unless a team mate holds it, and shares the teams' heroes
 * (HeroSelectTeamInfo) and seats (HeroSeatsEvent, which the pick's view shows) with the room.
 */
public class HeroSelectMgr {

    private static final HeroSelectMgr INSTANCE = new HeroSelectMgr();

    /**
     * The host's working copy of the teams with heroes. It is changed in place and posted again by
     * share.
     */
    private HeroSelectTeamInfo teamInfo;
    /**
     * Set by startSelect and cleared by finish; requests outside that window are dropped.
     */
    private boolean selecting;
    private boolean listening;

    public static HeroSelectMgr getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            EventBus.getInstance().register(this, HeroSelectTeamInfo.class);
            EventBus.getInstance().register(this, HeroSeatsEvent.class);
            MessageBus.getInstance().subscribe(HeroSelectInfo.class, this::onSelect);
        }
    }

    /** The teams are set: the host shares them with no heroes yet. */
    public synchronized void setTeamInfo(PlayerTeamInfo info) {
        if (GameContext.isHost()) {
            teamInfo = new HeroSelectTeamInfo(info);
            EventBus.getInstance().post(teamInfo);
        }
    }

    /** The pick opens: the host shares the empty seats. */
    public synchronized void startSelect() {
        selecting = true;
        if (GameContext.isHost() && teamInfo != null) {
            EventBus.getInstance().post(new HeroSeatsEvent(teamInfo));
        }
    }

    /** The local player asks for a hero. */
    public void selectHero(String heroName) {
        // Sent over MessageBus, which onSelect listens to.
        MessageBus.getInstance().post(new HeroSelectInfo(GameContext.myUserId, heroName));
    }

    synchronized void onSelect(HeroSelectInfo pick) {
        // Only the host ever has teamInfo, so other devices drop every request here. A null hero
        // cannot clear a pick.
        if (!selecting || teamInfo == null || pick.heroName == null) {
            return;
        }
        for (List<HeroSelectInfo> team : teams()) {
            HeroSelectInfo player = find(team, pick.clientId);
            // takenBy skips the asker himself, so asking again for his own hero still succeeds and
            // posts again.
            if (player != null && !takenBy(team, pick.heroName, pick.clientId)) {
                player.heroName = pick.heroName;
                share();
            }
        }
    }

    /** The host gives each player without a hero the first free one his team has not taken. */
    public void assignRemaining(List<WatchFortVocation> vocations) {
        synchronized (this) {
            if (teamInfo == null) {
                return;
            }
            for (List<HeroSelectInfo> team : teams()) {
                for (HeroSelectInfo player : team) {
                    for (WatchFortVocation v : vocations) {
                        // Once a hero is set, the null check fails for the rest of the list, so
                        // each player gets the first hero that fits. Example: stone has A with
                        // Knight and B with none, and the list is Knight, Archer (locked), Mage; B
                        // skips Knight and Archer and gets Mage.
                        if (player.heroName == null && !v.lock && !takenBy(team, v.name, player.clientId)) {
                            player.heroName = v.name;
                        }
                    }
                }
            }
        }
        // Reached only when teamInfo is set. It posts even if no hero changed.
        share();
    }

    private List<List<HeroSelectInfo>> teams() {
        // Stone first, then wither. The lists are teamInfo's own, so changes made through them
        // change teamInfo.
        return java.util.Arrays.asList(teamInfo.stoneTeam, teamInfo.witherTeam);
    }

    private void share() {
        EventBus.getInstance().post(teamInfo);
        EventBus.getInstance().post(new HeroSeatsEvent(teamInfo));
    }

    private static HeroSelectInfo find(List<HeroSelectInfo> team, String userId) {
        for (HeroSelectInfo p : team) {
            if (StringUtils.equals(p.clientId, userId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * True when someone other than exceptUserId in this team holds the hero. Heroes held by the
     * other team don't count.
     */
    private static boolean takenBy(List<HeroSelectInfo> team, String heroName, String exceptUserId) {
        for (HeroSelectInfo p : team) {
            if (StringUtils.equals(p.heroName, heroName) && !StringUtils.equals(p.clientId, exceptUserId)) {
                return true;
            }
        }
        return false;
    }

    /** The teams with their heroes as the host shares them (the last ones, or the next). */
    public Observable<HeroSelectTeamInfo> getHeroTeamInfo() {
        return EventBus.getInstance().toObservable(HeroSelectTeamInfo.class);
    }

    public void obtainTeamInfo(Action1<HeroSelectTeamInfo> action) {
        // Errors are only printed; action gets each HeroSelectTeamInfo the observable emits.
        getHeroTeamInfo().subscribe(action, Throwable::printStackTrace);
    }

    /** The pick is over: no more heroes change. */
    public synchronized void finish() {
        selecting = false;
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(HeroSelectTeamInfo info) {
    }

    /** The seats go to the pick's view, on this player's overlay. */
    @Subscribe(sticky = true)
    public void onEventMainThread(HeroSeatsEvent seats) {
        // Each seat snapshot delivered here is passed on through EventBusHelper.postSticky.
        EventBusHelper.postSticky(seats);
    }
}
