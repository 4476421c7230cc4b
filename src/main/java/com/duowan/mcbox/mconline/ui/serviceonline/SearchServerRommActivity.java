/*
 * Runs a keyword search over online server rooms and shows the results page by page, with tag and
 * version grids that open a filter screen directly. A search from the search bar or from a history
 * entry goes through searchKeyword and resetSearch to doSearch. doSearch calls
 * ServerApi3.searchServers with the keyword and pageOffset and routes the reply to onSearchSuccess
 * or onSearchFail. The servers list, pageOffset and isLoadingMore are shared across these steps: a
 * new search starts at offset 0 and replaces the list, while onLoadMore moves the offset on by 10
 * and appends. The label panel, history view, result list and no-result text are shown or hidden
 * as searches start, succeed, fail or are cleared.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.adapter.ServerLabelAdapter;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.mcbox.zaltalix.bean.LabelItem;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.duowan.mcbox.mconline.view.SearchHistory;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchServerRsp;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchServerRommActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Backs the result adapter. prepareList builds the adapter over this same list, so the list is
     * cleared and appended in place and the adapter is then notified, rather than the list being
     * replaced.
     */
    private List<ServerSimpleInfo> servers = new ArrayList<>();

    private XListView serverListView = null;

    private ServerListAdapter serverAdapter = null;

    private LinearLayout gameListLayer = null;

    private SearchBar searchDialog;

    /**
     * Last keyword passed to doSearch; onLoadMore reuses it so that later pages query the same
     * text.
     */
    private String keyword = "";

    /**
     * Offset of the page being requested: 0 for a new search, then 10 more for each load-more,
     * giving 0, 10, 20.
     */
    private int pageOffset = 0;

    /**
     * True while the current request is a load-more. It stays true after a page succeeds until
     * resetSearch clears it. It decides whether prepareList keeps earlier results and whether a
     * failure rolls back pageOffset.
     */
    private boolean isLoadingMore = false;

    private View serverLabelRect;

    private TextView resultCountText = null;

    private TextView noResultText = null;

    private CustomGridView tagGridView;

    private CustomGridView versionGridView;

    private SearchHistory historyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_server_romm);
        initViews();
        initTagGrid();
        initVersionGrid();
    }

    private void initViews() {
        gameListLayer = (LinearLayout) findViewById(R.id.game_list_layer);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        noResultText = (TextView) findViewById(R.id.no_result_tip);
        resultCountText = (TextView) findViewById(R.id.result_count_textview);

        serverListView = (XListView) findViewById(R.id.game_list_view);
        // Results stay hidden until a search succeeds. Pull to refresh is off, and onRefresh does
        // nothing. showSearchResult turns load-more on only once a full page arrives.
        gameListLayer.setVisibility(View.GONE);
        serverListView.setPullRefreshEnable(false);
        serverListView.setPullLoadEnable(false);
        serverListView.setXListViewListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is shifted down by one before it is used as an index into
                // servers.
                openServerDetail(position - 1);
            }
        });
        searchDialog = new SearchBar();
        // A submitted keyword runs a new search. Clear and cancel put the label panel back to
        // whatever visibility the search bar reports.
        searchDialog.init(this).setHint(getString(R.string.search_server_room_tip))
                .setOnSearchListener(this::searchKeyword)
                .setOnClearListener(() -> setLabelVisibility(searchDialog.getLabelVisibility()))
                .setOnCancelListener(() -> setLabelVisibility(searchDialog.getLabelVisibility()));

        serverLabelRect = findViewById(R.id.server_label_rect);
        tagGridView = (CustomGridView) findViewById(R.id.tag_gridview);
        versionGridView = (CustomGridView) findViewById(R.id.version_gridview);
        historyView = new SearchHistory();
        // Tapping a history entry starts a new search just as the search bar does, and history
        // changes are passed to onHistoryResult.
        historyView.init(this, "SearchServerHistory").dismiss()
                .setOnItemClickListener(this::searchKeyword)
                .setOnHistoryChangeListener(this::onHistoryResult)
                .hide();
    }

    /**
     * Despite the parameter name, this takes a View visibility constant such as View.GONE.
     */
    private void setLabelVisibility(int id){
        serverLabelRect.setVisibility(id);
    }

    private void searchKeyword(String keyword){
        // Writes the keyword into the search bar, so a search started from a history entry shows
        // the same text.
        searchDialog.setText(keyword);
        resetSearch(keyword);
    }

    private void resetSearch(String keyword) {
        // With the offset at 0 and isLoadingMore false, the next result replaces the list instead
        // of being appended.
        pageOffset = 0;
        isLoadingMore = false;
        doSearch(keyword);
    }

    private void initTagGrid() {
        List<LabelItem> tagList = new ArrayList<>();
        // Builds one label per map entry, carrying the tag id and its display name; the items
        // follow the map's key iteration order.
        Map<Integer, String> tags = TagUtils.getInstance().getTagMap();
        for (Integer tagId : tags.keySet()) {
            LabelItem fi = new LabelItem();
            fi.name = tags.get(tagId);
            fi.id = tagId;
            tagList.add(fi);
        }
        ServerLabelAdapter adapter = new ServerLabelAdapter(this, tagList, 0);
        tagGridView.setAdapter(adapter);
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tag shortcut passes the tag name as the title, an empty version and the tag
                // id.
                startFilterActivity(tagList.get(position).name, "", tagList.get(position).id);
            }
        });
    }

    private void initVersionGrid() {
        List<LabelItem> versionList = new ArrayList<>();
        Map<Integer, String> versions = TagUtils.getInstance().getVersionMap();
        for (Integer versionId : versions.keySet()) {
            LabelItem fi = new LabelItem();
            fi.name = versions.get(versionId);
            fi.id = versionId;
            versionList.add(fi);
        }
        ServerLabelAdapter adapter = new ServerLabelAdapter(this, versionList, 1);
        versionGridView.setAdapter(adapter);
        versionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A version shortcut passes the version name as both the title and the version,
                // with tag 0.
                startFilterActivity(versionList.get(position).name, versionList.get(position).name, 0);
            }
        });
    }

    void onSearchSuccess(SearchServerRsp rsp) {
        // Closes the loading dialog that doSearch opened before the results are drawn.
        getLoadingDialog().dismiss(200L);
        showSearchResult(rsp);
    }

    void onHistoryResult(Integer result) {
        // Only a result of 0 hides the history; it then brings back the label panel with the
        // result list and no-result text hidden.
        if (result == 0) {
            historyView.hide(); //隐藏
            resetResultView();//显示
        }
    }

    final void resetResultView(){
        gameListLayer.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        setLabelVisibility(View.VISIBLE);
    }

    void onSearchFail(Integer code, String message) {
        // A failed new search clears the list, while a failed load-more keeps the results already
        // shown.
        prepareList();
        if (isLoadingMore) {
            // Undoes the step taken in onLoadMore, so the next load-more asks for the same page
            // again. For example, a failed request at offset 10 resets it to 0, and the next
            // load-more requests 10 again.
            pageOffset -= 10;
        }
        getLoadingDialog().dismiss(200L);
        noResultText.setText(R.string.get_data_fail);
        noResultText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Marks the request as a continuation so its reply is appended, then asks for the next 10
        // results using the stored keyword.
        isLoadingMore = true;
        pageOffset += 10;
        doSearch(keyword);
    }

    private void doSearch(String keyword) {
        this.keyword = keyword;
        // An empty keyword only shows the hint toast, and no request is made.
        if (this.keyword.equals("")) {
            ToastUtils.show(R.string.search_server_room_tip);
        } else {
            historyView.dismiss();
            // The request reports back through onSearchSuccess on success or onSearchFail on
            // failure.
            Subscription searchRequest = ServerApi3.searchServers(this.keyword, pageOffset, this::onSearchSuccess, this::onSearchFail);
            // Cancelling the loading dialog cancels this request's subscription.
            getLoadingDialog().show(this, getString(R.string.search_tip), LoadingStyles.get(2), dialog -> SubscriptionUtil.cancelSubscription(searchRequest));
            addSubscription(searchRequest);
            historyView.update(searchDialog.getLabelVisibility());
        }
    }

    /**
     * 打开服务器详情
     */
    private void openServerDetail(int index) {
        // An index equal to servers.size(), such as a row just past the last result, opens
        // nothing.
        if (servers.size() != index && servers.get(index) != null) {
            StatReporter.onEvent("server_click_detail");
            Intent intent = new Intent(this, ServerDetailActivity.class);
            intent.putExtra("current_server_id", servers.get(index).id);
            intent.putExtra("server_manager_entry", false);
            startActivity(intent);
        }
    }

    /**
     * 开启过滤界面
     */
    private void startFilterActivity(String activityTitle, String gameVer, int gameTag) {
        Intent intent = new Intent(this, ServerFilterActivity.class);
        intent.putExtra("activity_title", activityTitle);
        intent.putExtra("gameVer", gameVer);
        intent.putExtra("gameTag", gameTag);
        startActivity(intent);
    }

    /**
     * 准备列表
     */
    private void prepareList() {
        // Only a new search hides the list and empties servers. The adapter is created on first
        // use and bound to the list view; later calls just notify it.
        if (!isLoadingMore) {
            gameListLayer.setVisibility(View.GONE);
            servers.clear();
            if (null == serverAdapter) {
                serverAdapter = new ServerListAdapter(this, servers);
                serverListView.setAdapter(serverAdapter);
            } else {
                serverAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示结果列表
     */
    private void showResultList() {
        setLabelVisibility(View.GONE);
        historyView.dismiss();
        gameListLayer.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResult(SearchServerRsp rsp) {
        prepareList();
        // A non-null but empty page shows the no-result text and turns off load-more.
        if ((rsp.servers != null)&&(rsp.servers.size() == 0)) {
            historyView.dismiss();
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.no_search_result_text);
            serverListView.setPullLoadEnable(false);
        } else {
            // A page of 10 or more results means another page may exist, so load-more is turned
            // on: 10 results enable it and 7 disable it. A null servers field also lands in this
            // branch, where the count is shown but nothing is appended.
            if ((rsp.servers != null)&&(rsp.servers.size() >= 10)) {
                serverListView.setPullLoadEnable(true);
            } else {
                serverListView.setPullLoadEnable(false);
            }
            // The count comes from rsp.numFound, not from the size of the list.
            resultCountText
                    .setText(String.format(getString(R.string.search_result_count), rsp.numFound));
            showResultList();
            if (rsp.servers != null) {
                servers.addAll(rsp.servers);
            }
            // The notify call is needed after addAll because the adapter holds this same list.
            serverAdapter.notifyDataSetChanged();
        }
    }
}
