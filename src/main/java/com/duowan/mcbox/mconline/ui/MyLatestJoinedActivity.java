/*
 * Lists recently joined games from RecentGameManager and keeps their status live. Every game
 * starts inactive, and its creator ids are joined into one status request whose callback refreshes
 * the list. Ping, player-count and closed listeners then patch single entries by game id and
 * notify the shared adapter. Tapping a row sends the user to login or enters the game, entering
 * only games currently marked active.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.LatestJoinedGameAdapter;
import com.duowan.mcbox.mconline.dialog.ProgressDialogHelper;
import com.duowan.mcbox.mconline.game.GameEntrance;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.manager.LoginManager;
import com.duowan.mconline.core.manager.RecentGameManager;
import com.duowan.mconline.core.stat.StatUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLatestJoinedActivity extends BaseActivity {
    private List<GameInfo> games;
    private List<Integer> creatorIds;
    private ListView gameListView;
    private LatestJoinedGameAdapter gameAdapter = null;
    private View emptyView;
    private Button backButton;

    private void onGameItemClick(int position) {
        // A position equal to games.size() has no game behind it; for example, with 3 games,
        // position 3 returns without action.
        if (position == games.size()) {
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {

            GameInfo detailInfo = games.get(position);
            if (detailInfo != null) {
                if (!detailInfo.isActive()) {
                    Toast.makeText(this, R.string.game_is_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    // 进入游戏
                    StatUtil.onEvent("enter_recent_joined_room");
                    // The password check decides the path: one branch enters through the password
                    // flow, the other shows a progress dialog and enters directly.
                    if (!org.a.a.a.d_2.a(detailInfo.getPassword())) {
                        GameEntrance.enterWithPassword(this, detailInfo);
                    } else {
                        ProgressDialogHelper.showProgress(this, "");
                        GameEntrance.enter(this, detailInfo);
                    }
                }
            }
        }
    }


    /**
     * Matches on getId, despite the parameter name. Only the first matching game is updated,
     * followed by a single adapter refresh, and an unknown id changes nothing.
     */
    final void updatePing(int creatorId, int ping) {
        for (GameInfo gameInfo : games) {
            if (gameInfo.getId() == creatorId) {
                gameInfo.setPing(ping);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A local game takes the payload values only when both creatorId and id match. Every local
     * entry is compared with every payload entry, so the cost is games times payload.
     */
    private void mergeGameList(List<GameInfo> payload) {
        if (games.size() == 0) {
            showEmptyView();
            return;
        }

        for (GameInfo local : games) {
            for (GameInfo subs : payload) {
                if (subs.getCreatorId() == local.getCreatorId() && (subs.getId() == local.getId())) {
                    local.setAll(subs);
                }
            }
        }
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Same first-match lookup by getId as updatePing. The game stays in the list but becomes
     * unenterable through onGameItemClick.
     */
    private void markInactive(int creatorId) {
        for (GameInfo gameInfo : games) {
            if (gameInfo.getId() == creatorId) {
                gameInfo.setActive(false);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    final void updatePlayerCount(int creatorId, int playerCount) {
        for (GameInfo gameInfo : games) {
            if (gameInfo.getId() == creatorId) {
                gameInfo.setCurPlayers(playerCount);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Games start inactive until status data says otherwise. creatorIds follows the order of games
     * and keeps any duplicate creators.
     */
    private void loadGames() {
        games = RecentGameManager.getInstance().getRecentGames();
        creatorIds = new ArrayList<Integer>();
        for (GameInfo gameInfo : games) {
            gameInfo.setActive(false);
            creatorIds.add(gameInfo.getCreatorId());
        }
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(new LatestJoinedBackListener(this));
        emptyView = findViewById(R.id.empty_view_my_latest_joined);
        gameListView = (ListView) findViewById(R.id.list_view_my_joined_game);
        gameAdapter = new LatestJoinedGameAdapter(this, games);
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(new GameItemClickListener(this));
        requestGameStatus();
    }

    private void requestGameStatus() {
        String creators = buildCreatorIdsParam();
        // When the helper's check holds for the joined ids, the empty view is shown and no request
        // is sent.
        if (org.a.a.a.d_2.a(creators)) {
            showEmptyView();
            return;
        }
        addSubscription(ApiClient.fetchGameStatus(creators, new LatestGameStatusCallback(this)));
    }

    private String buildCreatorIdsParam() {
        // creatorIds is passed with a comma separator, and the result is sent as the creators
        // request parameter.
        return org.a.a.a.d_2.a(creatorIds, ",");
    }

    private void loadRemoteData() {
        addSubscription(ApiClient.listenGamePing((gameId, ping) -> updatePing(gameId, ping)));

        addSubscription(ApiClient.listenPlayerCount((gameId, playerCount) -> updatePlayerCount(gameId, playerCount)));

        addSubscription(ApiClient.listenGameClosed(gameId -> markInactive(gameId)));
    }

    final void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_latest_join);
        // loadGames must run before initViews, because the adapter is built on games and
        // requestGameStatus reads creatorIds.
        loadGames();
        initViews();
        loadRemoteData();
    }
}
