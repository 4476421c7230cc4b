/*
 * Adapts a list of either GamePlayerInfo or PlayerItem to rows showing a nickname and a self tag;
 * getItem unwraps a PlayerItem to its info, so the rest of the adapter treats both kinds alike.
 * The list is held by reference, so callers refill it in place and then call notifyDataSetChanged.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.List;

/**
 * The players of a mini-game room in its frame: each one's nickname (the local player's marked),
 * from the list the frame keeps and refills (of the room's players, or of a team game's
 * PlayerItems).
 */
public class PlayerListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Uses a wildcard type because frames pass either element type; any element that is not a
     * PlayerItem is cast to GamePlayerInfo.
     */
    private final List<?> players;
    private final String localClientId;
    private OnPlayerClickListener clickListener;

    public interface OnPlayerClickListener {
        void onPlayerClick(GamePlayerInfo player);
    }

    /** The int the frames pass (the room's size or mode) is shown beside the list, not in it. */
    public PlayerListAdapter(Context context, List<?> players, int maxCount) {
        this(context, players, GameContext.clientId);
    }

    /** A tap on a player's row goes to the listener (none: taps do nothing). */
    public PlayerListAdapter(Context context, List<?> players, OnPlayerClickListener listener) {
        this(context, players, GameContext.clientId);
        this.clickListener = listener;
    }

    /**
     * Each row's clientId is compared with localClientId to decide whether the self tag shows.
     */
    public PlayerListAdapter(Context context, List<?> players, String localClientId) {
        this.context = context;
        this.players = players;
        this.localClientId = localClientId;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public GamePlayerInfo getItem(int position) {
        Object item = players.get(position);
        return item instanceof PlayerItem ? ((PlayerItem) item).info : (GamePlayerInfo) item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses recycled rows and inflates only when no row is given.
            convertView = LayoutInflater.from(context).inflate(R.layout.game_frame_player_item, parent, false);
        }
        GamePlayerInfo player = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.player_name_tv);
        name.setText(player.nickName);
        // Visibility is set on every bind because a recycled row may still carry the other state.
        convertView.findViewById(R.id.player_self_tag).setVisibility(
                player.clientId.equals(localClientId) ? View.VISIBLE : View.GONE);
        if (clickListener != null) {
            // The handler is set on each bind with that row's player; without a listener, no click
            // handler is ever set.
            convertView.setOnClickListener(v -> clickListener.onPlayerClick(player));
        }
        return convertView;
    }
}
