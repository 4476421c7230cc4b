/*
 * Search screen for game rooms by numeric id, which also lists recently joined rooms with live
 * status. onCreate binds views, loads the recent list from the cache and asks the server for
 * current data on those rooms by creator id. Player-count, destroy and ping listeners are attached
 * only when that list is non-empty. A room id passed in the launching intent starts a search at
 * once. A tap on any result records stats and joins the game through GameJoiner.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.GameListAdapter;
import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.support.GameListFilter;
import com.duowan.mcbox.mconline.support.event.GameRefreshEvent;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.QueryGameByUidRsp;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.mconline.core.cache.RecentGameCache;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.util.StatsReporter;
import com.a.a.b_2;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     搜索房间
 */
public class SearchGameRoomActivity extends BaseActivity {

    private EditText roomIdEdit = null;
    private Context context = null;
    private ListView searchResultList = null;
    /**
     * Backing list for searchAdapter; a search replaces its contents with at most one room.
     */
    private List<GameInfo> searchResults = new ArrayList<>();
    private GameListAdapter searchAdapter = null;
    private RelativeLayout rootView = null;
    private TextView searchButton = null;
    /**
     * Room id from the launching intent, or -1 when the screen was not opened from an invite; also
     * used to tag joins for stats.
     */
    private int invitedRoomId = -1;
    private Button closeButton = null;
    private TextView noRoomText = null;
    private LinearLayout listLayer = null;
    private View recentJoinedRect = null;
    private ListView recentJoinedList = null;
    private GameListAdapter recentAdapter = null;
    /**
     * Same list the recent adapter shows, so updating an element in place and notifying the
     * adapter refreshes the row.
     */
    private List<GameInfo> recentGames;
    /**
     * Only built when there are recent games; joined into the comma-separated query string.
     */
    private List<Integer> creatorIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_game_room);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = this;
        // Views must be bound first: loadRecentGames and readRoomIdFromIntent both touch them.
        initViews();
        loadRecentGames();
        readRoomIdFromIntent();
        // Must follow loadRecentGames, which assigns recentGames.
        loadRoomStatus();
        EventBusHelper.register(this);
    }

    private void initViews() {
        roomIdEdit = (EditText) findViewById(R.id.room_id_edit_text);
        searchResultList = (ListView) findViewById(R.id.game_room_list);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        searchButton = (TextView) findViewById(R.id.search_btn);
        closeButton = (Button) findViewById(R.id.close_btn);
        noRoomText = (TextView) findViewById(R.id.no_room_text);
        listLayer = (LinearLayout) findViewById(R.id.list_layer);

        searchAdapter = new GameListAdapter(this, searchResults);
        searchResultList.setAdapter(searchAdapter);

        closeButton.setOnClickListener(new ButtonClickListener());
        searchButton.setOnClickListener(new ButtonClickListener());
        rootView.setOnClickListener(new ButtonClickListener());
        // Hides the keyboard on any touch of the result list and returns false, so scrolling and
        // item clicks still work.
        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DisplayUtils.hideKeyboard(SearchGameRoomActivity.this, roomIdEdit);
                return false;
            }
        });

        searchResultList.setOnItemClickListener(new SearchRoomClickListener());

        recentJoinedRect = findViewById(R.id.recent_joined_rect);
        recentJoinedList = (ListView) findViewById(R.id.my_recent_joined_lv);

    }

    private void loadRecentGames() {
        recentGames = RecentGameCache.getInstance().getItems();
        // With recent games, each is marked inactive until the server or a live listener updates
        // it; with none, the whole section is hidden and no adapter is created.
        if (recentGames.size() > 0) {
            recentJoinedRect.setVisibility(View.VISIBLE);
            creatorIds = new ArrayList<>();
            for (GameInfo gameInfo : recentGames) {
                gameInfo.setActive(false);
                creatorIds.add(gameInfo.getCreatorId());
            }

            recentAdapter = new GameListAdapter(this, recentGames);
            recentJoinedList.setAdapter(recentAdapter);
            recentJoinedList.setOnItemClickListener(new RecentRoomClickListener());
            queryRecentGames();
        } else {
            recentJoinedRect.setVisibility(View.GONE);
        }

    }

    private void queryRecentGames() {
        // Queries by creator ids, not room ids, so the response can hold other rooms by the same
        // creators; mergeGameInfo keeps only matches.
        Subscription subscription = ConnectManager.queryGamesByUid(getCreatorIdsString(), new NetLogicApi.GamesByUidCallback() {
                    @Override
                    public void onGamesByUid(QueryGameByUidRsp response) {
                        mergeGameInfo(response.getGames());
                    }

                    @Override
                    public void onError(String e) {
                        b_2.b("====> recent game request onFailure");
                    }
                });
        addSubscription(subscription);
    }

    private void mergeGameInfo(List<GameInfo> list) {
        // The response list is filtered first, so filtered-out rooms are never merged and their
        // recent entries keep their cached data.
        GameListFilter.filter(list,  "v");

        for (GameInfo info : recentGames) {
            for (GameInfo resInfo : list) {
                // A match needs both the same creator and the same room id; the first match
                // overwrites all fields of the cached entry.
                if (resInfo.getCreatorId() == info.getCreatorId() && resInfo.getId() == info.getId()) {
                    info.setAll(resInfo);
                    break;
                }
            }
        }

        // Posted to the UI thread so the adapter is notified there whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshRecentAdapter();
            }
        });
    }

    private String getCreatorIdsString() {
        // For creator ids [12, 34] this gives "12,34"; an empty list would give an empty string.
        return StringUtils.join(creatorIds, ",");
    }

    private void loadRoomStatus() {
        // Listeners are attached only when recent games exist, which is also when recentAdapter is
        // non-null, so the handlers below can call it safely.
        if (recentGames.size() > 0) {
            addSubscription(ConnectManager.addPlayerNumListener(this::setPlayerCount));
            addSubscription(ConnectManager.addGameDestroyedListener(this::deactivateGame));
            addSubscription(ConnectManager.addPingListener(this::setGamePing));
        }
    }

    /**
     * Updates only the first recent game with this id; ids not in the recent list are ignored.
     */
    public void setGamePing(int gameId, int ping) {
        for (GameInfo info : recentGames) {
            if (info.getId() == gameId) {
                info.setPing(ping);
                recentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Called when a game is destroyed; the row stays in the list but is marked inactive.
     */
    public void deactivateGame(int gameId) {
        for (GameInfo info : recentGames) {
            if (info.getId() == gameId) {
                info.setActive(false);
                recentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same lookup as setGamePing, but for the live player count, which onGameClicked later checks.
     */
    public void setPlayerCount(int gameId, int number) {
        for (GameInfo info : recentGames) {
            if (info.getId() == gameId) {
                info.setCurPlayers(number);
                recentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    private void readRoomIdFromIntent() {
        // For an extra of 123 the field shows "123" with the cursor after its 3 characters, and
        // the search starts without a tap.
        invitedRoomId = getIntent().getIntExtra("roomId", -1);
        if (invitedRoomId != -1) {
            String roomIdString = String.valueOf(invitedRoomId);
            roomIdEdit.setText(roomIdString);
            roomIdEdit.setSelection(roomIdString.length());
            searchRoom(invitedRoomId);
        }
    }

    private void searchRoom(int gameId) {
        // The query starts before the loading dialog shows; cancelling the dialog cancels just
        // this query.
        Subscription subscription = ConnectManager.queryGameInfo(gameId, new NetLogicApi.GameInfoCallback() {

            @Override
            public void onGameInfo(GameInfo gameInfo) {
                // Both callbacks dismiss the dialog with a delay before updating the views.
                LoadingDialog.dismissDelayed();
                if (gameInfo != null) {
                    searchResults.clear();
                    searchResults.add(gameInfo);
                    // The filter runs after adding, so a room it removes leaves the list empty
                    // while it is still shown.
                    GameListFilter.filter(searchResults, "v");
                    showSearchResult(true);
                } else {
                    showSearchResult(false);
                }
            }

            @Override
            public void onError(String e) {
                LoadingDialog.dismissDelayed();
                showSearchResult(false);
            }
        });
        LoadingDialog.show(this, getString(R.string.search_game_room_tip), new CancelSearchingListener(subscription));
        addSubscription(subscription);
    }

    private void showSearchResult(boolean showList) {
        // Any search result, found or not, hides the recent-games section for the rest of the
        // screen's life.
        recentJoinedRect.setVisibility(View.GONE);
        if (showList) {
            listLayer.setVisibility(View.VISIBLE);
            noRoomText.setVisibility(View.GONE);
            refreshSearchAdapter();
        } else {
            listLayer.setVisibility(View.GONE);
            noRoomText.setVisibility(View.VISIBLE);
            // A failed or empty search also clears earlier results, so a stale room can't be
            // tapped.
            clearSearchResults();
        }
    }

    private void clearSearchResults() {
        searchResults.clear();
        refreshSearchAdapter();
    }

    private void refreshSearchAdapter() {
        searchAdapter.notifyDataSetChanged();
    }

    public final void refreshRecentAdapter() {
        recentAdapter.notifyDataSetChanged();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(GameRefreshEvent event) {
        // recentAdapter is null when there were no recent games, so the event is ignored then.
        if (event.changed && recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_btn:
                    finish();
                    break;
                case R.id.search_btn:
                    // An empty field shows a hint toast instead of searching; the keyboard is
                    // hidden in both cases.
                    if (StringUtils.isEmpty(roomIdEdit.getText())) {
                        Toast.makeText(context, R.string.input_search_room_id_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        // NumberUtils.toInt returns 0 for text that isn't a number, so "abc"
                        // searches room 0.
                        int roomId = NumberUtils.toInt(roomIdEdit.getText().toString());
                        searchRoom(roomId);
                    }
                    DisplayUtils.hideKeyboard(SearchGameRoomActivity.this, roomIdEdit);
                    break;
                case R.id.root_view:
                    DisplayUtils.hideKeyboard(SearchGameRoomActivity.this, roomIdEdit);
                    break;
                default:
                    break;
            }
        }
    }

    private class SearchRoomClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Joins from an invite-launched screen report both the invite event and the search
            // event.
            if (invitedRoomId != -1) {
                StatReporter.onEvent("invited_join_game");
            }
            StatReporter.onEvent("search_join_game");
            onGameItemSelected(searchResults, position, false);
        }
    }

    private class RecentRoomClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatReporter.onEvent("enter_recent_joined_room_with_search");
            onGameItemSelected(recentGames, position, true);
        }
    }

    private void onGameItemSelected(List<GameInfo> list, int position, boolean isRecent) {
        onGameClicked(list.get(position), isRecent);
    }

    private void onGameClicked(GameInfo gameInfo, boolean isRecent) {
        // Rooms with 5 or more current players report a separate stat, tagged by whether the tap
        // came from the recent list or the search list.
        if (gameInfo.getCurPlayers() >= 5) {
            StatsReporter.reportJoinFivePlayerRoom(isRecent ? "3_recent_s_entry" : "3_search_entry");
        }
        enterGame(gameInfo);
    }

    private void enterGame(GameInfo gameInfo) {
        // Both branches join; for a room with no password, the stored password is first
        // overwritten with an empty string.
        if (!StringUtils.isEmpty(gameInfo.getPassword())) {
            GameJoiner.joinGame(this, gameInfo);
        } else {
            PasswordStore.savePassword(this, "");
            GameJoiner.joinGame(this, gameInfo);
        }
    }

    /**
     * Static, so the dialog's listener holds only the subscription and no reference to the
     * activity.
     */
    private static class CancelSearchingListener implements DialogInterface.OnCancelListener {
        private Subscription subscription = null;

        public CancelSearchingListener(Subscription subscription) {
            this.subscription = subscription;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            SubscriptionUtil.cancelSubscription(subscription);
        }
    }


}
