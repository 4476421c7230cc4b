/*
 * Lists servers filtered by a game version and game tag taken from the launching intent, and opens
 * the detail screen for a tapped entry. onCreate reads the extras, finds the views, attaches
 * listeners and sends the first request, with the progress bar shown until a response or error
 * arrives. Pull-to-refresh and load-more send the same request; the refreshing flag decides
 * whether the shared servers list is cleared first and whether an empty reply disables load-more
 * or shows a no-more toast. Replies are filtered, then appended grouped by score from 5.0 down to
 * 0.0.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.mcbox.mconline.utils.ServerListUtils;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerListRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;

public class ServerFilterActivity extends BaseActivity implements XListView.XListViewListener {

    /** 列表适配类 */
    private ServerListAdapter adapter = null;
    private XListView listView;
    private ProgressBar progressBar;
    private Button backButton;
    private String activityTitle = "";
    private String gameVersion = "";
    /**
     * 0 means no tag filter; requestServers then sends an empty tag string.
     */
    private int gameTag = 0;

    /**
     * Given to the adapter in initViews and then changed in place, with notifyDataSetChanged
     * called after changes.
     */
    private List<ServerSimpleInfo> servers =
            new ArrayList<ServerSimpleInfo>();

    /** 是否在刷新 */
    private boolean refreshing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_filter_resul_list);
        readIntentExtras();
        initViews();
        bindListeners();
        requestServers();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        activityTitle = intent.getStringExtra("activity_title");
        gameVersion = intent.getStringExtra("gameVer");
        gameTag = intent.getIntExtra("gameTag", 0);
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(activityTitle);
        backButton = (Button) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (XListView)findViewById(R.id.server_list_view);
        // Load-more stays off until a reply with at least one server arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        adapter = new ServerListAdapter(this, servers);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        listView.setOnItemClickListener(this::onItemClick);
    }

    void onBackClick(View v) {
        finish();
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and later positions are shifted down by one, e.g. a tap at
        // position 3 opens servers index 2.
        if (position != 0){
            openServerDetail(position - 1);
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        requestServers();
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        requestServers();
    }

    /**
     * 进入服务器详情界面
     */
    private void openServerDetail(int position) {
        /** 位置等于列表长度时不是服务器项 */
        if (position != servers.size()) {
            // With 3 servers, list positions 1 to 3 reach here as indexes 0 to 2, while position 4
            // gives index 3, which equals the size and is ignored.
            StatReporter.onEvent("server_click_detail");
            Intent i = new Intent(ServerFilterActivity.this, ServerDetailActivity.class);
            i.putExtra("current_server_id", servers.get(position).id);
            i.putExtra("server_manager_entry", false);
            startActivity(i);
        }
    }

    /**
     * 获取服务器列表
     */
    private void requestServers() {
        // Tag 0 becomes an empty string and any other value its decimal text, e.g. 7 becomes "7";
        // no page or offset is sent, so refresh and load-more issue identical requests.
        String tag = (gameTag == 0 ? "" : "" + gameTag);
        // The subscription is handed to addSubscription, and both callbacks run on the main thread
        // because they change views.
        addSubscription(ServerApi3.getServerList(gameVersion, tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServerListLoaded, this::onLoadError));
    }

    /** 成功接受数据 */
    void onServerListLoaded(GetServerListRsp serverListRsp) {
        // 请求完毕后拿到服务器列表一并展示
        showServers(serverListRsp.servers);
    }

    /** 接受数据失败 */
    void onLoadError(Throwable e) {
        // Refresh and load-more indicators are stopped, and the progress bar is swapped for the list.
        listView.stopRefresh();
        listView.stopLoadMore();
        ToastUtils.showToast(R.string.get_server_list_fail);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    /**
     * 请求成功，展示数据
     */
    private void showServers(List<ServerSimpleInfo> loadedServers) {
        listView.stopRefresh();
        listView.stopLoadMore();
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Clearing before the reply is examined means a refresh that returns nothing leaves the
        // list empty.
        if (refreshing) {
            servers.clear();
            adapter.notifyDataSetChanged();
        }

        // 请求至少需要加载成功1页以上才会设置Load more为true.
        if (loadedServers != null
                && loadedServers.size() > 0) {
            addServers(loadedServers);
            listView.setPullLoadEnable(true);
        } else {
            if (refreshing) {
                listView.setPullLoadEnable(false);
            } else {
                // An empty load-more reply keeps the current items, turns load-more off and shows
                // a toast.
                showNoMoreHint();
            }
        }
    }

    /**
     * 将服务器合并到分数段中
     */
    private void addServers(List<ServerSimpleInfo> newServers) {
        // 将服务器过滤分段
        ServerListUtils.prepare(newServers);
        List<ServerSimpleInfo> filterServers = ServerListUtils.filterExisting(newServers, servers);
        // This empties the caller's list, which on the success path is the servers field of the
        // response object.
        newServers.clear();

        if (filterServers.size() == 0) {
            // 服务器返回的列表过滤后数量为0
            return;
        }

        if (refreshing) {
            servers.clear();
        }

        // Filtered servers are appended in buckets of equal score, highest first, keeping reply
        // order within a bucket; the loop visits 5.0, 4.9, down to 0.0 (51 values) and stops at
        // -0.1, and a server is appended only if its score equals one of these steps exactly.
        float score = 5.0f;
        // Rounding each step to two decimals stops float drift: 4.9f minus 0.1 is about 4.8000001,
        // times 100 rounds to 480, giving 4.8f, so later steps still match stored scores exactly.
        while (!(score < 0)) {
            List<ServerSimpleInfo> rst = new ArrayList<ServerSimpleInfo>();
            for (int i = 0; i < filterServers.size(); ++i) {
                if (filterServers.get(i).score == score) {
                    rst.add(filterServers.get(i));
                }
            }
            servers.addAll(rst);
            // 按0.1递减，并保留两位小数
            score = Math.round((float) (score - 0.1) * 100.0F) / 100.0F;
        }
        // A single notify after all buckets; on load-more the new servers land after the existing
        // ones rather than merged into their score groups.
        adapter.notifyDataSetChanged();
    }

    private void showNoMoreHint() {
        listView.setPullLoadEnable(false);
        ToastUtils.showToast(R.string.no_more_room);
    }
}
