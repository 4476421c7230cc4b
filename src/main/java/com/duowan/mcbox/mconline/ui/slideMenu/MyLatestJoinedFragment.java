/*
 * Shows the rooms the user recently joined, read from RecentGameCache, in a swipeable list where
 * swiping right reveals a delete button. When the activity is created, every entry is marked
 * inactive. Their creator ids are sent in one comma-joined query, and server entries matching both
 * creator id and room id are copied onto the cached ones. Listeners for room destruction and
 * player count changes, plus a main-thread event subscription, keep the list current after that.
 * Tapping an entry needs a login and an active room before joining, and pushed changes wait to be
 * redrawn while a swipe menu is open.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.GameListAdapter;
import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.support.GameListFilter;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.mconline.support.event.GameRefreshEvent;
import com.duowan.mcbox.serverapi.NetLogicApi.GamesByUidCallback;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.QueryGameByUidRsp;
import com.duowan.mconline.core.cache.RecentGameCache;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.util.log.Logger;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近加入房间界面
 */
public class MyLatestJoinedFragment extends BaseFragment {

    /**
     * Entries from RecentGameCache, set only by loadRecentGames and indexed by list position in
     * openGameAt and removeRecentGame.
     */
    private List<GameInfo> games;
    private GameListAdapter adapter = null;
    private SwipeMenuListView listView;
    /**
     * Creator id of each entry in games, in the same order with duplicates kept;
     * getCreatorIdsString joins them into the query string.
     */
    private List<Integer> creatorIds;
    /**
     * True from onMenuOpen until the menu closes or one of its items is clicked. While it is true,
     * updatePlayerCount and markGameInactive skip notifyDataSetChanged, and onMenuClose does the
     * deferred redraw.
     */
    private boolean menuOpen = false;
    private View emptyHintView;

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openGameAt(position);
        }
    }

    /**
     * Sets every cached entry inactive, so a room can only become joinable once mergeRecentGames
     * copies a matching server entry onto it with setAll. Creator ids are collected in list order.
     */
    private void loadRecentGames() {
        games = RecentGameCache.getInstance().getItems();
        creatorIds = new ArrayList<Integer>();
        for (GameInfo info : games) {
            info.setActive(false);
            creatorIds.add(info.getCreatorId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, GameRefreshEvent is delivered to onEventMainThread.
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_latest_joined, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews builds the adapter over the list that loadRecentGames fills and
        // then sends the query, and loadInitialData registers its listeners only after the list
        // and adapter exist.
        loadRecentGames();
        initViews();
        loadInitialData();
    }

    /**
     * MAIN thread mode delivers on the UI thread, which notifyDataSetChanged needs; nothing is
     * redrawn unless the event reports a change.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(GameRefreshEvent event) {
        if (event.changed) adapter.notifyDataSetChanged();
    }

    /**
     * Only asks for confirmation; the OK listener is built from this fragment and the tapped
     * position, and the dialog itself deletes nothing.
     */
    private void showDeleteDialog(final int index) {
        new MessageDialog(getActivity())
                .setMode(0)
                .setTitle(getString(R.string.my_latest_joined_room_deleted_title))
                .setMsg(getString(R.string.my_latest_joined_room_deleted_desc))
                .setOkText(getString(R.string.confirm))
                .setOkListener(MyLatestJoinedCallback.create(this, index))
                .show();
    }

    /**
     * Updates only the first entry whose room id matches, and an unknown id changes nothing. The
     * redraw is skipped while a swipe menu is open and left to onMenuClose.
     */
    void updatePlayerCount(int gameId, int players) {
        for (GameInfo info : games) {
            if (info.getId() == gameId) {
                info.setCurPlayers(players);
                if (!menuOpen)
                    adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void initViews() {
        emptyHintView = getView().findViewById(R.id.no_recent_joined_hint);
        listView = (SwipeMenuListView) getView().findViewById(R.id.my_recent_joined_listview);
        adapter = new GameListAdapter(getActivity(), games);
        listView.setAdapter(adapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(R.color.friend_swipe_delete_bg);
                // The button is 80 dp wide, converted to pixels for this display.
                openItem.setWidth(DisplayUtils.dpToPx(getActivity(), 80));
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(DisplayUtils.pxToSp(getActivity(), 32.0F));
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu has one item, so index 0 is the delete button, and position is the list
                // row, used as the entry index.
                switch (index) {
                    case 0:
                        // delete
                        showDeleteDialog(position);
                        break;
                }
                menuOpen = false;
                return false;
            }
        });
        // set SwipeListener
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                menuOpen = true;
            }

            @Override
            public void onMenuClose(int position) {
                menuOpen = false;
                // Shows any player count or active changes that arrived while the menu was open.
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new ItemClickListener());
        // The query is sent once the list is set up, and its response updates entries already on
        // screen.
        requestRecentGames();
    }

    /**
     * Removes the entry only from RecentGameCache; removeAndRefresh then redraws the list.
     */
    private void removeRecentGame(int index) {
        GameInfo info = games.get(index);
        RecentGameCache.getInstance().removeGame(info);
    }

    /**
     * With no recent rooms the joined string is empty, so the empty hint shows and no request is
     * made. For example, creator ids 12, 34 and 12 are sent as "12,34,12".
     */
    private void requestRecentGames() {
        String ids = getCreatorIdsString();
        if (StringUtils.isEmpty(ids)) {
            showEmptyHint();
        } else {
            addSubscription(ConnectManager.queryGamesByUid(ids, new GamesByUidCallback() {
                @Override
                public void onGamesByUid(QueryGameByUidRsp rsp) {
                    mergeRecentGames(rsp.getGames());
                }

                @Override
                public void onError(String message) {
                    Logger.error("====> recent game request onFailure");
                    // The hint shows over the cached entries, which stay inactive.
                    showEmptyHint();
                }
            }));
        }
    }

    /**
     * A position equal to the list size has no entry and is ignored. A user who is not logged in
     * is sent to LoginActivity instead, and an inactive room only gets a toast.
     */
    private void openGameAt(int index) {
        if (index == games.size()) {
            return;
        }
        if (!LoginChecker.checkLoggedIn(getActivity())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        GameInfo gameInfo = games.get(index);
        if (gameInfo != null) {
            if (!gameInfo.isActive()) {
                Toast.makeText(getActivity(), R.string.game_room_not_exit, Toast.LENGTH_SHORT).show();
                return;
            }
            StatReporter.onEvent("enter_recent_joined_room");
            joinRecentRoom(getActivity(), gameInfo);
        }
    }

    private void joinRecentRoom(Context context, GameInfo gameInfo) {
        // Rooms with 5 or more players are reported: 5 players reports, 4 does not. The join goes
        // ahead either way.
        if (gameInfo.getCurPlayers() >= 5) {
            StatsReporter.reportJoinFivePlayerRoom("1_latest_entry");
        }
        enterRoom(gameInfo);

    }

    /**
     * Both branches join through GameJoiner; the only difference is that the saved password is
     * cleared when the room has none.
     */
    private void enterRoom(GameInfo gameInfo) {
        if (!StringUtils.isEmpty(gameInfo.getPassword())) {
            GameJoiner.join((BaseActivity) getActivity(), gameInfo);
        } else {
            // rooms without a password reset the stored one first
            PasswordStore.savePassword(getActivity(), "");
            GameJoiner.join((BaseActivity) getActivity(), gameInfo);
        }
    }

    /**
     * An empty local list shows the empty hint and ignores the response. Otherwise the server list
     * is filtered first. Each local entry then takes the fields of the first server entry matching
     * both creator id and room id. Local entries with no match stay as they are, and unmatched
     * server entries are not added.
     */
    private void mergeRecentGames(List<GameInfo> list) {
        if (games.size() == 0) {
            showEmptyHint();
        } else {
            GameListFilter.filter(list, "v");
            for (GameInfo origin : games)
                for (GameInfo source : list)
                    if (source.getCreatorId() == origin.getCreatorId() && source.getId() == origin.getId()) {
                        origin.setAll(source);
                        break;
                    }
            adapter.notifyDataSetChanged();
        }
    }

    private String getCreatorIdsString() {
        return StringUtils.join(creatorIds, ",");
    }

    /**
     * Same search and deferred redraw as updatePlayerCount, but it marks the room inactive, so
     * openGameAt will refuse it.
     */
    final void markGameInactive(int gameId) {
        for (GameInfo info : games) {
            if (info.getId() == gameId) {
                info.setActive(false);
                if (!menuOpen)
                    adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    // keeps the list in sync with rooms going inactive and player count changes
    private void loadInitialData() {
        addSubscription(ConnectManager.addGameDestroyedListener(MyLatestJoinedIntCallback.create(this)));
        addSubscription(ConnectManager.addPlayerNumListener(MyLatestJoinedIntPairCallback.create(this)));
    }

    /**
     * Removes the cache entry at the given position, then redraws the list.
     */
    final void removeAndRefresh(int index) {
        removeRecentGame(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only shows the hint; nothing in this class hides it again.
     */
    private void showEmptyHint() {
        emptyHintView.setVisibility(View.VISIBLE);
    }
}
