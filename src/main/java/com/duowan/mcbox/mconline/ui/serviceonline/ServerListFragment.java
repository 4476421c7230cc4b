/*
 * The views are looked up in onActivityCreated, after onCreateView has inflated the layout, and
 * the first load starts there. loadServers serves both that first load and pull to refresh. A
 * success replaces the whole list; a failure keeps what was there and shows the error panel only
 * when the list is empty. Taps go through onItemClick, which skips the header.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerListRsp;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.zaltalix.voicechat.view.XListView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The online servers of every tag and game version, as the server lists them; pull to reload.
 * A tapped server opens its detail screen.
 */
public class ServerListFragment extends BaseFragment implements XListView.XListViewListener {
    private final List<ServerSimpleInfo> servers = new ArrayList<>();
    private ServerListAdapter adapter;
    private XListView listView;
    private View progressBar;
    private View errorRect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_game_single_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        progressBar = root.findViewById(R.id.progress_bar);
        errorRect = root.findViewById(R.id.error_tip_rect);
        ((TextView) root.findViewById(R.id.error_tip_desc)).setText(R.string.get_server_list_fail);
        root.findViewById(R.id.error_tip_refresh_btn).setOnClickListener(v -> loadServers());
        listView = (XListView) root.findViewById(R.id.game_list_view);
        // Only pull to refresh is enabled, so onLoadMore is never needed and stays empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ServerListAdapter(getActivity(), servers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
        loadServers();
    }

    private void loadServers() {
        errorRect.setVisibility(View.GONE);
        // The spinner shows only when there is nothing to look at; a refresh over a filled list
        // keeps the rows visible without it.
        if (servers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        addSubscription(ServerApi3.getServerList("", "").observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServersLoaded, e -> onLoadError()));
    }

    void onServersLoaded(GetServerListRsp rsp) {
        // stopRefresh runs on both success and failure, so the pull indicator always ends.
        listView.stopRefresh();
        progressBar.setVisibility(View.GONE);
        // Cleared before adding, so a refresh replaces the rows rather than appending; a null
        // server list leaves the list empty.
        servers.clear();
        if (rsp.servers != null) {
            servers.addAll(rsp.servers);
        }
        adapter.notifyDataSetChanged();
    }

    void onLoadError() {
        listView.stopRefresh();
        progressBar.setVisibility(View.GONE);
        // With rows already shown, a failed refresh keeps them and shows no error panel.
        if (servers.isEmpty()) {
            errorRect.setVisibility(View.VISIBLE);
        }
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header row is position 0.
        int index = position - 1;
        // Example: position 3 opens servers[2]. The header (position 0, index -1) and any position
        // past the list are ignored.
        if (index < 0 || index >= servers.size()) {
            return;
        }
        StatReporter.onEvent("server_click_detail");
        Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
        intent.putExtra("current_server_id", servers.get(index).id);
        intent.putExtra("server_manager_entry", false);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadServers();
    }

    @Override
    public void onLoadMore() {
    }
}
