/*
 * Searches one keyword in two places: the local friend list, matched by nickname, box id or
 * remark, and the server's player search. Each result list feeds an adapter capped at five rows,
 * with a header count and a footer that opens the full results screen. The search history panel
 * shows while the search bar is empty and hides during a search. History taps, search clicks and
 * the search action all go through startSearch, which reads the keyword back from the bar.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendResultAdapter;
import com.duowan.mcbox.mconline.adapter.PlayerResultAdapter;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.duowan.mcbox.mconline.view.SearchHistory;
import com.duowan.mcbox.serverapi.netgen.bean.ErrorType;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchUserRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

// 搜索好友
public class SearchFriendsActivity extends BaseActivity {

    // UI
    private SearchBar searchBar;
    private LoadingCustomLayout resultLayout;
    private ListView friendListView;
    private TextView friendCountTv;
    private View friendFooter;
    private FriendResultAdapter friendAdapter;
    private ListView playerListView;
    private TextView playerCountTv;
    private View playerFooter;
    private SearchHistory searchHistory;

    // Logic
    private String keyword;
    /**
     * Same list instance the friend adapter shows and the full results screen receives; cleared
     * and refilled on each search.
     */
    private ArrayList<FriendInfo> friendResults;
    private PlayerResultAdapter playerAdapter = null;
    /**
     * Shared with the player adapter; cleared before each request and filled from the response.
     */
    private List<UserAccountInfo> playerResults = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.close_btn)
                .setOnClickListener(view -> onCloseClicked(view));

        resultLayout = (LoadingCustomLayout) findViewById(R.id.search_result_rect);
        playerListView = (ListView) findViewById(R.id.search_result_player_lv);
        friendListView = (ListView) findViewById(R.id.search_result_friend_lv);

        friendResults = new ArrayList<>();
        friendAdapter = new FriendResultAdapter(this, friendResults);
        // Five rows each, matching the footer threshold in showResults.
        friendAdapter.setMaxCount(5);

        playerResults = new ArrayList<>();
        playerAdapter = new PlayerResultAdapter(this, playerResults);
        playerAdapter.setMaxCount(5);

        View playerHead = LayoutInflater.from(this).inflate(R.layout.view_search_result_head, null);
        View friendHead = LayoutInflater.from(this).inflate(R.layout.view_search_result_head, null);
        playerCountTv = (TextView) playerHead.findViewById(R.id.search_result_number_tv);
        friendCountTv = (TextView) friendHead.findViewById(R.id.search_result_number_tv);

        playerListView.addHeaderView(playerHead);
        friendListView.addHeaderView(friendHead);

        playerFooter = LayoutInflater.from(this).inflate(R.layout.view_search_result_footer, null);
        friendFooter = LayoutInflater.from(this).inflate(R.layout.view_search_result_footer, null);

        playerFooter.setOnClickListener(view -> onPlayerFooterClicked(view));
        friendFooter.setOnClickListener(view -> onFriendFooterClicked(view));

        ((TextView)playerFooter.findViewById(R.id.search_result_footer_tv)).setText("查看全部玩家搜索结果");
        ((TextView)friendFooter.findViewById(R.id.search_result_footer_tv)).setText("查看全部好友搜索结果");

        playerListView.addFooterView(playerFooter);
        friendListView.addFooterView(friendFooter);
        friendListView.setAdapter(friendAdapter);
        playerListView.setAdapter(playerAdapter);

        initSearchBar();
        loadHistory();
    }

    void onCloseClicked(View view) {
        finish();
    }

    void onPlayerFooterClicked(View view) {
        openLoadAll(true);
    }

    void onFriendFooterClicked(View view) {
        openLoadAll(false);
    }

    /**
     * 打开全部结果
     * @param isLoadAllUser true：加载全部玩家，false：加载全部好友
     */
    private void openLoadAll(boolean isLoadAllUser) {
        Intent intent = new Intent(SearchFriendsActivity.this, LoadAllSearchResultActivity.class);
        intent.putExtra("is_load_all_user", isLoadAllUser);
        intent.putExtra("search_key_words", keyword);
        // Passes only the local friend matches; the full screen gets the player side as just the
        // keyword.
        intent.putParcelableArrayListExtra("friend_info_list", friendResults);
        startActivity(intent);
    }

    // 加载搜索历史
    private void loadHistory() {
        searchHistory = new SearchHistory();
        // History is stored under "SearchUserHistory"; clearing needs no extra handling here.
        searchHistory
                .init(this, "SearchUserHistory")
                .setOnClearListener(() -> {
                })
                .setOnItemClickListener(historyKeyword -> onSearch(historyKeyword)).show();
    }

    // 从历史点击搜索
    void onSearch(String keyword) {
        // The text is set first because doSearch reads the keyword from the bar, not from this
        // argument.
        searchBar.setText(keyword);
        startSearch();
    }

    private void initSearchBar() {
        searchBar = new SearchBar();
        searchBar.init(this)
                .setHint(getString(R.string.hint_search_player))
                .setOnTextCountListener(size -> onResultCount(size))
                .setOnSearchClickListener(() -> onSearchRetry())
                .setOnSearchActionListener(() -> onSearchRefresh());
    }

    void onResultCount(Integer size) {
        // Only an emptied bar hides results and brings back the history; other counts change
        // nothing.
        if (size == 0) {
            resultLayout.setVisibility(View.GONE);
            searchHistory.show();
        }
    }

    void onSearchRetry() {
        startSearch();
    }

    void onSearchRefresh() {
        startSearch();
    }

    /**
     *  开始搜索
     */
    private void startSearch() {
        searchHistory.hide();
        resultLayout.setVisibility(View.VISIBLE);
        doSearch();
    }

    private void doSearch() {
        keyword = searchBar.getText();
        // Splits on whitespace and drops empty tokens: "  ab  12 " gives ["ab", "12"], while a
        // blank bar gives an empty array and shows the hint toast.
        String[] args = StringUtils.split(keyword);
        if (args != null && args.length > 0) {
            // The whole keyword, spaces included, is saved to history.
            searchHistory.addHistory(keyword);
            resultLayout.showLoading();

            // Local Search
            friendResults.clear();
            List<FriendInfo> friends = FriendManager.getInstance().getFriendList();
            for (String arg : args) {
                // A friend matching several words is added once.
                for (FriendInfo friend : friends) {
                    // Each test is an AND of its null check and match, OR'ed with the others; the
                    // word "12" matches a friend with box id 3120.
                    if (friend.getNickName() != null && friend.getNickName().contains(arg)
                            || String.valueOf(friend.getBoxId()).contains(arg)
                            || friend.getRemark() != null && friend.getRemark().contains(arg)) {
                        // A friend matching several words is kept once, using FriendInfo's equals.
                        if (!friendResults.contains(friend)) {
                            friendResults.add(friend);
                        }
                    }
                }
            }

            // Search server
            playerResults.clear();
            // The offset is the list size, which is 0 right after the clear, so each search asks
            // for the first page.
            addSubscription(ApiClient.searchUser(keyword, playerResults.size(),
                    rsp -> onSearchSuccess(rsp), (code, message) -> onSearchError(code, message)));

        } else {
            ToastUtils.show(R.string.hint_search_player);
        }
    }

    void onSearchSuccess(SearchUserRsp searchUserRsp) {
        resultLayout.showContent();
        // The local match count is passed so the empty view appears only when both sides find
        // nothing.
        showResults(searchUserRsp, friendResults.size());
    }

    // 搜索失败，展示错误界面
    void onSearchError(Integer code, String message) {
        // The numeric error code is turned into text for the error view.
        showError(ErrorType.typeToString(code));
    }

    private void showResults(SearchUserRsp rsp, int friendSize) {

        // Server 0 with two friend matches still shows the lists; only both at zero shows the
        // empty view.
        if (rsp.numFound <= 0 && friendSize <= 0) {
            showEmpty();

        } else {
            List<UserAccountInfo> players = rsp.accounts;
            playerResults.addAll(players);
            playerAdapter.notifyDataSetChanged();
            // Friend matches were filled in doSearch before the reply arrived, so the friend list
            // is redrawn here.
            friendAdapter.notifyDataSetInvalidated();
            setCountText(playerCountTv, rsp.numFound);
            friendCountTv.setText(String.format("我的好友（%s）", friendSize));

            // Footers appear only past five results, the adapters' row cap.
            if (rsp.numFound > 5) {
                playerFooter.setVisibility(View.VISIBLE);
            } else {
                playerFooter.setVisibility(View.GONE);
            }

            if (friendSize > 5) {
                friendFooter.setVisibility(View.VISIBLE);
            } else {
                friendFooter.setVisibility(View.GONE);
            }
        }
    }

    private void showError(String type) {
        resultLayout.showError(String.format("搜索出错(%s)", type), false);
    }

    private void showEmpty() {
        resultLayout.showEmpty("没有符合的结果");
    }

    private void setCountText(TextView textView, int numFound) {
        String countStr;

        // 9999 shows as "9999"; 10000 and above show as "10000+".
        if (numFound < 10000) {
            countStr = String.valueOf(numFound);
        } else {
            countStr = "10000+";
        }

        textView.setText(String.format("所有玩家（%s）", countStr));
    }
}
