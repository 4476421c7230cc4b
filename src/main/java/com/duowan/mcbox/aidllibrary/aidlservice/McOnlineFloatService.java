package com.duowan.mcbox.aidllibrary.aidlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback;
import com.duowan.mcbox.aidllibrary.RemoteListener;
import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.ipc.impl.FloatServiceApi;
import com.duowan.zaltalix.core.friend.FriendListener;
import com.duowan.zaltalix.core.model.MyPersonalInfo;
import com.duowan.zaltalix.core.probe.FriendService;

/**
 * The main process's service that the in-game overlay binds. It serves ZaltaLixFloatInterface by
 * handing each call to the main process's side of the overlay: the room and friend calls to
 * FriendService (whose listener is the overlay's RemoteListener), the overlay's game events and
 * reports to FloatServiceApi. Within this process the binder also hands out FloatServiceApi itself
 * (IFloatService) for the overlay's newer panels. While it runs, friend applications pushed to the
 * main process go to FriendService, which passes them on to the overlay while a game runs.
 */
public class McOnlineFloatService extends Service {

    private final FloatBinder binder = new FloatBinder();
    private rx.Subscription applications;

    @Override
    public void onCreate() {
        super.onCreate();
        applications = com.duowan.mconline.core.api.ApiClient.listenFriendApplied(FriendService.getInstance()::onClaimer);
    }

    @Override
    public void onDestroy() {
        applications.unsubscribe();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class FloatBinder extends ZaltaLixFloatInterface.ZaltaLixFloatStub {

        private FriendService friends() {
            return FriendService.getInstance();
        }

        /** FloatServiceApi, for callers in this process. */
        public IFloatService getFloatService() {
            return FloatServiceApi.getInstance();
        }

        @Override
        public void setFloatMode(int playerId) {
            friends().kickPlayer(playerId);
        }

        /**
         * The room's config: the one the host created the room with, or for a player who joined,
         * the joined room's (its id, name, mode, size and creator).
         */
        @Override
        public GameConfigParams getGameConfigParams() {
            GameConfigParams config = friends().getConfig();
            com.duowan.mcbox.serverapi.netgen.GameInfo room = com.duowan.zaltalix.core.state.GameState.getInfo();
            // A config kept from a room the user created earlier is not the joined room's.
            if (room == null || room.getId() == 0 || config != null && config.getGameId() == room.getId()) {
                return config;
            }
            config = new GameConfigParams();
            config.setGameId(room.getId());
            config.setName(room.getName());
            config.setGameMode(room.getGameMode());
            config.setMaxPlayers(room.getMaxPlayers());
            config.setCreatorName(room.getCreatorName());
            config.setGameVer(room.getGameVer());
            config.setUdpIp(room.getUdpIp());
            config.setUdpPort(room.getUdpPort());
            return config;
        }

        @Override
        public int getStatus() {
            return friends().getPingValue();
        }

        @Override
        public boolean isGameRunning() {
            return friends().isStopping();
        }

        @Override
        public boolean isFloatShowing() {
            return friends().isConnected();
        }

        @Override
        public boolean isFloatEnabled() {
            return friends().isVisitor();
        }

        @Override
        public int getCurrentMode() {
            return friends().getPlayerLimit();
        }

        @Override
        public int getFloatSize() {
            return friends().getOwnerId();
        }

        @Override
        public MyPersonalInfo getPersonalInfo() {
            return friends().getMyInfo();
        }

        @Override
        public int getPlayerState() {
            return friends().getUpsLevel();
        }

        @Override
        public void setFloatPosition(int userId, int applyId) {
            friends().handleFriendApply(userId, applyId);
        }

        @Override
        public void setFloatBounds(int offset, int size, int type) {
            friends().queryFriendList(offset, size, type);
        }

        @Override
        public void setFloatText(int userId, int serverId, String inviteMsg) {
            friends().inviteFriend(userId, serverId, inviteMsg);
        }

        @Override
        public void setFloatLabels(String[] event) {
            FloatServiceApi.getInstance().onRemoteReport(event);
        }

        @Override
        public void showFloatText(String uids) {
            friends().queryIsMyFriend(uids);
        }

        @Override
        public void hideFloat() {
            friends().refreshRoom();
        }

        @Override
        public void reportEvent(long userId, String inviteMsg) {
            friends().applyFriend(userId, inviteMsg);
        }

        @Override
        public void registerPlayersCallback(OnGetPlayersInfoCallback callback) {
            friends().queryGamePlayers(new FriendService.GamePlayersCallback() {
                @Override
                public void onGamePlayers(GamePlayersInfo info) {
                    try {
                        callback.onPlayersInfo(info);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    try {
                        callback.onComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void removeFloatLabels(String[] event) {
            FloatServiceApi.getInstance().onRemoteEvent(event);
        }

        @Override
        public void registerFloatCallback(RemoteListener listener) {
            friends().setListener(new ListenerBridge(listener));
        }
    }

    /**
     * FriendService's listener, passed on to the overlay's RemoteListener; a call that fails because
     * the overlay is gone is dropped.
     */
    static class ListenerBridge implements FriendListener {
        private final RemoteListener remote;

        ListenerBridge(RemoteListener remote) {
            this.remote = remote;
        }

        private interface Call {
            void run() throws RemoteException;
        }

        private void send(Call call) {
            try {
                call.run();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            send(remote::onStarted);
        }

        @Override
        public void onCount(int errorCode) {
            send(() -> remote.onErrorCode(errorCode));
        }

        @Override
        public void onClaimer(ClaimerInfo info) {
            send(() -> remote.onClaimerChanged(info));
        }

        @Override
        public void onLoading(boolean loading) {
            send(() -> remote.onStateChanged(loading));
        }

        @Override
        public void onPage(boolean success, int resultCode) {
            send(() -> remote.onResult(success, resultCode));
        }

        @Override
        public void onRange(boolean success, int userId, int operation) {
            send(() -> remote.onStatusUpdated(success, userId, operation));
        }

        @Override
        public void onApplied(boolean success, AppliedListInfo info) {
            send(() -> remote.onAppliedListLoaded(success, info));
        }

        @Override
        public void onFriendList(boolean success, FriendListInfo info) {
            send(() -> remote.onFriendListLoaded(success, info));
        }

        @Override
        public void onFriendQuery(boolean success, QueryIsMyFriendRsp info) {
            send(() -> remote.onFriendQueried(success, info));
        }

        @Override
        public void onRefresh() {
            send(remote::onRetry);
        }

        @Override
        public void onEmpty() {
            send(remote::onCancel);
        }

        @Override
        public void onFinish() {
            send(remote::onClose);
        }
    }
}
