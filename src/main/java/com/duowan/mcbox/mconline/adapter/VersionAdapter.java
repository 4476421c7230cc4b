/*
 * Shows a list of AccountInfo entries as rows with a title and an image, highlighting checked
 * entries. Which entry is checked is read from each AccountInfo's isChecked, so the adapter itself
 * keeps no selection state.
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
import com.duowan.mcbox.mconline.state.AccountInfo;

import java.util.List;

public class VersionAdapter extends BaseAdapter
{

    private Context context = null;

    private List<AccountInfo> versions = null;

    public VersionAdapter(Context c, List<AccountInfo> versions)
    {
        context = c;
        this.versions = versions;
    }

    @Override
    public int getCount()
    {
        return versions == null ? 0 : versions.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position, not the AccountInfo.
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
        ViewHolder holder = null;
        // Read before inflation, so arg0 must be a valid index into the list.
        AccountInfo account = versions.get(arg0);
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.version_item, null);
            holder.image = (ImageView) view.findViewById(R.id.v_image);
            holder.name = (TextView) view.findViewById(R.id.v_name);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(account.getTitle());
        // Checked rows get the pressed text color and the selected image, others the normal color
        // and image; both branches set both, so a recycled row keeps nothing from its last entry.
        if (account.isChecked()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.map_type_text_press));
            holder.image.setBackgroundResource(R.drawable.game_icon_select);
        }
        else {
            holder.name.setTextColor(context.getResources().getColor(R.color.map_type_text_normal));
            holder.image.setBackgroundResource(R.drawable.game_icon_normal);
        }

        return view;
    }

    class ViewHolder
    {
        ImageView image;

        TextView name;
    }
}
