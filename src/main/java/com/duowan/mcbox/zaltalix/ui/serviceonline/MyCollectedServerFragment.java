/*
 * Shows the user's collected servers in a paged list, 20 per request, starting behind a progress
 * bar. loadServers fetches a page at an offset, and showServers appends it (or replaces the list
 * on refresh) and switches between list, empty and error views. Loading more asks from the current
 * list size, and returning from a server's detail screen with RESULT_OK reloads from the start.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailActivity;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerListRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */

public class MyCollectedServerFragment extends BaseFragment implements XListView.XListViewListener {
    private XListView listView = null;

    private ServerListAdapter adapter = null;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    private List<ServerSimpleInfo> serverList = new ArrayList<ServerSimpleInfo>();

    private ProgressBar progressBar = null;

    private View errorTipRect;

    private TextView errorTipDesc;

    private View errorTipRefreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_game_single_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        loadServers(0, false);
    }

    private void bindViews() {
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        listView = ((XListView) getView().findViewById(R.id.game_list_view));
        // Pull-to-refresh is off; full reloads come from retry and from the detail screen's
        // result.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        adapter = new ServerListAdapter((BaseActivity) getContext(), serverList, ServerListAdapter.MODE_COLLECTED);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this::onItemClick);

        errorTipRect = getView().findViewById(R.id.error_tip_rect);
        errorTipDesc = (TextView) getView().findViewById(R.id.error_tip_desc);
        errorTipRefreshButton = getView().findViewById(R.id.error_tip_refresh_btn);
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and the rest shift down by one, so list position 1 opens
        // serverList index 0.
        if (position == 0) {
            return;
        }
        openServerDetail(position - 1);
    }

    private void loadServers(int offset, boolean refresh) {
        // Results are delivered on the main thread because they update views; refresh is carried
        // into the callback to decide whether old items are cleared.
        addSubscription(ServerApi3.getCollectedServers(offset, 20).observeOn(AndroidSchedulers.mainThread()).subscribe(resp -> onServersLoaded(refresh, resp), this::onLoadError));
    }

    void onServersLoaded(boolean refresh, GetServerListRsp resp) {
        showServers(refresh, resp.servers);
    }

    void onLoadError(Throwable e) {
        showError();
    }

    private void showServers(boolean refresh, List<ServerSimpleInfo> servers) {
        listView.stopRefresh();
        listView.stopLoadMore();

        showContent();

        // A refresh replaces the items only once its page has arrived.
        if (refresh) {
            serverList.clear();
        }

        if (servers.size() > 0) {
            serverList.addAll(servers);
            // A full page of 20 means more may follow, so load-more stays on; a short page ends
            // it. E.g. 45 collected servers load as 20, 20 and 5, and the page of 5 turns
            // load-more off.
            if (servers.size() >= 20) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        } else if (serverList.size() > 0) {
            showNoMore();
        } else {
            showEmpty();
        }

        adapter.notifyDataSetChanged();
    }

    private void showNoMore() {
        listView.setPullLoadEnable(false);
        showToast(R.string.no_more_room);
    }

    private void showToast(int resId) {
        // Skips the toast when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            ToastUtils.show(resId);
        }

    }

    private void showContent() {
        errorTipRect.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        errorTipRect.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorTipRefreshButton.setVisibility(View.VISIBLE);
        errorTipDesc.setText(getString(R.string.get_data_fail));

        // Retry reloads from offset 0 with refresh set, so the list starts over.
        errorTipRefreshButton.setOnClickListener(this::onRetryClick);
    }

    void onRetryClick(View view) {
        loadServers(0, true);
    }

    private void showEmpty() {
        errorTipRect.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorTipRefreshButton.setVisibility(View.GONE);
        errorTipDesc.setText(R.string.server_collected_no_items);
    }

    private void openServerDetail(int position) {

        // An index equal to the list size lies past the last server and opens nothing.
        if (position == serverList.size()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        
        StatReporter.onEvent("server_click_detail");

        Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
        intent.putExtra("current_server_id", serverList.get(position).id);
        intent.putExtra("server_manager_entry", false);
        // Request code 3 is matched in onActivityResult to reload after the detail screen reports
        // RESULT_OK.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.c.a.d_2.b("=========> requestCode:%d  resultCode:%d", requestCode, resultCode);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            loadServers(0, true);
        }
    }

    @Override
    public void onRefresh() {
        loadServers(0, true);
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of servers already held, so the next page continues after them.
        loadServers(serverList.size(), false);
    }
}
