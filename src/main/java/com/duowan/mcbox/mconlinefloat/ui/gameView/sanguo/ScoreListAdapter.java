/*
 * Adapts one kingdom's player results to list rows showing name, kills and deaths. setData()
 * copies the given list into the adapter's own list, and getView() fills a row, recycled when
 * possible, from the entry at that position.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;

import java.util.ArrayList;
import java.util.List;

/** A kingdom's players with their kills and deaths. */
class ScoreListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own copy, so changes to the caller's list later do not show up.
     */
    private final List<SanGuoGameState2.PlayerResult> rows = new ArrayList<>();

    ScoreListAdapter(Context context) {
        this.context = context;
    }

    void setData(List<SanGuoGameState2.PlayerResult> list) {
        // A null list leaves the adapter empty; this method does not notify the list, so the
        // caller must refresh it.
        rows.clear();
        if (list != null) {
            rows.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across calls to setData().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, and inflates a new one otherwise.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.sanguo_score_item, parent, false);
        SanGuoGameState2.PlayerResult r = rows.get(position);
        ((TextView) row.findViewById(R.id.name_tv)).setText(r.player.gameName);
        ((TextView) row.findViewById(R.id.kill_tv)).setText(String.valueOf(r.killCount));
        ((TextView) row.findViewById(R.id.dead_tv)).setText(String.valueOf(r.deadCount));
        return row;
    }
}
