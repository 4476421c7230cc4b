/*
 * Keeps one shared list of the logged-in user's friends. requestFriends fetches it and
 * onFriendsLoaded rebuilds it, joining remarks onto the friends and setting ownerId to the account
 * the list belongs to. getFriends and the static lookups start a load whenever ownerId no longer
 * matches the current user. So the first call answers an empty list, and callers read again on
 * FriendEvents.ListLoaded. Server pushes, setRemark and Removal then change that same list, and
 * loading keeps getFriends and setFriendListChanged from starting a second request while one runs.
 */
package com.duowan.mconline.core.manager;

import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.RemarkInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SyncFriendRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action2;

/**
 * The logged-in user's friends, as the game-logic server lists them
 * (relation.relationHandler.friendList). The list is loaded on first use and again when
 * requestFriends is called or the list is marked changed; listeners hear FriendEvents.ListLoaded
 * after a load and FriendEvents.ListChanged after a local change, on the main thread.
 */
public class FriendManager {

    /**
     * Built when the class is first used, so the push listener of the constructor is registered
     * once and stays for the life of the process.
     */
    private static final FriendManager instance = new FriendManager();

    /**
     * Replaced whole by onFriendsLoaded and Removal, while setGame and setRemark change its
     * FriendInfo objects in place.
     */
    private List<FriendInfo> friends = new ArrayList<>();
    /**
     * The account the list belongs to; 0 until a list is loaded. A list of another account is
     * never handed out.
     */
    private long ownerId = 0;
    /**
     * True from the start of requestFriends until onRequestEnd, which runs on success and on
     * failure alike.
     */
    private boolean loading = false;

    private FriendManager() {
        // The friends' game follows the server's pushes: -1 offline, 0 online outside a room, else
        // the room they play in.
        ApiClient.listenFriendNotice(new NetLogicApi.FriendStatusListener() {
            @Override
            public void onFriendOnline(int fid) {
                setGame(fid, 0);
            }

            @Override
            public void onFriendJoinedGame(int fid, int gameId) {
                setGame(fid, gameId);
            }

            @Override
            public void onFriendOffline(int fid) {
                setGame(fid, -1);
            }

            @Override
            public void onFriendLeftGame(int fid) {
                setGame(fid, 0);
            }
        });
    }

    /**
     * Changes every friend with that box id on the live list, and posts no event. The copies
     * getFriends handed out hold these same objects, so they see the new game too. A push for
     * someone not on the list, or one that comes before the first load, changes nothing.
     */
    private void setGame(int boxId, int game) {
        for (FriendInfo friend : friends) {
            if (friend.getBoxId() == boxId) {
                friend.setGame(game);
            }
        }
    }

    public static FriendManager getInstance() {
        return instance;
    }

    /**
     * A copy of the friends loaded so far; empty until the first load ends.
     */
    public List<FriendInfo> getFriends() {
        long userId = AccountManager.getInstance().getUserId();
        // Example: after user 42 logs out and 57 logs in, ownerId is still 42, so the old list is
        // dropped at once and a load for 57 starts. A failed load leaves ownerId unchanged, so the
        // next call tries again.
        if (ownerId != userId) {
            friends = new ArrayList<>();
            if (!loading && AccountManager.getInstance().isLoggedIn()) {
                requestFriends(null, null);
            }
        }
        // A new list, so callers may sort or trim it, but the FriendInfo objects in it are the
        // manager's own.
        return new ArrayList<>(friends);
    }

    public List<FriendInfo> getFriendList() {
        return getFriends();
    }

    public static FriendInfo getFriend(int boxId) {
        // Goes through getFriends, so it can start a load, and it answers null until the list has
        // arrived.
        for (FriendInfo friend : instance.getFriends()) {
            if (friend.getBoxId() == boxId) {
                return friend;
            }
        }
        return null;
    }

