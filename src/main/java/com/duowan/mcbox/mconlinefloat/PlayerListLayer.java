/*
 * Shows the current room's players in a list with a count title and a loading spinner.
 * updatePlayers rebuilds playerItems in the order local player, host, others, asks the float
 * service about friendship, then calls refreshView, which builds the adapter once and later only
 * notifies it. markFriends and replacePlayers edit the same list and refresh again. The list stays
 * hidden from construction until the first refreshView.
 */
package com.duowan.mcbox.mconlinefloat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.adapter.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.manager.FloatServiceManager;
import com.duowan.mcbox.mconlinefloat.manager.UserManager;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.util.PlayerNameParser;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mconline.core.room.RoomInfoHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class PlayerListLayer extends LinearLayout {

	private Context context = null;
	private View rootView = null;
	/**
	 * Cleared and refilled in place, never reassigned, so the instance handed to the adapter in
	 * refreshView remains the list being edited.
	 */
	private List<PlayerItem> playerItems = new ArrayList<PlayerItem>();
	private PlayerListAdapter playerAdapter = null;

	private ListView playerListView = null;
	private ProgressBar loadingIndicator = null;
	private TextView playerCountText = null;

	/**
	 * Read from the service only once, when the adapter is first built; later host changes do not
	 * reach the adapter.
	 */
	private boolean isHost = true;

	private long selfPlayerId = 0;

	public PlayerListLayer(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PlayerListLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayerListLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayerListLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}

	/**
	 * Used as the replacePlayers filter: keeps an item only when its key is absent from the given
	 * list.
	 */
	static Boolean isNotInList(List list, PlayerItem item) {
		return !list.contains(item.getKey());
	}

	private void initView() {
		// Inflated without a parent so the explicit MATCH_PARENT params on addView decide its size
		// within this layer.
		rootView = LayoutInflater.from(context).inflate(R.layout.player_layer, null);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		findViews();
		hidePlayerList();
	}

	private void findViews() {
		playerCountText = (TextView) rootView.findViewById(R.id.player_num);
		playerListView = (ListView) rootView.findViewById(R.id.player_list);
		loadingIndicator = (ProgressBar) rootView.findViewById(R.id.get_players_loading);
	}

	// Comma-separated ids of all listed players except the local one
	private String buildPlayerIds() {
		String playerIds = "";
		for (int i = 0; i < playerItems.size(); i++) {
			playerIds =
					(selfPlayerId != playerItems.get(i).getId()) ? playerIds + playerItems.get(i).getId() + "," : playerIds;
		}

		// With items 7 (self), 9 and 12 the loop yields "9,12," and the substring drops the
		// trailing comma to give "9,12"; callers must ensure at least one non-self item, or the
		// empty string makes the end index -1.
		return playerIds.substring(0, playerIds.length() - 1);
	}

	public void hidePlayerList() {
		playerListView.setVisibility(View.GONE);
	}

	public void markFriends(QueryIsMyFriendRsp rsp) {
		for (int i = 0; i < rsp.getData().size(); i++) {
			for (int j = 0; j < playerItems.size(); j++) {
				if (rsp.getData().get(i) == playerItems.get(j).getId()) {
					playerItems.get(j).setFriend(true);
				}
			}
		}
		refreshView();
	}

	public void updatePlayers(List<GamePlayersInfo.Player> players) {
		// Without the service or the inflated views nothing can be built, so the call returns and
		// the old list stays.
		if (FloatServiceManager.getService() == null || playerCountText == null || playerListView == null || context == null) {
			return;
		}

		selfPlayerId = UserManager.getInstance().getUserId();
		playerItems.clear();
		// Order: the local player first, then the host (if not the local player), then everyone else
		boolean hostAdded = false;
		try {
			for (int i = 0; i < players.size(); i++) {
				if (selfPlayerId == (players.get(i).getId())) {
					PlayerItem pi = new PlayerItem();
					String[] d = PlayerNameParser.parse(players.get(i).getName());
					pi.setId(players.get(i).getId());
					pi.setName(d[0]);
					pi.setNameSuffix(d[1]);
					hostAdded = FloatServiceManager.getService().getHostId() == players.get(i).getId();
					pi.setHost(hostAdded);
					pi.setSelf(true);
					playerItems.add(pi);
					break;
				}
			}
			if (!hostAdded) {
				for (int i = 0; i < players.size(); i++) {
					if (FloatServiceManager.getService().getHostId() == players.get(i).getId()) {
						PlayerItem pi = new PlayerItem();
						String[] d = PlayerNameParser.parse(players.get(i).getName());
						pi.setId(players.get(i).getId());
						pi.setName(d[0]);
						pi.setNameSuffix(d[1]);
						pi.setHost(true);
						pi.setSelf(false);
						playerItems.add(pi);
						break;
					}
				}
			}
			// Everyone except host and self, in input order; e.g. input [A, H, S] with host H and
			// self S ends as S, H, A.
			for (int i = 0; i < players.size(); i++) {
				if (FloatServiceManager.getService().getHostId() == players.get(i).getId() || selfPlayerId == (players.get(i).getId())) {
					continue;
				}
				PlayerItem pi = new PlayerItem();
				String[] d = PlayerNameParser.parse(players.get(i).getName());
				pi.setId(players.get(i).getId());
				pi.setName(d[0]);
				pi.setNameSuffix(d[1]);
				pi.setHost(false);
				pi.setSelf(false);
				playerItems.add(pi);
			}
		} catch (RemoteException e) {
			// A remote failure keeps whatever was added so far, and that partial list is still
			// shown below.
			e.printStackTrace();
		}

		// With one item or none there is no other player to query, and buildPlayerIds needs at
		// least one non-self id.
		if (playerItems.size() > 1) {
			try {
				FloatServiceManager.getService().queryIsMyFriend(buildPlayerIds());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		refreshView();
	}

	public void refreshView() {
		// 设置标题
		String txt = context.getResources().getString(R.string.number_txt) + "（" + playerItems.size() + "/" + RoomInfoHolder.roomInfo.getMaxPlayers() + "）";
		playerCountText.setText(txt);
		if (playerAdapter == null) {
			// 列表添加适配器
			try {
				isHost = FloatServiceManager.getService().isHost();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			playerAdapter = new PlayerListAdapter(context, playerItems, isHost, playerCountText);
			playerListView.setAdapter(playerAdapter);
		} else {
			playerAdapter.notifyDataSetChanged();
		}
		// Showing the list and hiding the spinner here ends the states set up by initView and
		// showLoading.
		playerListView.setVisibility(View.VISIBLE);
		loadingIndicator.setVisibility(View.GONE);
	}

	public void replacePlayers(List<String> ids) {
		// Runs synchronously: toBlocking().first() waits for the single list emitted by toList, so
		// the result is ready before the list is refilled.
		List<PlayerItem> result =
				Observable.from(playerItems).filter(item -> isNotInList(ids, item)).toList().toBlocking().first();
		playerItems.clear();
		playerItems.addAll(result);
		refreshView();
	}

	public void showLoading() {
		loadingIndicator.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingIndicator.setVisibility(View.GONE);
	}

	public void hideLayer() {
		setVisibility(View.GONE);
		hideLoading();
	}
}
