/*
 * Lists the given names as selectable rows with an icon and a check mark. The constructor's type
 * picks the icon: 1 and 3 give every row one fixed icon, 2 gives each position its own icon from
 * getIconRes. The check mark shows on the row whose position was passed to setSelected, with -1
 * meaning none.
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

public class GameTypeAdapter extends BaseAdapter
{

    private Context context = null;

    private String[] names = null;

    private int type = 0; //type:1 map icon, type:2 game mode icon, type:3 pvp icon

    public GameTypeAdapter(Context context, String[] names, int type)
    {
        this.context = context;
        this.names = names;
        this.type = type;
    }

    @Override
    public int getCount()
    {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position itself, boxed as an Integer.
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
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.create_game_item, null);
            holder = new ViewHolder();
            holder.itemName = (TextView) view.findViewById(R.id.item_name);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.checkIcon = (ImageView) view.findViewById(R.id.check_icon);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.itemName.setText(names[arg0]);
        if (type == 1) {
            holder.icon.setBackgroundResource(R.drawable.icon_map);
        }
        else if (type == 2) {
            // For positions 0 to 6, getIconRes returns the icon that GameListAdapter.getModeIcon
            // gives for the position plus one, so row 0 here matches mode 1 there.
            holder.icon.setBackgroundResource(getIconRes(arg0));
        }
        else if (type == 3) {
            holder.icon.setBackgroundResource(R.drawable.pvp);
        }

        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when the selection moves.
        if (selected != -1 && selected == arg0) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private int getIconRes(int arg0)
    {
        int res = R.drawable.survie;
        switch (arg0) {
            case 0:
                res = R.drawable.x;
                break;
            case 1:
                res = R.drawable.fsurvie;
                break;
            case 2:
                res = R.drawable.leve;
                break;
            case 3:
                res = R.drawable.build;
                break;
            case 4:
                res = R.drawable.pvp;
                break;
            case 5:
                res = R.drawable.run;
                break;
            case 6:
                res = R.drawable.more;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Position of the checked row, or -1 for none.
     */
    private int selected = -1;

    /**
     * Only stores the position; rows show the change the next time getView binds them, such as
     * after notifyDataSetChanged.
     */
    public void setSelected(int arg0)
    {
        selected = arg0;
    }

    class ViewHolder
    {
        TextView itemName;
        ImageView icon;
        ImageView checkIcon;
    }
}
