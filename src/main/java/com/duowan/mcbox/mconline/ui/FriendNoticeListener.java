/*
 * Maps each friend status push to a new game value on the matching loaded row, then redraws the
 * list.
 */
package com.duowan.mcbox.mconline.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;

/**
 * Keeps each friend's state in the list up to date: the game field is -1 while the friend is
 * offline, 0 while online outside a room and the room id while playing.
 */
final class FriendNoticeListener implements NetLogicApi.FriendStatusListener {
    private final MyFriendActivity activity;

    FriendNoticeListener(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFriendOnline(int fid) {
        updateGame(fid, 0);
    }

    @Override
    public void onFriendJoinedGame(int fid, int gameId) {
        updateGame(fid, gameId);
    }

    @Override
    public void onFriendOffline(int fid) {
        updateGame(fid, -1);
    }

    @Override
    public void onFriendLeftGame(int fid) {
        // Leaving a room means online again, the same 0 as onFriendOnline.
        updateGame(fid, 0);
    }

    private void updateGame(int fid, int game) {
        int index = activity.findFriendIndex(fid);
        // A negative index means the friend is not among the loaded rows, for example on a page
        // not yet fetched; the push is then dropped.
        if (index >= 0) {
            activity.friends.get(index).setGame(game);
            activity.friendAdapter.notifyDataSetChanged();
        }
    }
}
