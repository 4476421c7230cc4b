/*
 * Keeps the game's player list in step between the remote players info, fetched through the float
 * interface, and the local name map from McGameAgent, and reports results to a GameInfoCallback by
 * status code. refreshPlayers is the entry point. It answers from the cached lastPlayers and
 * playerInfo when it can. Otherwise it fetches the remote players, filters them down to names in
 * the local map and, if the counts differ, starts a 500 ms poll that fetches again until they
 * agree or the round limit is reached. The shared state lives in one instance, and every refresh
 * or new poll cancels the running pollSubscription first.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.os.RemoteException;
import android.text.TextUtils;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback;
import com.duowan.mcbox.mconlinefloat.controller.IpcBridge;
import com.duowan.mcbox.mconlinefloat.model.GameInfoCallback;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.util.AppContext;
import com.mojang.util.LauncherMcVersion;
import com.mojang.util.McInstallInfoUtil;

import rx.Observable;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PlayerListManager {
    /**
     * Created eagerly, so the constructor reads the installed game version when the class is
     * initialized.
     */
    private static final PlayerListManager INSTANCE = new PlayerListManager();
    /**
     * The last remote players info, already filtered when filterPlayers has run on it.
     */
    private GamePlayersInfo playerInfo;
    private Subscription pollSubscription;
    private int minorVersion;
    /**
     * True after a filter found the remote and local counts different; while it is true,
     * refreshPlayers skips its cached shortcuts and always fetches.
     */
    private boolean playersChanged = false;
    /**
     * The local player map from McGameAgent at the last fetch or accepted update, keyed by name;
     * null until the first one.
     */
    private TreeMap<String, String> lastPlayers;

    public PlayerListManager() {
        String mcVersion = McInstallInfoUtil.getMCVersion(AppContext.getApplication());
        LauncherMcVersion minecraftVersion = LauncherMcVersion.fromVersionString(mcVersion);
        // Only the minor part is kept; isVersionSupported compares it with 12.
        minorVersion = minecraftVersion.getMinor();
    }

    public static PlayerListManager getInstance() {
        return INSTANCE;
    }

    // Polling tick: rounds 1, 3 and 4 are skipped, polling stops from round 5 on.
    final void pollPlayers(ZaltaLixFloatInterface aidlCallback, GameInfoCallback callback, Long round) {
        // Ticks arrive every 500 ms starting at 500 ms, so round 0 fetches at 500 ms, round 2 at
        // 1500 ms and round 5 at 3000 ms. The round-5 tick cancels the timer but still runs one
        // last fetch.
        if (round != 1 && round != 3 && round != 4) {
            if (round >= 5) {
                SubscriptionUtil.cancelSubscription(pollSubscription);
            }

            try {
                aidlCallback.registerPlayersCallback(new OnGetPlayersInfoCallback.OnGetPlayersInfoCallbackStub() {
                    @Override
                    public void onPlayersInfo(GamePlayersInfo info) throws RemoteException {
                        playerInfo = info;
                        lastPlayers = McGameAgent.getInstance().getPlayerList();
                        // The poll ends and status 12 is sent with the filtered info once the
                        // remote and local counts agree, or on the last round whatever the result.
                        // Otherwise nothing is reported and the next tick fetches again.
                        if (!filterPlayers(PlayerListManager.this.playerInfo, lastPlayers) || round >= 5) {
                            SubscriptionUtil.cancelSubscription(pollSubscription);
                            callback.onStatusData(12, playerInfo);
                        }

                    }

                    @Override
                    public void onComplete() throws RemoteException {
                        // onComplete sends status 12 with no players info.
                        callback.onStatus(12);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                callback.onStatus(12);
            }

        }
    }

    private void updatePlayerIds(List<GamePlayersInfo.Player> playersInfo) {
        try {
            // The user's own id is cast to int and looked for among the player ids. The Boolean
            // that contains emits goes to ReportGameInfoAction, so a missing id ends in
            // reportGameInfoIfNeeded(false).
            int selfId = (int) IpcBridge.getService().getPersonalInfo().getUserId();
            Observable.from(playersInfo).map(PlayerIdMapper.getInstance()).contains(selfId).subscribe(ReportGameInfoAction.getInstance());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private boolean filterPlayers(GamePlayersInfo playersInfo, TreeMap<String, String> playerList) {
        // Keeps the remote players whose name, split at the comma, is a key of the local map, and
        // writes that list back into playersInfo, so callers see the filtered players afterwards.
        // For example, a local map of 3 names and 4 remote players of which 2 match gives 2 rather
        // than 3, so playersChanged becomes true.
        List filtered = (List) (Observable.from(playersInfo.getPlayers()).filter(PlayerFilterFunc.create(playerList))).toList().toBlocking().first();
        playersInfo.setPlayers(filtered);
        this.playersChanged = filtered.size() != playerList.size();
        return this.playersChanged;
    }

    public static boolean isSameContent(TreeMap<String, String> oldPlayersMap, TreeMap<String, String> newPlayerMaps) {
        // A null map on either side gives false. Only keys of the new map are checked, so keys
        // found only in the old map are ignored. Old {a=1, b=2} and new {a=1} give true; new {a=1,
        // c=3} gives false because c has no old value. Two empty maps give true.
        if (oldPlayersMap != null && newPlayerMaps != null) {
            Iterator<String> iterator = newPlayerMaps.keySet().iterator();

            String key;
            String oldValue;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                key = iterator.next();
                oldValue = oldPlayersMap.get(key);
            } while(TextUtils.equals(oldValue, newPlayerMaps.get(key)));

            return false;
        } else {
            return false;
        }
    }

    static Boolean isPlayerInMap(TreeMap map, GamePlayersInfo.Player player) {
        String[] playerName = ToastUtils.splitName(player.getName());
        // A name that does not split into exactly two parts never matches. Steve gives [Steve, ""]
        // and matches on Steve, and Steve,Alex also matches on Steve. a,b,c gives three parts and
        // fails.
        return playerName.length != 2 ? Boolean.valueOf(false) : Boolean.valueOf(map.containsKey(playerName[0]));
    }

    private void schedulePoll(final ZaltaLixFloatInterface aidlCallback, final GameInfoCallback callback) {
        // Any running poll is cancelled first so that only one timer feeds pollPlayers. With
        // backpressure dropped, ticks that arrive while a tick is still being handled are skipped
        // rather than queued.
        SubscriptionUtil.cancelSubscription(this.pollSubscription);
        this.pollSubscription = Observable.interval(500L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribe(PollResultAction.create(this, aidlCallback, callback));
    }

    /**
     * Only a false result, the user missing from the room's list, has the user's own join
     * reported again (the reportSelfGameInfo event); true sends nothing.
     */
    static void reportGameInfoIfNeeded(Boolean isSuccess) {
        if (!isSuccess.booleanValue()) {
            try {
                IpcBridge.getService().removeFloatLabels(new String[]{"reportSelfGameInfo"});
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isVersionSupported() {
        return minorVersion >= 12;
    }

    public void refreshPlayers(final ZaltaLixFloatInterface aidlCallback, final GameInfoCallback callback) {
        SubscriptionUtil.cancelSubscription(this.pollSubscription);
        // The shortcuts run only when the last filter found no count difference and the game's
        // minor version is at least 12.
        if (!this.playersChanged && this.isVersionSupported()) {
            TreeMap<String, String> players = McGameAgent.getInstance().getPlayerList();
            // An unchanged local map with cached info sends status 10 and makes no remote call.
            // lastPlayers is null before the first fetch, so equals fails, updatePlayers also
            // returns false, and control falls through to the fetch.
            if (players.equals(this.lastPlayers) && this.playerInfo != null) {
                callback.onStatus(10);
                return;
            }

            // Returns true, after sending status 11 with the lost names, when the new local map
            // has only lost entries.
            if (this.updatePlayers(players, callback)) {
                return;
            }
        }

        try {
            // Status 0 is sent before the remote request is registered; status 12 follows from
            // onPlayersInfo, from onComplete or from a RemoteException.
            callback.onStatus(0);
            aidlCallback.registerPlayersCallback(new OnGetPlayersInfoCallback.OnGetPlayersInfoCallbackStub() {
                @Override
                public void onPlayersInfo(GamePlayersInfo info) throws RemoteException {
                    playerInfo = info;
                    lastPlayers = McGameAgent.getInstance().getPlayerList();
                    // This runs on the unfiltered list, before filterPlayers replaces it, so the
                    // own-id check sees every remote player.
                    updatePlayerIds(playerInfo.getPlayers());
                    // On versions below 12 the list is neither filtered nor polled, and
                    // playersChanged keeps its old value.
                    if (isVersionSupported() && filterPlayers(playerInfo, lastPlayers)) {
                        schedulePoll(aidlCallback, callback);
                    }

                    callback.onStatusData(12, playerInfo);
                }

                @Override
                public void onComplete() throws RemoteException {
                    callback.onStatus(12);
                }
            });
        } catch (RemoteException e) {
            callback.onStatus(12);
            e.printStackTrace();
        }

    }

    // When every entry of the new map matches the old one, reports the names whose entries changed or left.
    public boolean updatePlayers(TreeMap<String, String> newPlayersMap, GameInfoCallback callback) {
        boolean result = false;
        // Example: last {a=x, b=y} and new {a=x} pass the check. b is collected because its new
        // value is null, status 11 carries [b], and the new map becomes lastPlayers. When
        // lastPlayers is null, nothing happens and false is returned.
        if(isSameContent(this.lastPlayers,newPlayersMap))
        {
            ArrayList diffNames = new ArrayList();
            Iterator<String> iterator = this.lastPlayers.keySet().iterator();

            while(iterator.hasNext()) {
                String name = iterator.next();
                String oldValue = this.lastPlayers.get(name);
                String newValue = newPlayersMap.get(name);
                if(!TextUtils.equals(oldValue, newValue)) {
                    diffNames.add(name);
                }
            }

            callback.onStatusData(11, diffNames);
            this.lastPlayers = newPlayersMap;
            result = true;
        }
        return result;
    }
}
