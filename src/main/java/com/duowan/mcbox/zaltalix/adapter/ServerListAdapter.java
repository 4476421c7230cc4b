/*
 * Binds each ServerSimpleInfo of a caller-owned list to an item_server_list row, reusing the rows
 * the list hands back. getView sets every field on each call, so a recycled row never keeps a
 * value from the server it showed before. The mode chosen at construction only decides whether the
 * invalid mark may appear.
 */
package com.duowan.mcbox.zaltalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Rows of online servers: snapshot, name, score, players and game version. The list is the
 * caller's own and is read again on each notifyDataSetChanged. In the collected and recently
 * joined lists a server that is no longer valid is marked as such.
 */
public class ServerListAdapter extends BaseAdapter {
    /**
     * MODE_DEFAULT never shows the invalid mark; the other two show it for servers whose
     * isServerActive is false.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_COLLECTED = 1;
    public static final int MODE_RECENT_JOINED = 2;

    private final Context context;
    private final List<ServerSimpleInfo> servers;
    private final int mode;

    public ServerListAdapter(Context context, List<ServerSimpleInfo> servers) {
        this(context, servers, MODE_DEFAULT);
    }

    public ServerListAdapter(Context context, List<ServerSimpleInfo> servers, int mode) {
        this.context = context;
        this.servers = servers;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return servers == null ? 0 : servers.size();
    }

    @Override
    public ServerSimpleInfo getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when items are inserted or removed ahead of
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_server_list, parent, false);
        }
        ServerSimpleInfo server = servers.get(position);
        ((TextView) convertView.findViewById(R.id.server_name_tv)).setText(server.name);
        ((RatingBar) convertView.findViewById(R.id.server_score_rb)).setRating(server.score);
        ((TextView) convertView.findViewById(R.id.server_score_tv))
                .setText(String.format(Locale.getDefault(), "%.1f", server.score));
        ((TextView) convertView.findViewById(R.id.server_version_tv)).setText(server.gameVer);
        TextView players = (TextView) convertView.findViewById(R.id.server_players_tv);
        // Offline servers show a fixed text instead of a count; online ones clamp a negative
        // current count to 0, so -1 of 20 shows as 0 of 20.
        if (server.isOnline()) {
            players.setText(context.getString(R.string.server_players_format,
                    Math.max(server.curPlayerCnt, 0), server.maxPlayerCnt));
        } else {
            players.setText(R.string.offline_txt);
        }
        // Only the value 1 shows the certified badge; any other value hides it.
        convertView.findViewById(R.id.server_certified_iv)
                .setVisibility(server.certified == 1 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.server_invalid_tv)
                .setVisibility(mode != MODE_DEFAULT && !server.isServerActive() ? View.VISIBLE : View.GONE);
        ImageView snapshot = (ImageView) convertView.findViewById(R.id.server_snapshot_iv);
        // Without a snapshot the placeholder is set directly; with one, Picasso shows the
        // placeholder while loading and again if the load fails.
        if (server.snapshots != null && !server.snapshots.isEmpty()) {
            Picasso.with(context).load(server.snapshots).placeholder(R.drawable.picture_normal)
                    .error(R.drawable.picture_normal).into(snapshot);
        } else {
            snapshot.setImageResource(R.drawable.picture_normal);
        }
        return convertView;
    }
}
