/*
 * Searches the local friend list held by FriendManager and keeps a search history in AppPrefs. The
 * search bar drives the screen: text state 0 shows the history, any other state runs an
 * incremental search, and the search action runs a fresh one. The query is split on whitespace,
 * and a friend matches when any keyword occurs in the nickname, the box id digits or the remark.
 * Each display method first calls hideAllViews and then shows a single area: the history, the
 * results or the error tip. When the activity stops, the current keyword is added to the history.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendListAdapter;
import com.duowan.mcbox.mconline.adapter.SearchHistoryAdapter;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mcbox.zaltalix.support.AppPrefs;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsActivity extends BaseActivity
{
    private ListView historyList;
    private XListView resultList;
    private TextView resultTip;
    private TextView errorTip;
    private View clearHistoryButton;
    private View historyRect;
    private View resultRect;
    private SearchBar searchBar;
    private SearchHistoryAdapter historyAdapter;
    private FriendListAdapter resultAdapter;
    /**
     * The same list instance backs historyAdapter, so changes made through AppPrefs or clear()
     * show up after notifyDataSetChanged.
     */
    private List<String> historyItems;
    /**
     * Starts as an empty list in initData; showResults later replaces it with each new match list.
     */
    private List<FriendInfo> friendResults;

    public SearchFriendsActivity() {
        this.historyAdapter = null;
        this.historyItems = null;
        this.friendResults = null;
    }

    /**
     * The count goes through formatCount into a format string with one %s slot. Load-more is
     * enabled only for 10 or more matches, so 25 matches enable it and 3 do not.
     */
    private void showResultCount(final int n) {
        this.hideAllViews();
        this.resultTip.setText(String.format("\u627e\u5230%s\u6761\u7ed3\u679c", this.formatCount(n)));
        this.resultRect.setVisibility(View.VISIBLE);
        this.resultTip.setVisibility(View.VISIBLE);
        this.setLoadMoreEnabled(n >= 10);
    }

    private void showClearHistoryDialog(final View view) {
        new DialogBuilder(this).setType(0).setMessage(this.getString(R.string.check_clear_history_tip)).setOnConfirmListener(this::clearHistory).show();
    }

    /**
     * Copies the tapped history keyword into the search bar and runs a fresh search on it.
     */
    final void onHistoryItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        this.searchBar.setText(this.historyAdapter.getKeyword(n));
        this.search(true);
    }

    /**
     * State 0 brings back the history list; any other state searches the current text at once,
     * without clearing the previous results first.
     */
    private void onSearchStateChanged(final Integer n) {
        if (n == 0) {
            this.showHistory();
        }
        else {
            this.search(false);
        }
    }

    /**
     * An empty keyword is not stored, but the adapter is still notified.
     */
    private void saveHistory(final String s) {
        if (!StringUtils.isEmpty(s)) {
            AppPrefs.addFriendSearchHistory(this.historyItems, s);
        }
        this.historyAdapter.notifyDataSetChanged();
    }

    /**
     * With at least one match, the list is bound to a new FriendListAdapter over the matches; with
     * no matches, only the empty tip is shown.
     */
    private void showResults(final List<FriendInfo> list) {
        this.friendResults = list;
        if (this.friendResults.size() > 0) {
            this.showResultCount(this.friendResults.size());
            this.resultAdapter = new FriendListAdapter(this, this.friendResults);
            this.resultList.setAdapter(this.resultAdapter);
            this.resultAdapter.getCount();
        }
        else {
            this.showEmptyTip();
        }
    }

    private void setLoadMoreEnabled(final boolean b) {
        if (b) {
            this.resultList.setPullLoadEnable(true);
        }
        else {
            this.resultList.setPullLoadEnable(false);
        }
    }

    /**
     * Caps the displayed count: 9999 gives "9999", and 10000 or more gives "10000+".
     */
    private String formatCount(final int n) {
        String s;
        if (n < 10000) {
            s = String.valueOf(n);
        }
        else {
            s = "10000+";
        }
        return s;
    }

    private void onCloseClick(final View view) {
        this.finish();
    }

    /**
     * StringUtils.split breaks on whitespace and yields null or an empty array for null or blank
     * text; in that case nothing changes on screen. For the query "ab 12", a friend with nickname
     * "xab" matches on the first keyword, one with box id 5123 matches on the second, and a friend
     * matching both is added once, as judged by list.contains. The matching is case-sensitive.
     */
    private void search(final boolean b) {
        final String text = this.searchBar.getText();
        final String[] keywords = StringUtils.split(text);
        if (keywords != null && keywords.length > 0) {
            final int length = keywords.length;
            int i = 0;
            if (b) {
                this.friendResults.clear();
            }
            final List<FriendInfo> friends = FriendManager.getInstance().getFriends();
            final ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
            // a friend matches when a keyword occurs in the nickname, box id or remark
            while (i < length) {
                final String keyword = keywords[i];
                for (final FriendInfo friendInfo : friends) {
                    if ((friendInfo.getNickName() != null && friendInfo.getNickName().contains(keyword)) || String.valueOf(friendInfo.getBoxId()).contains(keyword) || (friendInfo.getRemark() != null && friendInfo.getRemark().contains(keyword))) {
                        if (!list.contains(friendInfo)) {
                            list.add(friendInfo);
                        }
                    }
                }
                ++i;
            }
            this.showResults(list);
        }
    }

    /**
     * The data comes first because initResultViews binds the adapters built there. The listeners
     * come last because they need the SearchBar that initResultViews creates.
     */
    private void initViews() {
        this.initData();
        this.initResultViews();
        this.initListeners();
    }

    private void initResultViews() {
        this.findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        this.resultRect = this.findViewById(R.id.search_result_rect);
        this.resultList = (XListView) this.findViewById(R.id.search_result_lv);
        this.resultTip = (TextView)this.findViewById(R.id.search_result_tip_tv);
        this.historyRect = this.findViewById(R.id.search_history_rect);
        this.historyList = (ListView)this.findViewById(R.id.search_history_lv);
        this.errorTip = (TextView)this.findViewById(R.id.search_error_tip_tv);
        this.clearHistoryButton = this.findViewById(R.id.search_history_clear_btn);
        this.historyList.setAdapter(this.historyAdapter);
        // Shows the stored history right away when there is any.
        this.showHistory();
        this.resultList.setAdapter(this.resultAdapter = new FriendListAdapter(this, this.friendResults));
        this.searchBar = new SearchBar();
        // useLocalSearch is set here; SearchPlayersActivity attaches its SearchBar without it.
        this.searchBar.attach(this).useLocalSearch().setHint(this.getString(R.string.hint_search_friend));
    }

    /**
     * Loads the saved history, wraps it in the history adapter and starts with an empty result
     * list.
     */
    private void initData() {
        this.historyItems = AppPrefs.getFriendSearchHistory();
        this.historyAdapter = new SearchHistoryAdapter(this, this.historyItems);
        this.friendResults = new ArrayList<FriendInfo>();
    }

    private void initListeners() {
        this.clearHistoryButton.setOnClickListener(this::showClearHistoryDialog);
        this.historyList.setOnItemClickListener(this::onHistoryItemClick);
        this.initSearchBar();
        this.initResultList();
    }

    /**
     * Pull-to-refresh is off. Load-more stays off until showResultCount sees 10 or more matches,
     * and it then just repeats the search on the current text.
     */
    private void initResultList() {
        this.resultList.setPullRefreshEnable(false);
        this.resultList.setPullLoadEnable(false);
        this.resultList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                SearchFriendsActivity.this.search(false);
            }
        });
    }

    private void initSearchBar() {
        // Text-state changes go to onSearchStateChanged, and the bar's search action goes to
        // refresh, which runs a fresh search.
        this.searchBar.setOnTextStateListener(this::onSearchStateChanged).setOnSearchListener(this::refresh);
    }

    /**
     * With an empty history, this leaves every area hidden.
     */
    private void showHistory() {
        this.hideAllViews();
        if (this.historyItems.size() > 0) {
            this.historyRect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every show method calls this first, so at most one area is visible after it returns.
     */
    private void hideAllViews() {
        this.errorTip.setVisibility(View.GONE);
        this.resultRect.setVisibility(View.GONE);
        this.historyRect.setVisibility(View.GONE);
        this.resultTip.setVisibility(View.GONE);
    }

    private void showEmptyTip() {
        this.hideAllViews();
        this.errorTip.setText("\u6ca1\u6709\u7b26\u5408\u7684\u7ed3\u679c");
        this.errorTip.setVisibility(View.VISIBLE);
    }

    final void refresh() {
        this.search(true);
    }

    /**
     * Empties the in-memory list shared with the adapter and also the stored history, so it does
     * not return on the next visit.
     */
    final void clearHistory() {
        this.hideAllViews();
        this.historyItems.clear();
        this.historyAdapter.notifyDataSetChanged();
        AppPrefs.clearFriendSearchHistory();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_search_friends);
        this.initViews();
        // Reports one stats event each time the screen is created.
        StatReporter.onEvent("search_my_friend");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reads the search bar's current keyword when the activity stops; a blank keyword is not
        // saved.
        final String text = this.searchBar.getSearchKeyword();
        if (StringUtils.isNotBlank(text)) {
            this.saveHistory(text);
        }
    }
}
