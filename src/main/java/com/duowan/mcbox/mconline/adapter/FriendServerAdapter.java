/*
 * Fills item_friend_server rows from the list of servers given at construction; the adapter reads
 * that list but never changes it. Entering a server is handed to the OnServerClickListener set
 * through the chainable setter. Managing starts FriendServerManageActivity directly, with the
 * server bean as the "friendServerInfo" extra. Rows the user owns show the resource label for
 * "mine" in place of an owner name.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.friendserver.FriendServerManageActivity;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;

import java.util.List;

/**
 * The user's friend servers: name, owner, players and state, a button to enter it and, on the
 * servers the user owns, one to manage it.
 */
public class FriendServerAdapter extends BaseAdapter {

    public interface OnServerClickListener {
        void onServerClick(GetMyDomainServersRsp.DataBean server);
    }

    private final Context context;
    private final List<GetMyDomainServersRsp.DataBean> servers;
    private OnServerClickListener listener;

    public FriendServerAdapter(Context context, List<GetMyDomainServersRsp.DataBean> servers) {
        this.context = context;
        this.servers = servers;
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public FriendServerAdapter setOnServerClickListener(OnServerClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public GetMyDomainServersRsp.DataBean getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the server's sid, not its position, so an id stays tied to its server when
        // the order changes.
        return servers.get(position).sid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_friend_server, parent, false);
        // Below, a negative curPlayers is passed to the format as 0, so -1 with maxPlayers 20
        // becomes 0 and 20. Only gameStatus 3 shows the running label; every other value shows the
        // paused one.
        GetMyDomainServersRsp.DataBean server = servers.get(position);
        ((TextView) row.findViewById(R.id.server_name_tv)).setText(server.serverName);
        ((TextView) row.findViewById(R.id.owner_name_tv)).setText(server.iamOwner
                ? context.getString(R.string.friend_server_mine) : server.ownerName);
        ((TextView) row.findViewById(R.id.player_count_tv)).setText(context.getString(R.string.server_players_format,
                Math.max(server.curPlayers, 0), server.maxPlayers));
        ((TextView) row.findViewById(R.id.game_state_tv)).setText(server.gameStatus == 3
                ? R.string.friend_server_running : R.string.friend_server_paused);
        // A tap with no listener set does nothing.
        row.findViewById(R.id.enter_server_btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onServerClick(server);
            }
        });
        View manage = row.findViewById(R.id.manage_server_btn);
        // Visibility is set on every bind because a recycled row may come from a server the user
        // owns.
        manage.setVisibility(server.iamOwner ? View.VISIBLE : View.GONE);
        manage.setOnClickListener(v -> context.startActivity(new Intent(context, FriendServerManageActivity.class)
                .putExtra("friendServerInfo", server)));
        return row;
    }
}
