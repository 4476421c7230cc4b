/*
 * Shows the full list of search results, in a mode chosen by the "is_load_all_user" extra. In
 * friend mode it shows the FriendInfo list passed in the intent in a plain ListView, with no
 * network call. In player mode it pages through ApiClient.searchUser, using the number of accounts
 * already loaded as the offset. Each page is added to an XListView whose header shows the total
 * count. Load-more stays enabled only while the server keeps returning full pages.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendResultAdapter;
import com.duowan.mcbox.mconline.adapter.PlayerResultAdapter;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.bean.ErrorType;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchUserRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.util.ToastUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadAllSearchResultActivity extends BaseActivity {

    private static final int PAGE_SIZE = 10;
    private boolean loadAllUser = false; //是否请求所有的玩家信息，否则只显示好友搜索结果
    private XListView resultListView;
    private LoadingCustomLayout resultLayout;
    private PlayerResultAdapter accountAdapter = null;
    private List<UserAccountInfo> accountList = null;
    private String searchKeyWords;
    private TextView resultNumberText; //搜索结果条数
    private TextView titleText;
    private List<FriendInfo> friendList; //从前台界面过来的对象
    private ListView friendListView; //显示好友数据的listview
    private FriendResultAdapter friendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_all_result);

        loadAllUser = getIntent().getBooleanExtra("is_load_all_user", false);
        searchKeyWords = getIntent().getStringExtra("search_key_words");
        friendList = getIntent().getParcelableArrayListExtra("friend_info_list");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        titleText = (TextView) findViewById(R.id.title_text);
        resultLayout = (LoadingCustomLayout) findViewById(R.id.search_result_rect);
        friendListView = (ListView) findViewById(R.id.search_result_friend_lv);
        resultListView = (XListView) findViewById(R.id.search_result_player_lv);
        resultLayout.setVisibility(View.VISIBLE);

        if (!loadAllUser) {
            titleText.setText("查看全部好友搜索结果");
            friendListView.setVisibility(View.VISIBLE);
            // A missing extra becomes an empty list, so the adapter never receives null.
            if (friendList == null) {
                friendList = new ArrayList<FriendInfo>();
            }
            friendAdapter = new FriendResultAdapter(this, friendList);
            friendListView.setAdapter(friendAdapter);
            // Friend mode has nothing to load, so the content is shown at once.
            resultLayout.showContent();
        } else {
            resultListView.setVisibility(View.VISIBLE);
            titleText.setText("查看全部玩家搜索结果");
            initListView();
            searchAccounts(true);
        }
    }

    void onCloseClick(View v) {
        finish();
    }

    private void initListView() {
        accountList = new ArrayList<UserAccountInfo>();
        accountAdapter = new PlayerResultAdapter(this, accountList);

        View headView = LayoutInflater.from(this).inflate(R.layout.view_search_result_head, null);
        resultNumberText = (TextView) headView.findViewById(R.id.search_result_number_tv);
        resultListView.addHeaderView(headView);

        resultListView.setAdapter(accountAdapter);
        // Pull-to-load starts off; updateResultCount turns it on after a full first page.
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(false);
        resultListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                searchAccounts(false);
            }
        });
    }

    private void searchAccounts(boolean first) {
        // StringUtils.split breaks on whitespace, so null or blank keywords give null or an empty
        // array, and a hint toast is shown instead of a request.
        String[] split = StringUtils.split(searchKeyWords);
        if (split != null && split.length > 0) {
            // Only the first search resets the list and shows the loading state; a load-more keeps
            // the list, so its size becomes the next offset.
            if (first) {
                accountList.clear();
                accountAdapter.notifyDataSetChanged();
                resultLayout.showLoading();
            }
            // The offset is accountList.size(): after two full pages of 10 it is 20.
            addSubscription(ApiClient.searchUser(searchKeyWords, accountList.size(), this::onSearchSuccess, this::onSearchError));
        } else {
            ToastUtils.showShort(R.string.hint_search_player);
        }
    }

    void onSearchSuccess(SearchUserRsp rsp) {
        resultLayout.showContent();
        showResults(rsp);
    }

    void onSearchError(Integer errorType, String errorDesc) {
        // Only the mapped error type is shown; errorDesc is not used.
        showErrorTip(ErrorType.typeToString(errorType));
    }

    private void setLoadMoreEnable(boolean hasMore) {
        if (hasMore) {
            resultListView.setPullLoadEnable(true);
        } else {
            resultListView.setPullLoadEnable(false);
        }
    }

    private void showResults(SearchUserRsp rsp) {
        // A numFound of zero replaces the content with the empty message instead of adding rows.
        if (rsp.numFound > 0) {
            List<UserAccountInfo> result = rsp.accounts;
            accountList.addAll(result);
            accountAdapter.notifyDataSetChanged();
            updateResultCount(rsp);
        } else {
            showEmptyTip();
        }
    }

    private void showErrorTip(String typeToString) {
        resultLayout.showError(String.format("搜索出错(%s)", typeToString), false);
    }

    private void showEmptyTip() {
        resultLayout.showEmpty("没有符合的结果");
    }

    private void updateResultCount(SearchUserRsp rsp) {
        BoxDetailLauncher.setResultCount(resultNumberText, rsp.numFound);
        // A page of PAGE_SIZE (10) or more leaves load-more on; a page of 7 turns it off.
        setLoadMoreEnable(rsp.accounts.size() >= PAGE_SIZE);
    }
}
