/*
 * Each grid cell is a bare ImageView made in code, with no layout file. Picasso loads the icon URL
 * that FriendUtil.getMedalIconUrl builds from the medal, and BoxDetailLauncher.setMedalState
 * applies the medal's state to the view. The medal list is used as given and must not be null,
 * since getCount reads its size.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The medals a profile page shows in a row: each medal's icon for the level reached, grey when
 * the medal is not earned.
 */
public class MedalGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<MedalInfo> medals;

    public MedalGridAdapter(Context context, List<MedalInfo> medals) {
        this.context = context;
        this.medals = medals;
    }

    @Override
    public int getCount() {
        return medals.size();
    }

    @Override
    public MedalInfo getItem(int position) {
        return medals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon = (ImageView) convertView;
        if (icon == null) {
            icon = new ImageView(context);
            // Cells are a fixed 48dp square, converted to pixels for the screen's density.
            int size = DisplayUtils.dpToPx(context, 48);
            icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        MedalInfo medal = medals.get(position);
        // The default medal drawable shows while loading and stays there if the load fails.
        Picasso.with(context).load(FriendUtil.getMedalIconUrl(medal)).placeholder(R.drawable.medal_default)
                .error(R.drawable.medal_default).into(icon);
        // State is applied on every bind, so a recycled cell does not keep the look of the
        // previous medal.
        BoxDetailLauncher.setMedalState(icon, medal.state);
        return icon;
    }
}
