/*
 * Fills one result row per TribeInfo with the name, a detail line built from the tribe id and
 * member total, and a round icon loaded through Picasso. The adapter sets no click handlers of its
 * own. The list's item click gets the tribe id directly, through getItemId.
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
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Tribes found or listed: icon, name, and the tribe number with its member count. The list's own
 * item click opens a tribe.
 */
public class TribeResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<TribeInfo> tribes;

    public TribeResultAdapter(Context context, List<TribeInfo> tribes) {
        this.context = context;
        this.tribes = tribes;
    }

    @Override
    public int getCount() {
        return tribes.size();
    }

    @Override
    public TribeInfo getItem(int position) {
        return tribes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the tribe's own id, which the list passes to its item-click callback as the id
        // argument.
        return tribes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        TribeInfo tribe = tribes.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(tribe.getName());
        ((TextView) row.findViewById(R.id.tv_detail)).setText(
                context.getString(R.string.tribe_result_detail, tribe.getId(), tribe.getMemberTotal()));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        // When the URL is null or empty, the default image is set directly and no load is started.
        if (StringUtils.isEmpty(tribe.getIcon())) {
            icon.setImageResource(R.drawable.tribe_head_icon_bg);
        } else {
            // Placeholder and error both use the default image, so a recycled row never keeps the
            // previous tribe's icon while the load runs or after it fails. A margin of 0 fills the
            // whole square.
            Picasso.with(context).load(tribe.getIcon()).placeholder(R.drawable.tribe_head_icon_bg)
                    .error(R.drawable.tribe_head_icon_bg).transform(new CircleTransform(0f)).into(icon);
        }
        // Hidden on every bind, so the box stays gone whatever state the recycled row had.
        row.findViewById(R.id.cb_check).setVisibility(View.GONE);
        return row;
    }
}
