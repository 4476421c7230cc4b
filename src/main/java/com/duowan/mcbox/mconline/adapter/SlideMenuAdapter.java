/*
 * Fills slide menu rows from a list of ServerInfo: each row shows an icon whose drawable resource
 * id is the item's getIndex value, the item's name, and a tip view that GameJoiner.updateTip fills
 * from the item's getSize value. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.duowan.mcbox.mconline.state.ServerInfo;
import com.duowan.mcbox.mconline.support.GameJoiner;

import java.util.List;

public class SlideMenuAdapter extends BaseAdapter
{

    private Context context = null;

    private List<ServerInfo> items = null;

    public SlideMenuAdapter(Context context, List<ServerInfo> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position, not the ServerInfo.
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

        // Read before the row exists, so arg0 must lie within the list.
        ServerInfo item = items.get(arg0);

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.slide_menu_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon_image);
            holder.itemName = (TextView) view.findViewById(R.id.item_name);
            holder.tipText = (TextView) view.findViewById(R.id.tip_text_view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setBackgroundResource(item.getIndex());
        holder.itemName.setText(item.getName());
        int size = item.getSize();
        // The tip view is passed on every bind, for new and recycled rows alike, together with the
        // current item's size.
        GameJoiner.updateTip(holder.tipText, size);
        return view;
    }

    class ViewHolder
    {
        ImageView icon;

        TextView itemName;

        TextView tipText;
    }
}