    /**
     * The friend whose box id is given as text (the id of an IM conversation).
     */
    public static FriendInfo getFriend(String boxId) {
        try {
            // A null or non-numeric text makes parseInt throw NumberFormatException, which is
            // answered as null; "12" finds friend 12.
            return getFriend(Integer.parseInt(boxId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isFriend(int boxId) {
        return getFriend(boxId) != null;
    }

    /**
     * Loads the whole list from the server. onDone runs when the request ends, with or without
     * success; onError hears the code and message of a failure. Either may be null.
     */
    public void requestFriends(Action0 onDone, Action2<Integer, String> onError) {
        final long userId = AccountManager.getInstance().getUserId();
        // The user id is taken before the request, so an answer that arrives after a change of
        // account can be recognised and dropped.
        loading = true;
        ApiErrorParser.request("relation.relationHandler.friendList",
                new ParamsBuilder().put("offset", 0).put("size", 0).put("type", 1).build(), SyncFriendRsp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // Only code 200 counts as success. Any other code goes to onError with the
                    // server's desc, and the list stays as it was.
                    if (rsp.code == 200) {
                        onFriendsLoaded(userId, rsp.data, rsp.remarks);
                    } else if (onError != null) {
                        onError.call(rsp.code, rsp.desc);
                    }
                    // onDone runs after onError, or on success after ListLoaded has been posted.
                    onRequestEnd(onDone);
                }, e -> {
                    if (onError != null) {
                        onError.call(ApiErrorParser.getErrorCode(e), e.getMessage());
                    }
                    onRequestEnd(onDone);
                });
    }

    /**
     * The remarks the user gave come in their own list (friendId, remarkName) and go onto the
     * friends they name.
     */
    private void onFriendsLoaded(long userId, List<FriendInfo> loaded, List<RemarkInfo> remarks) {
        // An answer for an account that has logged out since is dropped.
        if (userId != AccountManager.getInstance().getUserId()) {
            return;
        }
        // A new list rather than refilling the old one, so copies given out earlier keep their own
        // contents.
        friends = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
        // If two remarks name the same friend, the later one wins. A remark for someone not on the
        // list is ignored.
        for (RemarkInfo remark : remarks == null ? new ArrayList<RemarkInfo>() : remarks) {
            for (FriendInfo friend : friends) {
                if (friend.getBoxId() == remark.friendId) {
                    friend.setRemark(remark.remarkName);
                }
            }
        }
        // Set only here, after a load succeeded for the current account, and this is what stops
        // getFriends from reloading.
        ownerId = userId;
        EventBusHelper.post(new FriendEvents.ListLoaded());
    }

    private void onRequestEnd(Action0 onDone) {
        loading = false;
        if (onDone != null) {
            onDone.call();
        }
    }

    /**
     * Marks the list as changed on the server (a friend deleted elsewhere), so it is loaded again.
     */
    public void setFriendListChanged(boolean changed) {
        // Passing false, or calling during a load or while logged out, starts nothing, and the
        // request is not queued for later.
        if (changed && !loading && AccountManager.getInstance().isLoggedIn()) {
            requestFriends(null, null);
        }
    }

    /**
     * Gives the friend the remark the server has already kept.
     */
    public void setRemark(int boxId, String remark) {
        for (FriendInfo friend : friends) {
            if (friend.getBoxId() == boxId) {
                friend.setRemark(remark);
                // Posted once for each friend that matched, and not at all when the box id is not
                // on the list.
                EventBusHelper.post(new FriendEvents.ListChanged());
            }
        }
    }

    /**
     * Removes a friend the server has already deleted from the list, when executed.
     */
    public Removal removeFriend(int boxId) {
        // Nothing is removed until execute, and the list is read at that time, not now.
        return new Removal(boxId);
    }

    public class Removal {
        private final int boxId;

        Removal(int boxId) {
            this.boxId = boxId;
        }

        public void execute() {
            // Builds a new list instead of removing in place, so every entry with the box id goes:
            // [3, 5, 3] without 3 gives [5].
            List<FriendInfo> kept = new ArrayList<>();
            for (FriendInfo friend : friends) {
                if (friend.getBoxId() != boxId) {
                    kept.add(friend);
                }
            }
            // Equal sizes mean the id was not there, and then the list and its listeners are left
            // alone.
            if (kept.size() != friends.size()) {
                friends = kept;
                EventBusHelper.post(new FriendEvents.ListChanged());
            }
        }
    }
}
