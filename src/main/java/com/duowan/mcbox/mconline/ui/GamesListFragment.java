/*
 * Shows a paged, filterable list of game rooms and lets the user join one. Two popup pickers set
 * the filter state (mapFilterId and versionValue). reloadFirstPage or onLoadMore then set
 * refreshing and pageIndex, and reloadGames sends the query over the ConnectManager socket when
 * logged in or over HTTP otherwise. Both paths deliver to onGameListLoaded, which passes the rows
 * to processGameList to filter, de-duplicate and merge into games, the list the adapter renders.
 * ConnectManager listeners patch ping, player count and the active flag on rows already in games,
 * and onResume reconciles the version filter with the local install before reloading.
 */
package com.duowan.mcbox.mconline.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.GameListAdapter;
import com.duowan.mcbox.mconline.adapter.MapTypeAdapter;
import com.duowan.mcbox.mconline.adapter.VersionAdapter;
import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.mcbox.mconline.state.AccountInfo;
import com.duowan.mcbox.mconline.state.SelectMyVersionEvent;
import com.duowan.mcbox.mconline.state.SessionState;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.support.GameListFilter;
import com.duowan.mcbox.mconline.support.event.GameRefreshEvent;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.zaltalix.ui.CreateSearchActivity;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.mconline.core.GameState;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.GameListClient;
import com.duowan.zaltalix.util.StatsReporter;
import com.netease.pomelo.Client;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GamesListFragment extends BaseFragment implements XListView.XListViewListener {
    private XListView listView = null;
    private GameListAdapter gameAdapter = null;
    private Button menuButton = null;
    /**
     * Rows shown by gameAdapter, which is built over this same instance, so the list is only ever
     * mutated in place and never reassigned.
     */
    private List<GameInfo> games = new ArrayList<GameInfo>();
    /**
     * Staging buffer for the raw rows of one response; processGameList empties it once they are
     * merged into games.
     */
    private List<GameInfo> fetchedGames = new ArrayList<GameInfo>();
    /**
     * True means the next response replaces games instead of appending to it; it starts true so
     * the first load replaces.
     */
    private boolean refreshing = true;
    private RelativeLayout noRoomTip = null;
    private SharedPreferences prefs = null;
    /**
     * Zero-based page sent with the socket query; a request for page 0 also cancels the socket
     * query still in flight.
     */
    private int pageIndex = 0;
    /**
     * Version value sent to the server; empty means no version filter, which is what entry 0
     * selects.
     */
    private String versionValue = "";
    /**
     * Map type id taken from the selected mapFilters entry; 0 is the first entry, selected at
     * start.
     */
    private int mapFilterId = 0;
    private TextView mapFilterText = null;
    private TextView versionFilterText = null;
    private PopupWindow mapPopup = null;
    private PopupWindow versionPopup = null;
    private LinearLayout spinnerLayout = null;
    /**
     * One entry per map filter, reusing SessionState: level holds the icon, message the name,
     * state the id, total the pressed icon, and ready marks the selected entry.
     */
    private List<SessionState> mapFilters = null;
    /**
     * Version choices, reusing AccountInfo: title is shown, url is the value sent, checked marks
     * the selection, and enabled is set only on the local-install entry kept at index 1.
     */
    private List<AccountInfo> versionFilters = null;
    private MapTypeAdapter mapFilterAdapter = null;
    private VersionAdapter versionFilterAdapter = null;
    private LinearLayout mapFilterLayout = null;
    private LinearLayout versionFilterLayout = null;
    private ProgressBar progressBar = null;
    /**
     * Timestamps used by onResume to skip reloads that come within 10 seconds of the last one.
     */
    private Date currentTime = null;
    private Date lastResumeTime = null;
    private AccountInfo selectedVersion = null;

    /**
     * 0:滚动加载，1：滚动刷新
     */
    private int requestMode = 1;

    /**
     * Takes an index into games, with the list header already subtracted; an index equal to
     * games.size() is ignored, and a user who is not logged in is sent to the login screen
     * instead.
     */
    private void enterGameAt(int position) {
        if (position == games.size() || getActivity() == null) {
            return;
        }
        if (!LoginChecker.checkLoggedIn(getActivity())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        GameInfo game = games.get(position);
        if (game == null)
            return;
        tryEnterGame(getActivity(), game);
    }

    /**
     * Linear scan by id: only the first match is updated and redrawn, and an unknown id changes
     * nothing.
     */
    public void updateGamePing(int gameId, int ping) {
        for (GameInfo game : games) {
            if (game.getId() == gameId) {
                game.setPing(ping);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void tryEnterGame(Context context, final GameInfo game) {
        // Rooms with five or more current players are reported separately before joining.
        if (game.getCurPlayers() >= 5) {
            StatsReporter.reportJoinFivePlayerRoom("0_lobby_entry");
        }
        joinGame(game);
    }

    /**
     * Saves the title so restoreSelectedVersion can match it later; position 0 forces versionValue
     * to empty whatever its url is. The other entries are unchecked so that exactly one stays
     * checked, and the reload runs after versionValue is set so the new filter is used.
     */
    private void selectVersion(AccountInfo versionInfo, int position) {

        AppPrefs.saveSelectedGameVersion(versionInfo.getTitle());
        versionValue = versionInfo.getUrl();
        versionInfo.setChecked(true);
        selectedVersion = versionInfo;
        versionFilterText.setText(versionInfo.getTitle());
        if (position == 0) {
            versionValue = "";
        }
        reloadFirstPage();
        for (int index = 0; index < versionFilters.size(); index++) {
            if (index != position) {
                versionFilters.get(index).setChecked(false);
            }
        }
        if (versionFilterAdapter != null) {
            versionFilterAdapter.notifyDataSetChanged();
        }
        if (versionPopup != null && versionPopup.isShowing()) {
            versionPopup.dismiss();
        }

    }

    /**
     * A room with no password clears the stored password to empty before joining; a room with one
     * joins directly.
     */
    private void joinGame(final GameInfo game) {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(game.getPassword())) {
            if (getActivity() != null) {
                GameJoiner.join(((MainActivity) getActivity()), game);
            }
        } else {
            PasswordStore.savePassword(getActivity(), "");
            GameJoiner.join(((MainActivity) getActivity()), game);
        }
    }

    /**
     * Stops both pull indicators. A refresh clears games and the staging list before merging. A
     * non-empty page re-enables load-more. An empty page shows the tip on refresh, or the no-more
     * toast when paging. A null list takes neither branch. The final check shows the tip whenever
     * games ends up empty, even if processGameList filtered out every row.
     */
    public void onGameListLoaded(GameListRsp rsp) {
        listView.stopRefresh();
        listView.stopLoadMore();
        progressBar.setVisibility(View.GONE);
        if (refreshing) {
            fetchedGames.clear();
            games.clear();
            gameAdapter.notifyDataSetChanged();
        }
        if (rsp.getGames() != null && rsp.getGames().size() > 0) {
            fetchedGames.addAll(rsp.getGames());
            noRoomTip.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            processGameList();
        }
        if (rsp.getGames() != null && rsp.getGames().size() == 0) {
            // no more room
            if (refreshing) {
                noRoomTip.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(false);
            } else {
                showNoMoreRoom();
            }
        }
        if (games == null || games.size() == 0) {
            noRoomTip.setVisibility(View.VISIBLE);
        } else {
            noRoomTip.setVisibility(View.GONE);
        }
    }

    /**
     * Error path of the HTTP fetch only; socket errors arrive through the query callback instead.
     */
    public void onGameListError(Throwable e) {
        StatReporter.onEvent("get_game_list_failure_http");
        StatsReporter.reportError(e);
        showLoadError();
    }

    private void showToast(int msg) {

        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

    }


    public final void updateCurPlayers(int gameId, int curPlayers) {
        for (GameInfo game : games) {
            if (game.getId() == gameId) {
                game.setCurPlayers(curPlayers);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Matches on the full title. The local entry's title embeds the formatted installed version,
     * so a saved title from an older install matches nothing, and the default entry 0 stays
     * selected without a reload.
     */
    private void restoreSelectedVersion() {

        String selectedVersionTitle = AppPrefs.getSelectedGameVersion();

        for (int index = 0; index < versionFilters.size(); index++) {

            if (versionFilters.get(index).getTitle().equals(selectedVersionTitle)) {

                selectVersion(versionFilters.get(index), index);
                break;

            }
        }
    }

    public final void deactivateGame(int gameId) {
        for (GameInfo game : games) {
            if (game.getId() == gameId) {
                game.setActive(false);
                gameAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The icon, pressed-icon and id arrays are parallel and hold eight entries, so the map-name
     * resource array must hold at least eight. For versions, index 1 is added only when the
     * install check passes, so list positions shift: with three names and no install, names 0 and
     * 2 land at positions 0 and 1. Only that local entry is enabled, and entry 0 gets an empty url
     * and starts checked.
     */
    private void initFilterData() {
        int[] imags = new int[]{R.drawable.all, R.drawable.x,
                R.drawable.fsurvie, R.drawable.leve, R.drawable.build, R.drawable.pvp, R.drawable.run, R.drawable.more};
        int[] image_press = new int[]{R.drawable.all_press, R.drawable.x_press,
                R.drawable.fsurvie_press, R.drawable.leve_press, R.drawable.build_press, R.drawable.pvp_press, R.drawable.run_press, R.drawable.more_press};
        String[] mapNames = getActivity().getResources().getStringArray(R.array.game_map_filter_name);
        int[] mapIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7};

        mapFilters = new ArrayList<SessionState>();
        versionFilters = new ArrayList<AccountInfo>();
        for (int index = 0; index < imags.length; index++) {
            SessionState sessionState = new SessionState();
            sessionState.setLevel(imags[index]);
            sessionState.setMessage(mapNames[index]);
            sessionState.setState(mapIds[index]);
            sessionState.setTotal(image_press[index]);

            if (index == 0) {
                sessionState.setReady(true);
            }
            mapFilters.add(sessionState);
        }
        String[] versionArrays = getActivity().getResources().getStringArray(R.array.version_filter_name);
        String[] versionValueArrays = getActivity().getResources().getStringArray(R.array.version_name);

        for (int index = 0; index < versionArrays.length; index++) {
            AccountInfo accountInfo = new AccountInfo();
            if (index == 1) {
                if (LaunchHelper.isMcInstalled(getActivity())) {
                    String myGameVersion = LaunchHelper.getFullVersionString();
                    accountInfo.setTitle(versionArrays[index] + "(" + NetworkUtil.formatVersion(myGameVersion) + ")");
                    accountInfo.setUrl(LaunchHelper.getFullVersionString());
                    accountInfo.setEnabled(true);
                    versionFilters.add(accountInfo);
                }
            } else {
                accountInfo.setTitle(versionArrays[index]);
                accountInfo.setUrl(versionValueArrays[index]);
                accountInfo.setEnabled(false);
                versionFilters.add(accountInfo);
            }
            if (index == 0) {
                accountInfo.setUrl("");
                accountInfo.setChecked(true);
                selectedVersion = versionFilters.get(0);
            }
        }


    }

    /**
     * Builds the popup on the first call and only re-shows it on later calls, so the adapter and
     * listeners are created once. The empty BitmapDrawable background lets an outside touch
     * dismiss the window, and the -15 offset shifts it up over the spinner bar.
     */
    private void showVersionPopup() {
        if (versionPopup == null && getActivity() != null) {
            View versionPopwindow = getActivity().getLayoutInflater().inflate(R.layout.game_version_pop_windown, null);
            ListView gridView = (ListView) versionPopwindow.findViewById(R.id.list_view);
            RelativeLayout layout = (RelativeLayout) versionPopwindow.findViewById(R.id.layout);
            versionFilterAdapter = new VersionAdapter(getActivity(), versionFilters);
            gridView.setAdapter(versionFilterAdapter);
            versionPopup = new PopupWindow(versionPopwindow, ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
            versionPopup.setFocusable(true);
            versionPopup.setOutsideTouchable(true);
            versionPopup.setBackgroundDrawable(new BitmapDrawable());
            versionPopup.showAsDropDown(spinnerLayout, 0, -15);

            // Touching the full-screen backdrop closes the popup; returning false lets the touch
            // continue to other handlers.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    versionPopup.dismiss();
                    return false;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AccountInfo versionInfo = versionFilters.get(position);
                    // Tapping the entry that is already checked does nothing, so it never triggers
                    // a redundant reload.
                    if (versionInfo == null || versionInfo.isChecked()) {
                        return;
                    }

                    // Reports position and value as one string, e.g. position 2 with url "x" gives
                    // "2_x".
                    StatsReporter.reportSelectDiffVersion(String.format("%d_%s",position,versionInfo.getUrl()));

                    selectVersion(versionInfo, position);
                }
            });
        } else {
            versionPopup.showAsDropDown(spinnerLayout, 0, -15);

        }
    }

    private void showMapPopup() {
        if (mapPopup == null && getActivity() != null) {
            View mapPopwindow = getActivity().getLayoutInflater().inflate(R.layout.map_pop_windown, null);
            GridView gridView = (GridView) mapPopwindow.findViewById(R.id.grid_view);
            RelativeLayout layout = (RelativeLayout) mapPopwindow.findViewById(R.id.layout);

            mapFilterAdapter = new MapTypeAdapter(getActivity(), mapFilters);
            gridView.setAdapter(mapFilterAdapter);
            mapPopup = new PopupWindow(mapPopwindow, ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
            mapPopup.setFocusable(true);
            mapPopup.setOutsideTouchable(true);
            mapPopup.setBackgroundDrawable(new BitmapDrawable());
            mapPopup.showAsDropDown(spinnerLayout, 0, -15);

            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mapPopup.dismiss();
                    return false;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SessionState sessionState = mapFilters.get(position);
                    // Ignores a tap on the already-selected entry; otherwise it applies the
                    // entry's id, marks only this entry ready, reloads from page 0 and closes the
                    // popup.
                    if (sessionState == null || sessionState.isReady()) {
                        return;
                    }
                    mapFilterId = sessionState.getState();
                    sessionState.setReady(true);
                    mapFilterText.setText(sessionState.getMessage());
                    reloadFirstPage();
                    for (int index = 0; index < mapFilters.size(); index++) {
                        if (index != position) {
                            mapFilters.get(index).setReady(false);
                        }
                    }
                    mapFilterAdapter.notifyDataSetChanged();
                    mapPopup.dismiss();
                }
            });
        } else {
            mapPopup.showAsDropDown(spinnerLayout, 0, -15);
        }
    }

    /**
     * One class serves the search button and both filter bars by dispatching on the clicked view's
     * id; other ids are ignored.
     */
    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.version_filter:
                    showVersionPopup();
                    break;
                case R.id.game_map_filter:
                    showMapPopup();
                    break;
                case R.id.menu_btn:
                    openSearch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The XListView counts its header as position 0, so a row's index in games is position minus
     * one.
     */
    private class GameItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // position 0 is the list header
            if (position == 0) {
                return;
            }
            enterGameAt(position - 1);
        }
    }


    /**
     * Must run after onCreateView, since every lookup goes through getView(). Load-more starts
     * disabled and is turned on only when a non-empty page arrives.
     */
    private void initViews() {
        spinnerLayout = (LinearLayout) getView().findViewById(R.id.spinner_layout);
        menuButton = (Button) getView().findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(new ToolbarClickListener());

        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        noRoomTip = (RelativeLayout) getView().findViewById(R.id.no_room_tip);
        listView = (XListView) getView().findViewById(R.id.game_listview);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        gameAdapter = new GameListAdapter(getActivity(), games);
        listView.setAdapter(gameAdapter);
        mapFilterText = (TextView) getView().findViewById(R.id.game_map_filter_text);
        versionFilterText = (TextView) getView().findViewById(R.id.version_filter_text);
        versionFilterLayout = (LinearLayout) getView().findViewById(R.id.version_filter);
        mapFilterLayout = (LinearLayout) getView().findViewById(R.id.game_map_filter);
        versionFilterLayout.setOnClickListener(new ToolbarClickListener());
        mapFilterLayout.setOnClickListener(new ToolbarClickListener());


        listView.setOnItemClickListener(new GameItemClickListener());
    }

    /**
     * Resets to replace mode at page 0; the first-page request also cancels any pending socket
     * query.
     */
    private void reloadFirstPage() {
        refreshing = true;
        pageIndex = 0;
        reloadGames();
    }

    private void openSearch() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), CreateSearchActivity.class));
        }
    }

    /**
     * Used when not logged in: it sends no page index or request mode, and results are delivered
     * on the main thread into the same handlers as the socket path.
     */
    private void loadGameListHttp() {
        if (getActivity() != null) {
            int networkType = NetworkUtil.getNetworkType(getActivity());
            addSubscription(
                    GameListClient.fetchGameList(
                            mapFilterId,
                            versionValue,
                            networkType
                    )
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onGameListLoaded,
                            this::onGameListError
                    )
            );
        }
    }

    /**
     * Handle of the latest socket query, kept so a new first-page request can cancel it.
     */
    private Subscription gameListCall;

    /**
     * Reports every attempt. When disconnected it returns before issuing anything and leaves the
     * pull indicators untouched. Pages are 20 rows. Only a page-0 request cancels the previous
     * call, so a refresh supersedes a pending page, while load-more calls are never cancelled.
     */
    private void loadGameListFromServer() {
        StatsReporter.reportGetGameList("0_all");
        if (getActivity() == null || !ConnectManager.getInstance().isConnected()) {
            StatsReporter.reportGetGameList("0_1_disconnect");
            return;
        }

        int networkType = NetworkUtil.getNetworkType(getActivity());
        if (pageIndex == 0) {
            SubscriptionUtil.cancelSubscription(gameListCall);
        }
        gameListCall = ConnectManager.queryGameList(mapFilterId, versionValue, pageIndex, 20,
                networkType, requestMode, new NetLogicApi.GameListCallback() {
                    @Override
                    public void onGameList(GameListRsp rsp) {
                        onGameListLoaded(rsp);
                    }

                    @Override
                    public void onError(String description) {
                        showLoadError();
                    }
                });
        addSubscription(gameListCall);
    }

    /**
     * Returns true when any entry is enabled; only the local-install entry is ever enabled, so
     * this tests whether that entry is present. It returns false when the list has not been built.
     */
    private boolean hasSelectedVersion() {
        if (versionFilters == null) {
            return false;
        }
        boolean hasSelectedVersion = false;
        for (int index = 0; index < versionFilters.size(); index++) {

            if (versionFilters.get(index).isEnabled()) {
                hasSelectedVersion = true;
                break;
            }

        }
        return hasSelectedVersion;
    }

    /**
     * Brings the local-install entry in line with the install check. If it is no longer installed,
     * the entry is removed from index 1, after falling back to entry 0 with no filter if it was
     * selected. If it is newly installed, the entry is inserted at index 1. If the installed
     * version changed, the entry is retitled and reselected, which reloads.
     */
    private void refreshVersionFilter() {
        if (!LaunchHelper.isMcInstalled(getActivity())) {
            if (hasSelectedVersion()) {
                if (selectedVersion.isEnabled() && selectedVersion.isChecked()) {
                    versionFilters.get(0).setChecked(true);
                    selectedVersion = versionFilters.get(0);
                    versionFilterText.setText(selectedVersion.getTitle());
                    versionValue = "";
                }
                versionFilters.remove(1);
                if (versionFilterAdapter != null) {
                    versionFilterAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (!hasSelectedVersion()) {
                String myGameVersion = LaunchHelper.getFullVersionString();
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setTitle(getString(R.string.my_game_ver_text) + "(" + NetworkUtil.formatVersion(myGameVersion) + ")");
                accountInfo.setUrl(LaunchHelper.getFullVersionString());
                accountInfo.setEnabled(true);
                versionFilters.add(1, accountInfo);
                if (versionFilterAdapter != null) {
                    versionFilterAdapter.notifyDataSetChanged();
                }
            } else {
                AccountInfo selectedVersionInfo = findSelectedVersion();
                if (selectedVersionInfo != null && !selectedVersionInfo.getUrl().equals(LaunchHelper.getFullVersionString())) {
                    String myGameVersion = LaunchHelper.getFullVersionString();
                    selectedVersionInfo.setTitle(getString(R.string.my_game_ver_text) + "(" + NetworkUtil.formatVersion(myGameVersion) + ")");
                    selectedVersionInfo.setUrl(LaunchHelper.getFullVersionString());
                    if (selectedVersion.isChecked()) {
                        versionValue = selectedVersion.getUrl();
                        versionFilterText.setText(selectedVersion.getTitle());
                    }
                    selectVersion(selectedVersionInfo, 1);
                }
            }
        }
    }

    /**
     * Returns the first enabled entry, i.e. the local-install entry, or null when none exists.
     */
    private AccountInfo findSelectedVersion() {
        AccountInfo selectedVersionInfo = null;
        for (int index = 0; index < versionFilters.size(); index++) {

            if (versionFilters.get(index).isEnabled()) {
                selectedVersionInfo = versionFilters.get(index);
                break;
            }

        }
        return selectedVersionInfo;
    }

    /**
     * Load-more stays enabled only when rows are already shown. With a valid session, client state
     * 3 gets the plain failure toast; otherwise, if the manager has started, it logs the state,
     * shows the network-error toast and reconnects, and if not started it shows nothing.
     */
    private void showLoadError() {

        listView.stopRefresh();
        listView.stopLoadMore();
        progressBar.setVisibility(View.GONE);
        if (games != null && games.size() == 0) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        if (LoginChecker.isSessionValid()) {
            int state = PomeloClientManager.getInstance().getState();
            if (state == 3) {
                showToast(R.string.get_data_fail);
            } else if (ConnectManager.getInstance().isStarted()) {
                com.a.a.b_2.b(String.format("连接错误 %d (%s)", state, Client.stateToStr(state)));
                showToast(R.string.get_data_fail_net_error);
                ConnectManager.getInstance().connectToServer();
            }
        } else {
            showToast(R.string.get_data_fail);
        }

    }

    /**
     * Hides the empty tip, because rows from earlier pages are still shown.
     */
    private void showNoMoreRoom() {
        listView.setPullLoadEnable(false);
        showToast(R.string.no_more_room);
        noRoomTip.setVisibility(View.GONE);
    }

    /**
     * Order of stages: filter and drop invalid rows, keep only rows exactly matching the installed
     * version when the local entry is selected, drop unavailable rows and duplicates, and finally
     * drop rows already in games. Survivors are split into three groups, each sorted and arranged,
     * and appended as idle, then newly joined, then waiting. If nothing survives, the adapter is
     * not notified here.
     */
    private void processGameList() {
        GameListFilter.filter(fetchedGames, "v");
        GameListFilter.removeInvalid(fetchedGames);
        if (selectedVersion.isEnabled() && LaunchHelper.isMcInstalled(getActivity())) {
            // Walks backwards so that removing an index does not shift rows that have not been
            // checked yet.
            for (int index = fetchedGames.size() - 1; index >= 0; index--) {
                GameInfo info = fetchedGames.get(index);
                if (!info.getGameVer().equals(LaunchHelper.getFullVersionString())) {
                    fetchedGames.remove(index);
                }

            }
        }
        GameListFilter.removeUnavailable(fetchedGames);
        GameListFilter.removeRepeated(fetchedGames);
        if (fetchedGames.size() != 0) {
            List<GameInfo> result = GameListFilter.excludeExisting(fetchedGames, games);
            fetchedGames.clear();
            if (result.size() != 0) {
                List<GameInfo> newlyJoined = GameListFilter.pickNewlyJoined(result);
                List<GameInfo> waitingList = GameListFilter.pickWaiting(result);
                List<GameInfo> idleList = GameListFilter.pickIdle(result);
                GameListFilter.sort(idleList);
                GameListFilter.sort(newlyJoined);
                GameListFilter.sort(waitingList);

                if (refreshing) {
                    games.clear();
                    games.addAll(GameListFilter.arrange(idleList));
                    games.addAll(GameListFilter.arrange(newlyJoined));
                    games.addAll(GameListFilter.arrange(waitingList));
                } else {
                    games.addAll(GameListFilter.arrange(idleList));
                    games.addAll(GameListFilter.arrange(newlyJoined));
                    games.addAll(GameListFilter.arrange(waitingList));
                }
                result.clear();
                gameAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs in onCreate, before the adapter exists; a callback only reaches gameAdapter when a
     * matching row is in games, and rows are added only after initViews has built the adapter.
     */
    private void subscribeEvents() {
        addSubscription(ConnectManager.addPingListener(this::updateGamePing));
        addSubscription(ConnectManager.addPlayerNumListener(this::updateCurPlayers));
        addSubscription(ConnectManager.addGameDestroyedListener(this::deactivateGame));
    }

    /**
     * The logged-in check picks the transport; refreshing and pageIndex must already be set by the
     * caller.
     */
    private void reloadGames() {

        if (LoginChecker.isLoggedIn()) {
            loadGameListFromServer();
        } else {
            loadGameListHttp();
        }

    }

    /**
     * The request mode is set before reloadFirstPage, which resets pageIndex to 0 and replaces the
     * list.
     */
    @Override
    public void onRefresh() {
        requestMode = 1;
        reloadFirstPage();
    }

    /**
     * Increments before the request, so after the first page (0) the first load-more asks for page
     * 1; the results are appended.
     */
    @Override
    public void onLoadMore() {
        refreshing = false;
        ++pageIndex;
        requestMode = 0;
        reloadGames();
    }


    /**
     * The order matters: filter data must exist before the views, and restoreSelectedVersion needs
     * both the filter list and versionFilterText.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFilterData();
        initViews();
        restoreSelectedVersion();

    }

    /**
     * Registers the data listeners and the event bus once per fragment instance, not per view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_game_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Assumes index 1 is the local-install entry, which exists only when the install check passed.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(SelectMyVersionEvent event) {
        selectVersion(versionFilters.get(1), 1);
    }


    /**
     * Only redraws rows that are already held; nothing is fetched again.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(GameRefreshEvent refreshEvent) {
        if (refreshEvent.changed) {
            gameAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Reloads only when the event is visible and no game is running, reusing refreshing and
     * pageIndex as they stand rather than resetting to page 0.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ConnectManager.LoginStateEvent evt) {
        if (evt.visible && !GameState.getInstance().isRunning()) {
            reloadGames();
        }
    }

    /**
     * The version filter is reconciled first so any reload uses the updated versionValue. The
     * first resume always loads. After that, a reload happens only when more than 10 whole seconds
     * have passed since the last reloading resume: resumes at 0 s, 8 s and 15 s load at 0, skip at
     * 8, and load at 15, measured from 0. Integer division makes 10.9 s count as 10, so it does
     * not reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshVersionFilter();

        if (lastResumeTime == null) {
            lastResumeTime = new Date(System.currentTimeMillis());
            reloadFirstPage();
        } else {
            currentTime = new Date(System.currentTimeMillis());

            long seconds = (currentTime.getTime() - lastResumeTime.getTime()) / 1000;

            if (seconds > 10) {
                lastResumeTime = new Date(System.currentTimeMillis());
                reloadFirstPage();
            }
        }
    }

}
