/*
 * Searches players on the server page by page, keeps a search history in AppPrefs and lets the
 * user open a profile or send a friend request from each result. A fresh search clears the shared
 * players list and saves the query to the history. Every request passes players.size() as the
 * offset, so load-more continues from the end of the list. While a request runs, a loading dialog
 * is shown, and cancelling it cancels the request. Responses are appended to the list that
 * PlayerListAdapter reads, and each result row handles its own profile and add-friend clicks.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.SearchHistoryAdapter;
import com.duowan.mcbox.mconline.image.ImageLoader;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoDetailActivity;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.bean.ErrorType;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchUserRsp;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;

import rx.Subscription;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPlayersActivity extends BaseActivity
{
    private Button closeButton;
    private ListView historyList;
    private XListView resultList;
    private TextView resultTip;
    private TextView errorTip;
    private View clearHistoryButton;
    private View historyRect;
    private View resultRect;
    private SearchBar searchBar;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Wraps the same players list instance, so appending to players and calling
     * notifyDataSetChanged updates the rows.
     */
    private PlayerListAdapter playerAdapter;
    private List<String> historyItems;
    private List<UserAccountInfo> players;

    public SearchPlayersActivity() {
        this.historyAdapter = null;
        this.historyItems = null;
        this.playerAdapter = null;
        this.players = null;
    }

    /**
     * Shows a string resource as a toast for 1500 ms.
     */
    private void showToast(final int n) {
        ToastUtils.showRes(n, 1500);
    }

    private void showClearHistoryDialog(final View view) {
        new DialogBuilder(this).setType(0).setMessage(this.getString(R.string.check_clear_history_tip)).setOnConfirmListener(this::clearHistory).show();
    }

    /**
     * Copies the tapped history keyword into the search bar and starts a fresh search.
     */
    final void onHistoryItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        this.searchBar.setText(this.historyAdapter.getKeyword(n));
        this.search(true);
    }

    /**
     * Appends this page's accounts to the list, which a new search empties first, so its size is
     * the offset of the next page.
     */
    private void showPlayers(final SearchUserRsp searchUserRsp) {
        final List<UserAccountInfo> accounts = searchUserRsp.accounts;
        this.players.addAll(accounts);
        this.playerAdapter.notifyDataSetChanged();
        // numFound is the total from the response and only drives the count label; when it is 0,
        // the empty tip replaces the result area.
        if (searchUserRsp.numFound > 0) {
            this.showResultCount(searchUserRsp);
        }
        else {
            this.showEmptyTip();
        }
    }

    /**
     * Only state 0, which returns to the history, is handled; typing alone never sends a request.
     */
    private void onSearchStateChanged(final Integer n) {
        if (n == 0) {
            this.showHistory();
        }
    }

    /**
     * Closes the loading dialog and shows the error code, converted by ErrorType.typeToString, in
     * the error tip; the message argument is not displayed.
     */
    final void onRequestFailed(final Integer n, final String s) {
        this.getLoadingDialog().hide();
        this.showError(ErrorType.typeToString(n));
    }

    /**
     * Called only from search, after the text has already given at least one keyword.
     */
    private void saveHistory(final String s) {
        this.hideAllViews();
        AppPrefs.addPlayerSearchHistory(this.historyItems, s);
        this.historyAdapter.notifyDataSetChanged();
    }

    private void setLoadMoreEnabled(final boolean b) {
        if (b) {
            this.resultList.setPullLoadEnable(true);
        }
        else {
            this.resultList.setPullLoadEnable(false);
        }
    }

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
     * The label shows the server total, for example 37 gives "37". Load-more depends on this page
     * alone: pages of 10, 10 and 7 keep it on after the first two and turn it off after the third.
     */
    private void showResultCount(final SearchUserRsp searchUserRsp) {
        this.hideAllViews();
        this.resultTip.setText(String.format("\u627e\u5230%s\u6761\u7ed3\u679c", this.formatCount(searchUserRsp.numFound)));
        this.resultRect.setVisibility(View.VISIBLE);
        this.resultTip.setVisibility(View.VISIBLE);
        this.setLoadMoreEnabled(searchUserRsp.accounts.size() >= 10);
    }

    /**
     * Runs when the loading dialog is cancelled and stops the pending search; the dialog argument
     * is unused.
     */
    static void cancelRequest(final Subscription subscription, final DialogInterface dialogInterface) {
        SubscriptionUtil.cancelSubscription(subscription);
    }

    /**
     * Puts the error text into a format string with one %s slot.
     */
    private void showError(final String s) {
        this.hideAllViews();
        this.errorTip.setText(String.format("\u641c\u7d22\u51fa\u9519(%s)", s));
        this.errorTip.setVisibility(View.VISIBLE);
    }

    /**
     * A fresh search clears the list and saves the query, so the offset sent is 0; after two pages
     * of 10, load-more sends offset 20. Text with no keywords only shows a toast and sends no
     * request.
     */
    private void search(final boolean b) {
        final String text = this.searchBar.getText();
        final String[] keywords = StringUtils.split(text);
        if (keywords != null && keywords.length > 0) {
            if (b) {
                this.players.clear();
                this.saveHistory(text);
            }
            // the current result count is the offset of the next page
            final Subscription subscription = ApiClient.searchUser(text, this.players.size(), this::onSearchSuccess, this::onRequestFailed);
            // Cancelling the loading dialog cancels this request through cancelRequest.
            this.getLoadingDialog().show(this, this.getString(R.string.search_tip), LoadingStyles.of(0),
                    dialog -> cancelRequest(subscription, dialog));
            // Registers the request with addSubscription from BaseActivity.
            this.addSubscription(subscription);
        }
        else {
            ToastUtils.show("\u8bf7\u8f93\u5165\u73a9\u5bb6ID\u6216\u6635\u79f0\u641c\u7d22", 1500);
        }
    }

    /**
     * Closes the loading dialog after 100 ms, then appends the page.
     */
    final void onSearchSuccess(final SearchUserRsp searchUserRsp) {
        this.getLoadingDialog().dismissDelayed(100L);
        this.showPlayers(searchUserRsp);
    }

    /**
     * The data must come first because the views bind the adapters created there, and the
     * listeners need the SearchBar made in initResultViews.
     */
    private void initViews() {
        this.initData();
        this.initResultViews();
        this.initListeners();
    }

    private void initResultViews() {
        this.closeButton = (Button)this.findViewById(R.id.close_btn);
        this.resultRect = this.findViewById(R.id.search_result_rect);
        this.resultList = (XListView)this.findViewById(R.id.search_result_lv);
        this.resultTip = (TextView)this.findViewById(R.id.search_result_tip_tv);
        this.historyRect = this.findViewById(R.id.search_history_rect);
        this.historyList = (ListView)this.findViewById(R.id.search_history_lv);
        this.errorTip = (TextView)this.findViewById(R.id.search_error_tip_tv);
        this.clearHistoryButton = this.findViewById(R.id.search_history_clear_btn);
        this.historyList.setAdapter(this.historyAdapter);
        this.showHistory();
        this.resultList.setAdapter(this.playerAdapter);
        this.searchBar = new SearchBar();
        this.searchBar.attach(this).setHint(this.getString(R.string.hint_search_player));
    }

    /**
     * The players list is created once and kept; later searches clear it rather than replace it,
     * so the adapter's reference stays valid.
     */
    private void initData() {
        this.historyItems = AppPrefs.getPlayerSearchHistory();
        this.historyAdapter = new SearchHistoryAdapter(this, this.historyItems);
        this.players = new ArrayList<UserAccountInfo>();
        this.playerAdapter = new PlayerListAdapter(this.players);
    }

    private void initListeners() {
        this.closeButton.setOnClickListener(this::onCloseClick);
        this.clearHistoryButton.setOnClickListener(this::showClearHistoryDialog);
        this.historyList.setOnItemClickListener(this::onHistoryItemClick);
        // The search button always starts a fresh search from offset 0.
        this.searchBar.setOnSearchButtonListener(this::startSearch);
        this.initSearchBar();
        this.initResultList();
    }

    /**
     * Pull-to-refresh is off. Load-more is turned on by showResultCount and fetches the next page
     * at the current offset.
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
                SearchPlayersActivity.this.search(false);
            }
        });
    }

    private void initSearchBar() {
        // The bar's search action also runs a fresh search.
        this.searchBar.setOnTextStateListener(this::onSearchStateChanged).setOnSearchListener(this::restartSearch);
    }

    /**
     * With an empty history, every area stays hidden.
     */
    private void showHistory() {
        this.hideAllViews();
        if (this.historyItems.size() > 0) {
            this.historyRect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every display method calls this first so that only one area is visible.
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

    final void startSearch() {
        this.search(true);
    }

    final void restartSearch() {
        this.search(true);
    }

    /**
     * Empties both the in-memory list shared with the adapter and the stored player history.
     */
    final void clearHistory() {
        this.hideAllViews();
        this.historyItems.clear();
        this.historyAdapter.notifyDataSetChanged();
        AppPrefs.clearPlayerSearchHistory();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_search_player);
        this.initViews();
    }

    /**
     * Adapter for the result rows. It reads the activity's players list directly and sets up the
     * click handling for each row.
     */
    public class PlayerListAdapter extends BaseAdapter
    {
        private List<UserAccountInfo> players;

        public PlayerListAdapter(final List<UserAccountInfo> players) {
            this.players = null;
            this.players = players;
        }

        /**
         * Each bind sets new click listeners and sets the button visibility both ways. A recycled
         * row would otherwise keep the previous player's handlers and visibility. The add-friend
         * button is hidden when the row's boxId equals the signed-in account's.
         */
        private void bindViewHolder(final ViewHolder viewHolder, final UserAccountInfo userAccountInfo) {
            ImageLoader.showAvatarAndName(SearchPlayersActivity.this, userAccountInfo.avatarUrl, userAccountInfo.nickName, viewHolder.avatarView, viewHolder.nameView);
            viewHolder.infoRect.setOnClickListener(view -> this.onItemClick(userAccountInfo, view));
            viewHolder.addFriendButton.setOnClickListener(view -> this.onAddFriendClick(userAccountInfo, view));
            // no add-friend button on the current user's own entry
            if (userAccountInfo.boxId == AccountManager.getInstance().getBoxId()) {
                viewHolder.addFriendButton.setVisibility(View.GONE);
            }
            else {
                viewHolder.addFriendButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * When no one is signed in, shows a toast and opens LoginActivity without sending a
         * request. Otherwise it sends the player's boxId, widened to long, with the account token.
         */
        private void applyFriend(final UserAccountInfo userAccountInfo) {
            if (!AccountManager.getInstance().isLogin()) {
                ToastUtils.showRes(R.string.please_login_then_do_other_txt, 500);
                SearchPlayersActivity.this.startActivity(new Intent(SearchPlayersActivity.this, LoginActivity.class));
            }
            else {
                SearchPlayersActivity.this.addSubscription(ApiClient.applyFriend((long) userAccountInfo.boxId,
                        AccountManager.getInstance().getToken(), this::onApplySuccess, this::onApplyFailed));
            }
        }

        private void onAddFriendClick(final UserAccountInfo userAccountInfo, final View view) {
            this.applyFriend(userAccountInfo);
        }

        /**
         * Codes 1102 and 1103 each get their own string resource; any other code gets the generic
         * failure tip.
         */
        private void onApplyFailed(final Integer n, final String s) {
            if (n == 1102) {
                SearchPlayersActivity.this.showToast(R.string.friend_applied_ceiling_other_tip);
            }
            else if (n == 1103) {
                SearchPlayersActivity.this.showToast(R.string.friend_applied_ceiling_self_tip);
            }
            else {
                SearchPlayersActivity.this.showToast(R.string.friend_req_fail_tip);
            }
        }

        /**
         * A successful response can still report that the two users are already friends, which
         * gets its own tip.
         */
        private void onApplySuccess(final ApplyFriendRsp applyFriendRsp) {
            if (applyFriendRsp.isFriend) {
                SearchPlayersActivity.this.showToast(R.string.friend_req_is_your_friend_tip);
            }
            else {
                SearchPlayersActivity.this.showToast(R.string.friend_req_success_tip);
            }
        }

        /**
         * Opens the profile screen with the player's boxId under the extra key "user_box_id".
         */
        final void onItemClick(final UserAccountInfo userAccountInfo, final View view) {
            final Intent intent = new Intent(SearchPlayersActivity.this, UserInfoDetailActivity.class);
            intent.putExtra("user_box_id", userAccountInfo.boxId);
            SearchPlayersActivity.this.startActivity(intent);
        }

        public UserAccountInfo getPlayer(final int n) {
            return this.players.get(n);
        }

        /**
         * A null list reports zero rows.
         */
        @Override
        public int getCount() {
            int size;
            if (this.players == null) {
                size = 0;
            }
            else {
                size = this.players.size();
            }
            return size;
        }

        @Override
        public Object getItem(final int n) {
            return this.getPlayer(n);
        }

        /**
         * Uses the row position as the id, so ids are not stable when the list changes.
         */
        @Override
        public long getItemId(final int n) {
            return n;
        }

        /**
         * Inflates a row and its ViewHolder only when there is no view to recycle; a recycled view
         * gets its holder back from the tag. Either way, the row is then rebound to the player at
         * position n.
         */
        @Override
        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            ViewHolder tag;
            if (inflate == null) {
                tag = new ViewHolder();
                inflate = LayoutInflater.from(SearchPlayersActivity.this).inflate(R.layout.item_search_user_result, null);
                tag.infoRect = inflate.findViewById(R.id.user_info_rect);
                tag.avatarView = (ImageView)inflate.findViewById(R.id.user_avatar_iv);
                tag.nameView = (TextView)inflate.findViewById(R.id.user_name_tv);
                tag.addFriendButton = inflate.findViewById(R.id.add_friend_btn);
                inflate.setTag(tag);
            }
            else {
                tag = (ViewHolder)inflate.getTag();
            }
            this.bindViewHolder(tag, this.players.get(n));
            return inflate;
        }

        /**
         * Caches the row's views so that recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            View infoRect;
            ImageView avatarView;
            TextView nameView;
            View addFriendButton;
        }
    }
}
