/*
 * Fills item_search_result rows from a FriendInfo list that setFriends can swap. The owner calls
 * notifyDataSetChanged after changing the list or the flags. Rows load the avatar with Picasso
 * through a circle transform and fall back to a default drawable. In checkable mode the tick state
 * lives on each FriendInfo, so it survives row recycling, and the check listener receives the
 * friend whose box changed.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import rx.functions.Action1;

/**
 * Friends found or listed: avatar, name (the remark first when there is one) and box id; a tap
 * opens the friend's profile. A checkable list has a box on each row instead, which marks the
 * friend (FriendInfo.isCheck) and tells the check listener. At most maxCount rows are shown.
 */
public class FriendResultAdapter extends BaseAdapter {
    private final Context context;
    private List<FriendInfo> friends;
    /**
     * With no cap set, every friend is shown.
     */
    private int maxCount = Integer.MAX_VALUE;
    private boolean checkable;
    private Action1<Object> checkListener;

    public FriendResultAdapter(Context context, List<FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setOnCheckListener(Action1<Object> listener) {
        this.checkListener = listener;
    }

    /**
     * Takes the new list as it is. The view updates only once notifyDataSetChanged is called.
     */
    public void setFriends(List<FriendInfo> friends) {
        this.friends = friends;
    }

    @Override
    public int getCount() {
        // For example, maxCount 3 over 10 friends gives 3 rows, and a null list gives none.
        return friends == null ? 0 : Math.min(maxCount, friends.size());
    }

    @Override
    public FriendInfo getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        FriendInfo friend = friends.get(position);
        String name = StringUtils.isEmpty(friend.getRemark()) ? friend.getNickName()
                : friend.getRemark() + " (" + friend.getNickName() + ")";
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_detail)).setText(String.valueOf(friend.getBoxId()));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        // An empty or null URL never reaches Picasso; the default avatar is set directly.
        if (StringUtils.isEmpty(friend.getAvatarUrl())) {
            icon.setImageResource(R.drawable.avarta_default);
        } else {
            Picasso.with(context).load(friend.getAvatarUrl()).placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0f)).into(icon);
        }
        CheckBox check = (CheckBox) row.findViewById(R.id.cb_check);
        // Clearing the listener first keeps setChecked below from firing the listener left by the
        // row's previous binding, which would mark the wrong friend.
        check.setOnCheckedChangeListener(null);
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setChecked(friend.isCheck());
        // The tick is stored on the friend before the listener runs, so the listener sees the new
        // state.
        check.setOnCheckedChangeListener((button, checked) -> {
            friend.setCheck(checked);
            if (checkListener != null) {
                checkListener.call(friend);
            }
        });
        // Checkable rows get a null click listener, so a recycled row cannot keep one that opens a
        // profile. Other rows open the friend's box detail by box id.
        row.setOnClickListener(checkable ? null : v -> BoxDetailLauncher.launch(context, friend.getBoxId()));
        return row;
    }
}
