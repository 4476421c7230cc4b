/*
 * Shares the item_search_result layout with FriendResultAdapter but never uses its check box.
 * Player data comes straight from UserAccountInfo fields. The avatar goes through Picasso with a
 * circle transform, and a tap opens BoxDetailLauncher with the player's box id.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Players found by a search: avatar, nickname and box id; a tap opens the player's profile. At
 * most maxCount rows are shown.
 */
public class PlayerResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserAccountInfo> players;
    /**
     * With no cap set, every player is shown.
     */
    private int maxCount = Integer.MAX_VALUE;

    public PlayerResultAdapter(Context context, List<UserAccountInfo> players) {
        this.context = context;
        this.players = players;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // For example, maxCount 5 over 12 players gives 5 rows. The list must not be null here.
        return Math.min(maxCount, players.size());
    }

    @Override
    public UserAccountInfo getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        UserAccountInfo player = players.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(player.nickName);
        ((TextView) row.findViewById(R.id.tv_detail)).setText(String.valueOf(player.boxId));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        // An empty or null URL sets the default avatar directly, without starting a load.
        if (StringUtils.isEmpty(player.avatarUrl)) {
            icon.setImageResource(R.drawable.avarta_default);
        } else {
            Picasso.with(context).load(player.avatarUrl).placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0f)).into(icon);
        }
        // The shared layout has a check box, and it is hidden on every row because players cannot
        // be picked here.
        row.findViewById(R.id.cb_check).setVisibility(View.GONE);
        row.setOnClickListener(v -> BoxDetailLauncher.launch(context, player.boxId));
        return row;
    }
}
