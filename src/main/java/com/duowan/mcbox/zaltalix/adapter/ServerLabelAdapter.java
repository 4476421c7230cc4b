/*
 * Feeds a grid with one TextView per LabelItem: getView inflates or reuses a row, sets the label's
 * name and picks the background from type, so one adapter class serves both grids.
 */
package com.duowan.mcbox.zaltalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.bean.LabelItem;

import java.util.List;

/**
 * The label grids of the server search: type 0 shows tags, type 1 game versions, each in its
 * own colour.
 */
public class ServerLabelAdapter extends BaseAdapter {
    private final Context context;
    private final List<LabelItem> labels;
    /**
     * Any value other than 0 gets the version background, not only 1.
     */
    private final int type;

    public ServerLabelAdapter(Context context, List<LabelItem> labels, int type) {
        this.context = context;
        this.labels = labels;
        this.type = type;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public LabelItem getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reports the label's own id, so an item click gives the listener that id rather than the
        // row's position.
        return labels.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_server_label must be a TextView, because both a reused row and a newly
        // inflated one are cast to it.
        TextView label = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_server_label, parent, false));
        label.setText(labels.get(position).name);
        label.setBackgroundResource(type == 0 ? R.drawable.server_tag_label_bg : R.drawable.server_version_label_bg);
        return label;
    }
}
