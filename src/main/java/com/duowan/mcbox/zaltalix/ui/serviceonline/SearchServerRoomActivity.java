/*
 * Searches servers by keyword and shows the results ten at a time in a list that can load more
 * pages, with a search bar, a saved search history and two grids of tags and game versions. A new
 * search resets the page offset and clears the results; a load-more advances the offset and
 * appends instead. Both paths pass through doSearch to ServerApi3.searchServers and back to
 * onSearchResponse or onSearchError. The keyword, pageOffset and loadingMore fields carry the
 * paging state between calls, and results is the same list the adapter shows. Tapping a grid cell
 * opens the filter screen, and tapping a result opens the server's detail screen.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.adapter.ServerLabelAdapter;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.mcbox.zaltalix.bean.LabelItem;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.duowan.mcbox.mconline.view.SearchHistory;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailActivity;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerFilterActivity;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchServerRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchServerRoomActivity extends BaseActivity implements XListView.XListViewListener {
    private SearchBar filterDialog;
    private SearchHistory historyView;
    /**
     * Shared with resultAdapter, so it is cleared and filled in place and never replaced.
     */
    private List<ServerSimpleInfo> results = new ArrayList<>();

    private XListView resultList = null;
    private ServerListAdapter resultAdapter = null;

    private LinearLayout filterLayer = null;

    private String keyword = "";
    /**
     * The offset of the page being requested, moved in steps of 10 to match the page size used to
     * enable load-more.
     */
    private int pageOffset = 0;

    /**
     * True while the current request is a load-more: results are appended instead of replaced, and
     * on error the offset is rolled back.
     */
    private boolean loadingMore = false;
    private TextView resultCountText = null;

    private View serverLabelRect;
    private CustomGridView tagGrid;
    private CustomGridView versionGrid;

    private TextView noResultText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_server_romm);
        initViews();
        initTagGrid();
        initVersionGrid();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        pageOffset += 10;
        doSearch(keyword);
    }

    private void initTagGrid() {
        List<LabelItem> tagItems = new ArrayList<>();
        Map<Integer, String> tagMap = TagUtils.getInstance().getTagMap();
        // One label per map entry, in the map's key iteration order, so cell positions index this
        // list directly.
        for (Integer key : tagMap.keySet()) {
            LabelItem acTag = new LabelItem();
            acTag.name = tagMap.get(key);
            acTag.id = key;
            tagItems.add(acTag);
        }
        ServerLabelAdapter adapter = new ServerLabelAdapter(this, tagItems, 0);
        tagGrid.setAdapter(adapter);
        tagGrid.setOnItemClickListener((parent, view, position, id) -> onTagItemClicked(tagItems, parent, view, position, id));
    }
    void onTagItemClicked(List tagItems,AdapterView<?> parent, View view, int position, long id){
        // A tag cell passes its name as the title, an empty version and its tag id.
        openServerFilter(((LabelItem) tagItems.get(position)).name, "", ((LabelItem) tagItems.get(position)).id);
    }
    private void initVersionGrid() {
        List<LabelItem> tagItems = new ArrayList<>();
        Map<Integer, String> tagMap = TagUtils.getInstance().getVersionMap();
        for (Integer key : tagMap.keySet()) {
            LabelItem acTag = new LabelItem();
            acTag.name = tagMap.get(key);
            acTag.id = key;
            tagItems.add(acTag);
        }
        ServerLabelAdapter adapter = new ServerLabelAdapter(this, tagItems, 1);
        versionGrid.setAdapter(adapter);
        versionGrid.setOnItemClickListener((parent, view, position, id) -> onVersionItemClicked(tagItems, parent, view, position, id));
    }

    void onVersionItemClicked(List tagItems,AdapterView<?> parent, View view, int position, long id){
        // A version cell passes its name as both title and version, with tag 0.
        openServerFilter(((LabelItem) tagItems.get(position)).name, ((LabelItem) tagItems.get(position)).name, 0);
    }

    private void openServerFilter(String title, String version, int tag) {
        // The stat label is "tag_" plus the tag id when the version is null or empty, otherwise
        // "ver_" plus the version. For example, tag 5 gives "tag_5".
        StatReporter.event("server_click_type_label")
                .put("label", org.apache.commons.lang3.StringUtils.isEmpty(version) ? "tag_"+tag : "ver_"+version);
        Intent intent = new Intent(this, ServerFilterActivity.class);
        intent.putExtra("activity_title", title);
        intent.putExtra("gameVer", version);
        intent.putExtra("gameTag", tag);
        startActivity(intent);
    }

    private void searchFromStart(String keyword) {
        // A new search starts at offset 0 with loadingMore cleared, so its reply replaces the old
        // results instead of appending.
        pageOffset = 0;
        loadingMore = false;
        doSearch(keyword);
    }

    private void initViews() {
        filterLayer = (LinearLayout) findViewById(R.id.game_list_layer);
        Button backButton = (Button) findViewById(R.id.back_btn);
        noResultText = (TextView) findViewById(R.id.no_result_tip);
        resultCountText = (TextView) findViewById(R.id.result_count_textview);
        resultList = (XListView) findViewById(R.id.game_list_view);

        filterLayer.setVisibility(View.GONE);

        // Pull-to-refresh stays off; load-more starts off and is switched on only by a full page
        // of results.
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(false);
        resultList.setXListViewListener(this);

        backButton.setOnClickListener(this::onBackClicked);

        resultList.setOnItemClickListener(this::onResultItemClick);

        filterDialog = new SearchBar();
        // Both search triggers start a fresh search with the bar's text. When the text length
        // reaches 0, the history comes back and the result layer is hidden.
        filterDialog.attach(this)
                .setHint(getString(R.string.search_server_room_tip))
                .setOnSearchListener(this::showHistoryDialog)
                .setOnTextLengthChangeListener(this::onDialogResult)
                .setOnEditorSearchListener(this::showFilterDialog);

        serverLabelRect = findViewById(R.id.server_label_rect);
        tagGrid = (CustomGridView) findViewById(R.id.tag_gridview);
        versionGrid = (CustomGridView) findViewById(R.id.version_gridview);
        historyView = new SearchHistory();
        // Picking a history record puts it in the bar and searches it. Clearing the history hides
        // the result layer.
        historyView.init(this, "SearchServerHistory")
                .hide()
                .setOnItemSelectListener(searchText->searchFromHistory(searchText))
                .setOnClearListener(this::hideResultLayer)
                .show();
    }
    void onBackClicked(View v)
    {
        finish();
    }
    void onResultItemClick(AdapterView<?> parent, View view, int position, long id){
        // The list position is shifted down by one before it is used as an index into results.
        openServerDetail(position - 1);
    }

    void showHistoryDialog() {
        searchFromStart(filterDialog.getText());
    }
    void onDialogResult(Integer which){
        if (which == 0) {
            historyView.show();
            hideResultLayer();
        }
    }
    void showFilterDialog() {
        searchFromStart(filterDialog.getText());
    }

    final void hideResultLayer() {
        filterLayer.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        setLabelRectVisibility(View.VISIBLE);
    }

    private void setLabelRectVisibility(int visibilty) {
        serverLabelRect.setVisibility(visibilty);
    }

    private void showResultLayer() {
        setLabelRectVisibility(View.GONE);
        historyView.hide();
        filterLayer.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
    }

    private void searchFromHistory(String keyword) {
        filterDialog.setText(keyword);
        searchFromStart(keyword);
    }

    private void openServerDetail(int position) {
        // An index equal to the result count, or a null entry, opens nothing.
        if (results.size() == position || results.get(position) == null) {
            return;
        }
        StatReporter.onEvent("server_click_detail");
        Intent intent = new Intent(this, ServerDetailActivity.class);
        intent.putExtra("current_server_id", results.get(position).id);
        intent.putExtra("server_manager_entry", false);
        startActivity(intent);

    }

    private void doSearch(String keyword) {
        this.keyword = keyword;
        // An empty keyword only shows a toast; no request is sent and the offset is left as it is.
        if (this.keyword.equals("")) {
            ToastUtils.showMessageRes(R.string.search_server_room_tip);
            return;
        }
        historyView.hide();
        // The subscription is created first so that cancelling the loading dialog can cancel this
        // exact request.
        rx.Subscription subscribe = ServerApi3.searchServers(this.keyword, pageOffset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchResponse, this::onSearchError);

        getLoadingDialog().show(getString(R.string.search_tip), LoadingStyles.get(2), dialog -> SubscriptionUtil.cancelSubscription(subscribe));
        addSubscription(subscribe);
        // The bar's current text is recorded, not the keyword argument, so a load-more records
        // whatever the bar holds at that moment.
        historyView.addRecord(filterDialog.getText());
    }

    void onSearchResponse(SearchServerRsp rsp) {
        // The dialog closes after a 200 ms delay, and the results are shown right away.
        getLoadingDialog().dismissDelayed(200L);
        showSearchResults(rsp);
    }

    void onSearchError(Throwable e) {
        // On a first-page error the old results are cleared; during load-more they stay and the
        // offset goes back, so the next load asks for the same page again.
        resetResultList();
        if (loadingMore) {
            pageOffset -= 10;
        }
        getLoadingDialog().dismissDelayed(200L);
        noResultText.setText(R.string.get_data_fail);
        noResultText.setVisibility(View.VISIBLE);
    }

    private void resetResultList() {
        // During load-more nothing is cleared, so new pages append to the current results. The
        // adapter is created on the first reset; load-more is enabled only after a shown page, so
        // the adapter exists by then.
        if (!loadingMore) {
            filterLayer.setVisibility(View.GONE);
            results.clear();
            if (resultAdapter == null) {
                resultAdapter = new ServerListAdapter(this, results);
                resultList.setAdapter(resultAdapter);
            } else {
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showSearchResults(SearchServerRsp rsp) {
        resetResultList();
        // A null or empty list counts as no result.
        if (rsp.servers == null || rsp.servers.size() == 0) {
            historyView.hide();
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.no_search_result_text);
            resultList.setPullLoadEnable(false);
        } else {
            // A full page of 10 or more turns load-more on, and a shorter page turns it off. For
            // example, 10 servers allow another page and 7 do not.
            if (rsp.servers != null && rsp.servers.size() >= 10) {
                resultList.setPullLoadEnable(true);
            } else {
                resultList.setPullLoadEnable(false);
            }
            // The count text shows the reply's numFound and not the size of the page.
            resultCountText.setText(String.format(getString(R.string.search_result_count), rsp.numFound));
            showResultLayer();
            results.addAll(rsp.servers);
            resultAdapter.notifyDataSetChanged();
        }
    }

}
