/*
 * Keeps a set of speaking user ids and a flag for the local player's voice failure. Both change
 * through setSpeaking, which refreshes the list every time. Rows match players to these by id. The
 * local id is read from GameContext.userInfo at each use and is 0 while no user info is loaded.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The players of the room in the voice panel, each marked while speaking; the local player's row
 * also shows when the voice link failed.
 */
public class VoiceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Replaced whole by setPlayers. The speaking set is kept, so ids of players no longer listed
     * stay in it until cleared.
     */
    private List<GamePlayerInfo> players;
    /**
     * A set makes a repeated start harmless and turns a stop for a silent id into a no-op.
     */
    private final Set<Integer> speaking = new HashSet<>();
    private boolean selfError;

    public VoiceAdapter(Context context, List<GamePlayerInfo> players) {
        this.context = context;
        this.players = players;
    }

    public void setPlayers(List<GamePlayerInfo> players) {
        this.players = players;
        notifyDataSetChanged();
    }

    /** The local player speaks (or not); error marks the voice link failing for him. */
    public void setSpeaking(boolean speaking, boolean error) {
        // Records the local player under selfId, then stores the error flag on its own,
        // independent of speaking. The list is refreshed twice.
        setSpeaking(selfId(), speaking);
        selfError = error;
        notifyDataSetChanged();
    }

    public void setSpeaking(int userId, boolean isSpeaking) {
        if (isSpeaking) {
            speaking.add(userId);
        } else {
            speaking.remove(userId);
        }
        notifyDataSetChanged();
    }

    private static int selfId() {
        // The long user id is cast to int so it can be compared with player ids.
        return GameContext.userInfo == null ? 0 : (int) GameContext.userInfo.getUserId();
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_player, parent, false);
        }
        GamePlayerInfo p = players.get(position);
        ((TextView) convertView.findViewById(R.id.voice_player_name_tv)).setText(p.gameName);
        ImageView mic = (ImageView) convertView.findViewById(R.id.voice_player_mic_iv);
        // Failure is shown only on the local player's row, with the closed-mic icon.
        boolean error = selfError && p.id == selfId();
        mic.setImageResource(error ? R.drawable.voice_close_mic : R.drawable.voice_open_mic);
        // INVISIBLE rather than GONE keeps the row layout the same. e.g. a speaking player shows
        // the open mic, and the local player with the error shows the closed mic even when silent.
        mic.setVisibility(speaking.contains(p.id) || error ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
