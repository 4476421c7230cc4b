/*
 * Shows the servers the user has joined, read from ServerCache, in a list where swiping a row
 * offers a delete action and tapping a row opens its detail screen. Creating the activity loads
 * the cached list and its id string, builds the views around that list, and then registers with
 * the cache so later changes refresh the adapter. After the views are built, a ServerApi3 request
 * fetches current server data, and each joined entry that matches by id is updated in place. The
 * list object stays shared between the fragment and the adapter, so every change to it is followed
 * by notifyDataSetChanged.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.adapter.ServerListAdapter;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailActivity;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerListRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.JoinedServerNotifier;
import com.duowan.mconline.core.manager.ServerCache;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.List;

public class MyJoinedServerFragment extends BaseFragment implements JoinedServerNotifier.Listener {

    /**
     * The adapter receives this same list object, so merges into it show up after a
     * notifyDataSetChanged.
     */
    private List<ServerSimpleInfo> joinedServers;
    private SwipeMenuListView listView;
    private ServerListAdapter adapter = null;
    private View emptyHintView;
    /**
     * Set from ServerCache.getJoinedServerIds() and passed as-is to the server-list request.
     */
    private String currentUserId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is read before initViews because the adapter is built on joinedServers and
        // requestServerList checks its size.
        loadJoinedServers();
        initViews();
        // Registration comes last; onJoinedServersChanged also checks the adapter for null on its
        // own.
        ServerCache.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onActivityCreated, so the cache no longer calls back
        // into this fragment.
        ServerCache.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_latest_joined, container, false);
    }

    private void loadJoinedServers() {
        joinedServers = ServerCache.getInstance().getJoinedServers();
        currentUserId = ServerCache.getInstance().getJoinedServerIds();
    }

    private void initViews() {
        emptyHintView = getView().findViewById(R.id.no_recent_joined_hint);
        listView = (SwipeMenuListView) getView().findViewById(R.id.my_recent_joined_listview);
        adapter = new ServerListAdapter((BaseActivity) getActivity(), joinedServers, ServerListAdapter.MODE_RECENT_JOINED);
        listView.setAdapter(adapter);

        // Each swipe menu gets one item, built from the delete colour resource, a 60 dp and a 32
        // sp pixel value, the delete label and opaque white.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.c(R.color.friend_swipe_delete_bg);
                deleteItem.d(DisplayUtils.dpToPx(getActivity(), 60));
                deleteItem.a(getString(R.string.delete_base));
                deleteItem.a(DisplayUtils.spToPx(getActivity(), 32.0F));
                deleteItem.b(0xFFFFFFFF);
                menu.a(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this::onMenuItemClick);
        listView.setSwipeDirection(1);
        // The first state callback does nothing; the second refreshes the adapter so the rows
        // redraw.
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void a(int position) {

            }

            @Override
            public void b(int position) {
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new ItemClickListener());
        requestServerList();
    }

    /**
     * Only menu index 0, the single delete item, has an action; the method returns false for every
     * index.
     */
    boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                confirmDelete(position);
                break;

        }

        return false;
    }

    private void confirmDelete(final int position) {
        // The row is removed only after the user confirms; closing the dialog any other way leaves
        // the list as it is.
        new DialogBuilder(getActivity()).setType(0)
                .setTitle(getString(R.string.my_latest_joined_room_deleted_title))
                .setMessage("确定删除该条服务器历史？")
                .setPositiveText(getString(R.string.ok_base))
                .setPositiveListener(() -> removeJoinedServer(position)).show();
    }

    /**
     * The cache removes the entry by list position. The size check then shows the empty hint once
     * no joined servers remain, and the adapter is redrawn in every case.
     */
    void removeJoinedServer(int position) {
        ServerCache.getInstance().removeJoinedServer(position);
        if (joinedServers.size() == 0) {
            showEmptyHint();
        }
        adapter.notifyDataSetChanged();
    }

    private void requestServerList() {
        // An empty list shows the hint right away and does not wait for the network reply.
        if (joinedServers.size() == 0) {
            showEmptyHint();
        }
        // The reply is handled on the main thread because it touches the adapter. On error a fixed
        // message goes to com.c.a.d_2.e, and the cached list is shown unchanged.
        addSubscription(ServerApi3.getServerList(currentUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServerListLoaded,
                        throwable -> com.c.a.d_2.e("====> [updateRecentJoinedList] request error.")));
    }

    void onServerListLoaded(GetServerListRsp rsp) {
        mergeServerInfo(rsp.servers);
        adapter.notifyDataSetChanged();
    }

    /**
     * For each joined entry, the reply is scanned for the first server with the same id, and four
     * live fields are copied from it. For example, joined ids [5, 7] with a reply holding only id
     * 7 update entry 7 and leave entry 5 as it was. Reply servers that are not in the joined list
     * are ignored.
     */
    private void mergeServerInfo(List<ServerSimpleInfo> servers) {
        for (ServerSimpleInfo joinedInfo : joinedServers) {
            for (ServerSimpleInfo info : servers) {
                if (joinedInfo.id == info.id) {
                    joinedInfo.online = info.online;
                    joinedInfo.curPlayerCnt = info.curPlayerCnt;
                    joinedInfo.score = info.score;
                    joinedInfo.status = info.status;
                    // The inner scan stops at the first match, so a duplicate id later in the
                    // reply has no effect.
                    break;
                }
            }
        }
    }

    @Override
    public void onJoinedServersChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            handleItemClick(position);

        }
    }

    private void handleItemClick(int position) {
        // A click at an index equal to the list size is dropped before get() would go out of
        // range.
        if (position == joinedServers.size()) {
            return;
        }

        // A user who is not logged in is sent to the login screen instead of the detail screen.
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(),
                    LoginActivity.class));
            return;
        }

        ServerSimpleInfo item = joinedServers.get(position);
        if (item != null) {
            openServerDetail(item);

        }
    }

    private void openServerDetail(ServerSimpleInfo pojo) {
        StatReporter.onEvent("server_click_detail");
        Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
        // The detail screen is opened by server id, with server_manager_entry set to false.
        intent.putExtra("current_server_id", pojo.id);
        intent.putExtra("server_manager_entry", false);
        startActivity(intent);
    }

    private void showEmptyHint() {
        emptyHintView.setVisibility(View.VISIBLE);
    }
}
