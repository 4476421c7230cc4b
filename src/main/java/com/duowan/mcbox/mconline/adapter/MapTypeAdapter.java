/*
 * Shows SessionState entries as 60 dp square cells with an icon and a label. Each entry supplies
 * its label from getMessage and two drawable resources: getTotal is used when isReady is true,
 * together with the pressed text color, and getLevel otherwise, together with the normal text
 * color.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.state.SessionState;
import com.duowan.zaltalix.core.probe.NetworkUtil;

import java.util.List;

public class MapTypeAdapter extends BaseAdapter
{

    private Context context = null;

    private List<SessionState> mapTypes = null;

    public MapTypeAdapter(Context c, List<SessionState> simodes)
    {
        context = c;
        mapTypes = simodes;
    }

    @Override
    public int getCount()
    {
        return mapTypes == null ? 0 : mapTypes.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position, not the SessionState.
        return arg0;
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup root)
    {
        View view = arg1;

        // Fetched before any inflation, so arg0 must be a valid index into the list.
        SessionState mapType = mapTypes.get(arg0);

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.map_type_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.item_image);
            holder.name = (TextView) view.findViewById(R.id.name);
            // The size is set in AbsListView params because the row is inflated without a parent;
            // every new cell becomes 60 by 60 dp, converted to pixels by NetworkUtil.dpToPx.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    NetworkUtil.dpToPx(context, 60), NetworkUtil.dpToPx(context, 60));
            view.setLayoutParams(params);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setBackgroundResource(mapType.getLevel());
        holder.name.setText(mapType.getMessage());
        // Both branches set the color and the icon, so a recycled cell never keeps the previous
        // entry's state.
        if (mapType.isReady()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.map_type_text_press));
            holder.icon.setBackgroundResource(mapType.getTotal());
        }
        else {
            holder.name.setTextColor(context.getResources().getColor(R.color.map_type_text_normal));
            holder.icon.setBackgroundResource(mapType.getLevel());
        }
        return view;
    }

    class ViewHolder
    {
        ImageView icon;

        TextView name;
    }
}
