/*
 * Binds a list of GameInfo rooms to list rows: getView fills each recycled row through a
 * ViewHolder with name, id, mode name and icon, version, map size, host avatar, player count,
 * password mark and a delay label. The delay label, its icon and the color strip come from
 * bindDelay, which ranks the getUps value and the getErrcnt count against four limits read from
 * OnlineConfig when the adapter is created. Offline rooms skip bindDelay and show a gray offline
 * state instead. Most properties are set on both sides of each branch, since a recycled row still
 * carries the previous room's state.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GameListAdapter extends BaseAdapter
{

    private Context context = null;

    private List<GameInfo> games = null;

    /**
     * Mode names from the game_map_filter_name string array, indexed by game mode in getView.
     */
    private String[] filterNames = null;

    /**
     * The four limits are read from the OnlineConfig singleton once per adapter, when it is
     * constructed, so later config changes reach only new adapters; lowDelay is used only by
     * getDelayText.
     */
    private final int lowDelay = OnlineConfig.getInstance().getHostBadThreshold();

    private final int midDelay = OnlineConfig.getInstance().getHostNormalThreshold();

    private final int highDelay = OnlineConfig.getInstance().getHostGoodThreshold();

    /**
     * An error count at or above this marks a room bad in color, icon and text, whatever its delay
     * value.
     */
    private final int errorLimit = OnlineConfig.getInstance().getHostErrorCount();



    public GameListAdapter(Context context, List<GameInfo> games)
    {
        this.context = context;
        // Keeps the caller's list reference rather than a copy.
        this.games = games;
        filterNames = context.getResources().getStringArray(R.array.game_map_filter_name);
    }

    /**
     * Maps a delay value to a color resource, where larger values rank better: below midDelay is
     * bad, midDelay up to but not including highDelay is normal, highDelay and above is good. For
     * example with midDelay 20 and highDelay 40, 30 gives normal and 40 gives good; any errCnt at
     * errorLimit or more gives bad.
     */
    private int getDelayColor(int mSec, int errCnt)
    {
        int color = R.color.delay_state_good;
        if (mSec < midDelay || errCnt >= errorLimit) {
            color = R.color.delay_state_bad;
        }
        else if (midDelay <= mSec && mSec < highDelay) {
            color = R.color.delay_state_normal;
        }
        return color;
    }

    /**
     * Styles the row's color strip and delay label from the room's getUps and getErrcnt values.
     * Text, color and icon are each picked by a separate method; then a value of exactly -1
     * replaces color and text with gray and the unknown text, while the icon is already the
     * unknown one because getDelayDrawable treats every negative value that way.
     */
    private void bindDelay(GameInfo info, ViewHolder itemView)
    {
        int mSec = info.getUps();
        int errCnt = info.getErrcnt();
        int color = getDelayColor(mSec, errCnt);
        String text = context.getString(getDelayText(mSec, errCnt));
        Drawable drawable = getDelayDrawable(mSec, errCnt);
        if (mSec == -1) {
            // UPS未知，显示为灰色
            color = R.color.gray;
            text = context.getString(R.string.host_ups_unknown);
        }
        itemView.colorLine.setBackgroundColor(context.getResources().getColor(color));
        itemView.delayText.setVisibility(View.VISIBLE);
        itemView.delayText.setText(text);
        itemView.delayText.setTextColor(context.getResources().getColor(color));
        // Puts the icon left of the text; it relies on the bounds getDelayDrawable has set.
        itemView.delayText.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * Returns the icon for a game mode id 0 to 7; any other id, including negatives, falls back to
     * the same icon as mode 0.
     */
    private int getModeIcon(int id)
    {
        int res = R.drawable.survie;
        switch (id) {
            case 0:
                res = R.drawable.survie;// 生存
                break;
            case 1:
                res = R.drawable.x;
                break;
            case 2:
                res = R.drawable.fsurvie;
                break;
            case 3:
                res = R.drawable.leve;
                break;
            case 4:
                res = R.drawable.build;
                break;
            case 5:
                res = R.drawable.pvp;
                break;
            case 6:
                res = R.drawable.run;
                break;
            case 7:
                res = R.drawable.more;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Same ranking as getDelayColor, except that any negative value picks the unknown icon before
     * the error count is checked.
     */
    private Drawable getDelayDrawable(int propagationDelay, int errCnt)
    {
        int resId = R.drawable.delay_state_good;
        if (propagationDelay < 0) {
            // UPS未知，显示为灰色
            resId = R.drawable.delay_state_unknown;
        }
        else if (propagationDelay < midDelay || errCnt >= errorLimit) {
            resId = R.drawable.delay_state_bad;
        }
        else if (midDelay <= propagationDelay && propagationDelay < highDelay) {
            resId = R.drawable.delay_state_normal;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws a drawable at its current bounds, so they are set to its
        // minimum size here; without bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Picks the delay label string. Values from 0 up to but not including lowDelay, or an error
     * count at errorLimit or more, give the bad text; above lowDelay up to midDelay give normal,
     * above midDelay and below highDelay give good, above highDelay give perfect, and any other
     * value keeps the normal default. For example with limits 10, 20 and 40, 15 gives normal and
     * 50 gives perfect.
     */
    private int getDelayText(int propagationDelay, int errCnt)
    {
        int resId = R.string.host_ups_normal;
        if ((0 <= propagationDelay && propagationDelay < lowDelay) || errCnt >= errorLimit) {
            resId = R.string.host_ups_bad;
        }
        else if (lowDelay < propagationDelay && propagationDelay <= midDelay) {
            resId = R.string.host_ups_normal;
        }
        else if (midDelay < propagationDelay && propagationDelay < highDelay) {
            resId = R.string.host_ups_good;
        }
        else if (propagationDelay > highDelay) {
            resId = R.string.host_ups_perfect;
        }
        return resId;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list never asks getView for a row.
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the GameInfo itself, unlike the other adapters here, which return the position.
        return getGame(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // Row ids are just positions, so they change when the list is reordered.
        return arg0;
    }

    /**
     * index must be within 0 to getCount() minus 1; List.get throws otherwise.
     */
    public GameInfo getGame(int index)
    {
        return games.get(index);
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup root)
    {
        View view = arg1;
        ViewHolder holder = null;
        // A null convertView means no row to recycle: a new row is inflated and its child views
        // are looked up once and kept in a ViewHolder stored as the tag; otherwise the holder
        // comes back from the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_game_list, null);
            holder = new ViewHolder();
            holder.roomId = (TextView) view.findViewById(R.id.room_id_txt);
            holder.gameTypeName = (TextView) view.findViewById(R.id.game_type_name);
            holder.versionText = (TextView) view.findViewById(R.id.version_txt);
            holder.mapSizeText = (TextView) view.findViewById(R.id.map_size_txt);
            holder.roomName = (TextView) view.findViewById(R.id.room_name);
            holder.playerNumText = (TextView) view.findViewById(R.id.player_num_text);
            holder.colorLine = (ImageView) view.findViewById(R.id.color_line);
            holder.hostAvatarIcon = (ImageView) view.findViewById(R.id.host_avatar_icon);
            holder.gameTypeIcon = (ImageView) view.findViewById(R.id.game_type_icon);
            holder.passwordIcon = (ImageView) view.findViewById(R.id.paswd_tip_icon);
            holder.delayText = (TextView) view.findViewById(R.id.delay_text);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        GameInfo info = this.getGame(arg0);
        holder.roomName.setText(info.getName());
        // The empty-string concatenation turns the number into text; TextView.setText(int) would
        // treat it as a string resource id.
        holder.roomId.setText(info.getId() + "");
        // A mode beyond the filter's names (a theme or mini-game room) shows as the last one, "more".
        holder.gameTypeName.setText(filterNames[Math.min(info.getGameMode(), filterNames.length - 1)]);
        holder.versionText.setText("v" + NetworkUtil.formatVersion(info.getGameVer()));
        holder.mapSizeText.setText(info.getMapSize() + "");
        // Unlike the name lookup above, the icon lookup is not clamped; modes beyond 7 get the
        // mode-0 icon from getModeIcon.
        int resId = getModeIcon(info.getGameMode());
        holder.gameTypeIcon.setBackgroundResource(resId);

        // StringUtils.isEmpty is true for null or empty, and then the bundled default avatar is
        // loaded directly. Otherwise Picasso loads the creator icon, showing the default while
        // loading and on failure; both paths are cropped by CircleTransform.
        if (StringUtils.isEmpty(info.getCreatorIcon())) {
            Picasso.with(context).load(R.drawable.avarta_default_big)
                    .transform(new CircleTransform(0.0F)).into(holder.hostAvatarIcon);
        }
        else {
            Picasso.with(context).load(info.getCreatorIcon()).transform(new CircleTransform(0.0F))
                    .placeholder(R.drawable.avarta_default_big)
                    .error(R.drawable.avarta_default_big).into(holder.hostAvatarIcon);
        }

        // An offline room gets the offline label, a gray background and strip color, and no delay
        // label.
        if (!info.isActive()) {
            holder.playerNumText.setBackgroundResource(R.drawable.hui);
            holder.playerNumText.setText(R.string.out_line);
            holder.colorLine.setBackgroundColor(context.getResources().getColor(R.color.rhui));
            holder.delayText.setVisibility(View.GONE);
        }
        else {
            // The timeout text is the default, kept with a yellow background when isShowTimeout is
            // true. Otherwise the shown count is capped at the maximum: 12 current with 10 max
            // shows 10/10 on the full background, while 3 of 10 shows 3/10 on the other one.
            String playerNumStr = context.getString(R.string.room_ping_timeout_txt);
            if (!info.isShowTimeout()) {
                int playerCount = (info.getCurPlayers() > info.getMaxPlayers()) ? info
                        .getMaxPlayers() : info.getCurPlayers();
                playerNumStr = playerCount + "/" + info.getMaxPlayers();
                if (info.getCurPlayers() >= info.getMaxPlayers()) {
                    holder.playerNumText.setBackgroundResource(R.drawable.cheng);
                }
                else {
                    holder.playerNumText.setBackgroundResource(R.drawable.lv);
                }
            }
            else {
                holder.playerNumText.setBackgroundResource(R.drawable.yellow);
            }
            holder.playerNumText.setText(playerNumStr);
            holder.colorLine.setVisibility(View.VISIBLE);
            // bindDelay overwrites the strip color that the offline branch may have left on a
            // recycled row and makes the delay label visible again.
            bindDelay(info, holder);
        } // 是否在线显示结束
        // Both branches set visibility, since a recycled row keeps the previous room's setting.
        if (StringUtils.isEmpty(info.getPassword())) {
            holder.passwordIcon.setVisibility(View.GONE);
        }
        else {
            holder.passwordIcon.setVisibility(View.VISIBLE);
        }

        /* 显示（隐藏）房间状态 */
        if (!info.isShowGameState()) {
            // Runs after the online/offline styling, so hiding here also hides the offline label.
            holder.playerNumText.setVisibility(View.GONE);
        }
        else {
            holder.playerNumText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Child views of one row, found once when the row is inflated and reused each time it is
     * recycled.
     */
    class ViewHolder
    {
        TextView roomName;

        TextView roomId;

        TextView gameTypeName;

        TextView versionText;

        TextView mapSizeText;

        TextView delayText;

        ImageView gameTypeIcon;

        TextView playerNumText;

        ImageView colorLine;

        ImageView hostAvatarIcon;

        ImageView passwordIcon;
    }

}
