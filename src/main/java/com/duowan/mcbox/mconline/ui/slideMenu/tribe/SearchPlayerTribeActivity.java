/*
 * Searches players or tribes by keyword, with two tabs sharing one search bar, one history panel
 * and one paged result list. A search enters doSearch, which hides the history and uses
 * searchPlayerMode to pick searchUsers or searchTribes. Each of those sends the keyword with the
 * current list size as offset, and its result callback appends the returned page. Load-more
 * re-enters doSearch without clearing, and is enabled only while full pages come back. Tapping a
 * tribe row opens that tribe's detail screen.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.PlayerResultAdapter;
import com.duowan.mcbox.mconline.adapter.TribeResultAdapter;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.duowan.mcbox.mconline.view.SearchHistory;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.ErrorType;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchTribeRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchUserRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class SearchPlayerTribeActivity extends BaseActivity {

    LoadingCustomLayout loadingLayout;

    XListView resultList;

    TextView playerTab;

    TextView tribeTab;

    private View playerSegment;
    private View tribeSegment;

    private TextView resultNumber;

    /**
     * True while the player tab is active; doSearch reads it to choose the API, and the two tab
     * click handlers are its only writers.
     */
    private boolean searchPlayerMode = true;//flag with false searchTribeMode

    /**
     * Each result list is handed to its adapter once in initLists; afterwards it is only cleared
     * or appended to, each time followed by notifyDataSetChanged.
     */
    private PlayerResultAdapter userAdapter = null;
    private List<UserAccountInfo> userList = null;

    private TribeResultAdapter tribeAdapter;
    private List<TribeInfo> tribeList;
    private SearchBar searchDialog;
    private SearchHistory searchHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_player_tribe);
        // Lists and adapters must exist before initViews, because initResultList attaches
        // userAdapter to the list view.
        initLists();
        initViews();
    }

    private void initLists() {
        userList = new ArrayList<UserAccountInfo>();
        userAdapter = new PlayerResultAdapter(this, userList);

        tribeList = new ArrayList<>();
        tribeAdapter = new TribeResultAdapter(this, tribeList);
    }

    private void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        // The search bar's listeners reach doSearch, which uses searchHistory and loadingLayout,
        // and both are assigned later in this method.
        initSearchDialog();

        loadingLayout = (LoadingCustomLayout) this.findViewById(R.id.search_result_rect);
        resultList = (XListView) this.findViewById(R.id.search_result_lv);

        playerTab = (TextView) this.findViewById(R.id.search_player_view);
        tribeTab = (TextView) this.findViewById(R.id.search_tribe_view);

        playerSegment = this.findViewById(R.id.search_player_segment_view);
        tribeSegment = this.findViewById(R.id.search_tribe_segment_view);

        initSearchHistory();
        initResultList();
        playerTab.setOnClickListener(this::onPlayerTabClick);
        tribeTab.setOnClickListener(this::onTribeTabClick);
    }

    void onCloseClick(View view) {
        finish();
    }

    void onPlayerTabClick(View v) {
        searchPlayerMode = true;
        switchTab(true);
        // Each tab passes its own history key, so player and tribe keywords are recorded under
        // different names.
        searchHistory.switchHistory("SearchUserHistory");
    }

    void onTribeTabClick(View v) {
        searchPlayerMode = false;
        switchTab(false);
        searchHistory.switchHistory("SearchTribeHistory");
    }

    private void initSearchHistory() {
        searchHistory = new SearchHistory();
        // Starts on the player key, matching the initial searchPlayerMode of true; tapping a
        // stored keyword puts it in the bar and searches from the start.
        searchHistory.init(this, "SearchUserHistory")
                .setOnClearListener(() -> {
                })
                .setOnKeywordClickListener(this::applyKeyword)
                .show();
    }

    void applyKeyword(String keyword) {
        searchDialog.setKeyword(keyword);
        doSearch(true);
    }

    private void initResultList() {
        // The header holding the result count is added before setAdapter and is one of the two
        // leading rows that the tribe click handler skips.
        View header = LayoutInflater.from(this).inflate(R.layout.view_search_result_head, null);
        resultNumber = (TextView) header.findViewById(R.id.search_result_number_tv);
        resultList.addHeaderView(header);
        resultList.setAdapter(userAdapter);
        // Pull-to-refresh stays off; pull-to-load starts off and is turned on by
        // setLoadMoreEnabled only after a full page arrives, and onLoadMore then fetches the next
        // page without clearing.
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(false);
        resultList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                doSearch(false);
            }
        });
    }

    private void initSearchDialog() {
        searchDialog = new SearchBar();
        searchDialog.init(this)
                .setHint(getString(R.string.hint_search_player))
                .setOnStateChangeListener(this::onSearchStateChanged)
                .setOnRetryListener(this::retrySearch)
                .setOnSearchListener(this::searchFromStart);
    }

    void onSearchStateChanged(Integer state) {
        // Only state 0 is handled: it hides the results and shows the history again, and any other
        // state changes nothing here.
        switch (state) {
            case 0:
                loadingLayout.setVisibility(View.GONE);
                searchHistory.show();
                break;
        }
    }

    void retrySearch() {
        doSearch(true);
    }

    void searchFromStart() {
        doSearch(true);
    }

    /**
     * clearList is true for a new search, a retry or a history tap, and false for load-more; it
     * decides whether the list is emptied so the offset restarts at zero.
     */
    private void doSearch(boolean clearList) {
        searchHistory.hide();
        loadingLayout.setVisibility(View.VISIBLE);
        if (searchPlayerMode) {
            searchUsers(clearList);
        } else {
            searchTribes(clearList);
        }
    }

    private void searchUsers(boolean clearList) {
        String keyword = searchDialog.getKeyword();
        String[] tokens = StringUtils.split(keyword);
        // StringUtils.split breaks on whitespace, so a null, empty or blank keyword yields null or
        // no tokens, and the search stops with a hint toast before anything is stored or sent.
        if (tokens == null || tokens.length <= 0) {
            ToastUtils.showRes(R.string.hint_search_player);
            return;
        }
        searchHistory.addKeyword(keyword);
        if (clearList) {
            userList.clear();
            userAdapter.notifyDataSetChanged();
            loadingLayout.showLoading();
        }
        // The offset is the number of users already shown: 0 after a cleared list, 10 after one
        // page of 10, so load-more asks for the following page.
        addSubscription(ApiClient.searchUser(keyword, userList.size(), this::onUserResult, this::onUserSearchFailed));
    }

    void onUserResult(SearchUserRsp rsp) {
        loadingLayout.hideLoading();
        appendUsers(rsp);
    }

    void onUserSearchFailed(Integer error, String msg) {
        showSearchError(ErrorType.typeToString(error));
    }

    private void searchTribes(boolean clearList) {
        String keyword = searchDialog.getKeyword();
        String[] tokens = StringUtils.split(keyword);
        if (tokens == null || tokens.length <= 0) {
            ToastUtils.showRes(R.string.hint_search_tribe);
            return;
        }
        searchHistory.addKeyword(keyword);
        if (clearList) {
            tribeList.clear();
            tribeAdapter.notifyDataSetChanged();
            loadingLayout.showLoading();
        }
        // The result is observed on the main thread because both callbacks touch the adapter and
        // views.
        addSubscription(ServerApi.searchTribes(keyword, tribeList.size())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTribeResult, this::onSearchError));
    }

    void onTribeResult(SearchTribeRsp rsp) {
        loadingLayout.hideLoading();
        appendTribes(rsp);
    }

    void onSearchError(Throwable t) {
        // A failed tribe search arrives as a Throwable, so its error type is parsed out first and
        // then formatted like the user search failure code.
        showSearchError(ErrorType.typeToString(ApiErrorParser.parseErrorType(t)));
    }

    private void switchTab(boolean isPlayer) {
        searchDialog.setHint(isPlayer ? getString(R.string.hint_search_player) : getString(R.string.hint_search_tribe));
        // Resetting the bar and hiding the results keeps one tab's results from showing under the
        // other tab's hint; the stored lists themselves are kept.
        searchDialog.reset();
        loadingLayout.setVisibility(View.GONE);
        if (isPlayer) {
            updateTabStyle(tribeTab, tribeSegment, playerTab, playerSegment);
            resultList.setAdapter(userAdapter);
            // Player rows have no click action, so the tribe listener is removed on returning to
            // this tab.
            resultList.setOnItemClickListener(null);
        } else {
            updateTabStyle(playerTab, playerSegment, tribeTab, tribeSegment);
            resultList.setAdapter(tribeAdapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the first two rows are list headers
                    if (position >= 2) {
                        // Subtracting the two header rows maps the list position into tribeList:
                        // position 2 is tribeList.get(0).
                        TribeInfo tribe = tribeList.get(position - 2);

                        Intent intent = new Intent(SearchPlayerTribeActivity.this, TribeDetailActivity.class);
                        intent.putExtra("groupId", tribe.getId());
                        intent.putExtra("tribeName_1024", tribe.getName());
                        intent.putExtra("category", tribe.getCategory());
                        // With CLEAR_TOP, if a TribeDetailActivity is already in the task, the
                        // activities above it are closed instead of a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void updateTabStyle(TextView inactiveView, View inactiveSegment, TextView activeView, View activeSegment) {
        inactiveView.setTextColor(this.getResources().getColor(R.color.tribe_search_type_default));
        inactiveSegment.setVisibility(View.GONE);
        activeView.setTextColor(this.getResources().getColor(R.color.tribe_search_type_chose));
        activeSegment.setVisibility(View.VISIBLE);
    }

    private void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            resultList.setPullLoadEnable(true);
        } else {
            resultList.setPullLoadEnable(false);
        }
    }

    private void appendUsers(SearchUserRsp userRsp) {
        // numFound is the total match count; a positive value appends this page's accounts, while
        // zero shows the empty message and leaves the list unchanged.
        if (userRsp.numFound > 0) {
            List<UserAccountInfo> users = userRsp.accounts;
            userList.addAll(users);
            userAdapter.notifyDataSetChanged();
            updateUserResultCount(userRsp);
        } else {
            showEmptyResult();
        }
    }

    private void appendTribes(SearchTribeRsp rsp) {
        if (rsp.numFound > 0) {
            // Tribes whose id is already in tribeList are dropped before appending, so a page
            // overlapping earlier ones adds no duplicate rows; the filter runs synchronously over
            // the page and collects one list.
            List<TribeInfo> newTribes = (List<TribeInfo>) Observable.from(rsp.tribes)
                    .filter(this::isNewTribe)
                    .toList()
                    .toBlocking()
                    .single();
            tribeList.addAll(newTribes);
            tribeAdapter.notifyDataSetChanged();
            updateTribeResultCount(rsp);
        } else {
            showEmptyResult();
        }
    }

    Boolean isNewTribe(TribeInfo tribe) {
        return !containsTribe(tribeList, tribe);
    }


    /**
     * Linear scan by id, so filtering a page of m tribes against n shown ones takes up to n×m
     * comparisons.
     */
    private boolean containsTribe(List<TribeInfo> tribes, TribeInfo target) {
        for (TribeInfo t : tribes) {
            if (t.getId() == target.getId()) {
                return true;
            }
        }
        return false;
    }

    private void showSearchError(String prompt) {
        loadingLayout.showError(String.format("搜索出错(%s)", prompt), false);
    }

    private void showEmptyResult() {
        loadingLayout.showEmpty("没有符合的结果");
    }

    private void updateUserResultCount(SearchUserRsp rsp) {
        BoxDetailLauncher.setResultCount(resultNumber, rsp.numFound);
        // A page of at least 10 accounts means more may follow; a shorter page, say 7, turns
        // load-more off.
        setLoadMoreEnabled(rsp.accounts.size() >= 10);
    }

    private void updateTribeResultCount(SearchTribeRsp tribeRsp) {
        BoxDetailLauncher.setResultCount(resultNumber, tribeRsp.numFound);
        // Counts the page as returned, before duplicates were filtered, so a page of 10 keeps
        // load-more on even if some tribes were dropped.
        setLoadMoreEnabled(tribeRsp.tribes.size() >= 10);
    }
}
