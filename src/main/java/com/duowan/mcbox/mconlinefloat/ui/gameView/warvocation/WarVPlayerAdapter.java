/*
 * Player-list rows for the war of vocations. The base adapter builds each row, and this one
 * overwrites its name text with nickname, vocation, kills and deaths.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;

import java.util.List;

/**
 * The players of a war of vocations with their vocation, kills and deaths.
 */
class WarVPlayerAdapter extends PlayerListAdapter {

    /**
     * The same list given to the base class, kept so rows can read WarVPlayerData fields by
     * position.
     */
    private final List<WarVPlayerData> players;

    WarVPlayerAdapter(Context context, List<WarVPlayerData> players, int maxCount) {
        super(context, players, maxCount);
        this.players = players;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds and recycles the row first; only the name view is then replaced.
        View row = super.getView(position, convertView, parent);
        WarVPlayerData p = players.get(position);
        ((TextView) row.findViewById(R.id.player_name_tv)).setText(row.getContext().getString(R.string.warv_player_row,
                p.getNickName(), p.vocationName, p.killCount, p.deadCount));
        return row;
    }
}
