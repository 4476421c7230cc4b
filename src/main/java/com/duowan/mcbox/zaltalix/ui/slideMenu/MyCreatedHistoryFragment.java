/*
 * Lists the rooms the user recently created, backed by the recent-create cache, with a swipe menu
 * delete item and an empty hint. Views are looked up in onActivityCreated, after the root view
 * exists, and onResume then either shows a login prompt for visitors or reloads the history.
 * Tapping a row reopens the room in the create screen when its map matches a local world by show
 * name; otherwise a tip dialog is shown. Both removal methods delete from the cache by row
 * position and refresh the adapter.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.adapter.GameListAdapter;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.ui.CreateGameActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.world.WorldLoader;

import java.util.List;

/**
 * "我最近创建"
 */
public class MyCreatedHistoryFragment extends BaseFragment {
    private SwipeMenuListView listView = null;
    private List<GameInfo> gameList = null;
    private GameListAdapter adapter = null;
    private RelativeLayout noRecentCreateHint = null;
    /**
     * Worlds found on the device, reloaded with each history load and matched against a game's map
     * name in openGame.
     */
    private List<WorldItem> worldItems = null;
    private RelativeLayout visitorTipLayer = null;
    private Button loginButton = null;
    private TextView noLoginTipText = null;

    /**
     * The adapter is created once with the first list and later loads only notify it; the empty
     * hint shows when the list is null or has no items.
     */
    private void loadHistory() {
        worldItems = WorldLoader.getWorldItems(getActivity());
        gameList = RecentCreateGameCache.getInstance().getItems();
        if (adapter == null) {
            adapter = new GameListAdapter(getActivity(), gameList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (gameList == null || gameList.size() == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
    }

    /**
     * The OK listener is built for this fragment and the row position of the swiped item.
     */
    private void confirmDelete(final int position) {
        new MessageDialog(getActivity()).setMode(0)
                .setTitle(getString(R.string.my_latest_joined_room_deleted_title))
                .setMsg(getString(R.string.my_latest_joined_room_deleted_desc))
                .setOkText(getString(R.string.confirm))
                .setOkListener(MyCreatedHistoryFirstCallback.create(this, position)).show();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openGame(position);
        }
    }

    private void setEmptyState(boolean empty) {
        if (empty) {
            noRecentCreateHint.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noRecentCreateHint.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        listView = (SwipeMenuListView) getView().findViewById(R.id.my_recent_create_listview);
        noRecentCreateHint = (RelativeLayout) getView().findViewById(R.id.no_recent_create_hint);
        //no login
        loginButton = (Button) getView().findViewById(R.id.login_btn);
        noLoginTipText = (TextView) getView().findViewById(R.id.no_login_tip_text);
        visitorTipLayer = (RelativeLayout) getView().findViewById(R.id.visitor_tip_layer);

        listView.setOnItemClickListener(new ItemClickListener());
        noLoginTipText.setText(R.string.create_game_page_nologin_tip);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list appears after returning from login because onResume checks the visitor
                // state again.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
            }
        });

        // Each row's menu holds a single item, so index 0 in the menu click handler is that item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.c(R.color.friend_swipe_delete_bg);
                deleteItem.d(DisplayUtils.dpToPx(getActivity(), 80));
                deleteItem.setTitle("删除");
                deleteItem.a(DisplayUtils.pxToSp(getActivity(), 32.0F));
                deleteItem.b(Color.WHITE);
                menu.a(deleteItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Asks for confirmation before deleting; the return value is false for every
                // index.
                switch (index) {
                    case 0:
                        confirmDelete(position);
                        break;
                }
                return false;
            }
        });

        listView.setSwipeDirection(-1);
    }

    /**
     * Does nothing once the fragment is detached. Example: a room whose map is Island opens the
     * create screen only if some world's show name equals Island exactly; the first match wins and
     * returns, so the tip dialog appears only when no world matches or no worlds are loaded.
     */
    private void openGame(int position) {
        if (getActivity() != null) {
            GameInfo gameInfo = gameList.get(position);
            if (gameInfo != null) {
                if (worldItems != null && worldItems.size() != 0)
                    for (int j = 0; j < worldItems.size(); j++)
                        if (gameInfo.getGameMap().equals(worldItems.get(j).getShowName())) {
                            Intent intent = new Intent(getActivity(), CreateGameActivity.class);
                            intent.putExtra("roomName", gameInfo.getName());
                            intent.putExtra("mapName", gameInfo.getGameMap());
                            intent.putExtra("gameMode", gameInfo.getGameMode());
                            intent.putExtra("password", gameInfo.getPassword());
                            getActivity().startActivity(intent);
                            return;
                        }
                new MessageDialog(getActivity()).setMode(0)
                        .setTitle(getString(R.string.tip_text))
                        .setMsg(getString(R.string.history_delete_tip))
                        .setOkText(getString(R.string.confirm_txt))
                        .setOkListener(MyCreatedHistorySecondCallback.create(this, position)).show();
            }
        }
    }

    /**
     * Deletes by list position from the cache, then notifies the adapter so the row disappears;
     * the position is the row index reported by the list.
     */
    final void removeHistoryItem(int position) {
        RecentCreateGameCache.getInstance().removeAt(position);
        adapter.notifyDataSetChanged();
    }

    final void removeHistoryItemConfirmed(int position) {
        RecentCreateGameCache.getInstance().removeAt(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() returns the root
        // view only after onCreateView has returned.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_game_history, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visitors see the login prompt instead of the list and the history is not loaded; others
        // reload it on every resume, which also picks up rooms added since the last visit.
        if (LoginChecker.isVisitor()) {
            visitorTipLayer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            visitorTipLayer.setVisibility(View.GONE);
            loadHistory();
        }
    }
}
