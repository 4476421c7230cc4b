/*
 * Shows a list of FriendInfo as rows, building each row's label from the remark and nickname and
 * loading avatar and name through ImageLoader. The owner hands in the list and may toggle edit
 * mode with setEditMode, which redraws every row so the delete buttons appear or vanish. The
 * delete listener only receives the friend, so removing it from the list and refreshing the view
 * is left to the owner. A row tap starts UserInfoPageActivity with the friend's box id.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.image.ImageLoader;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Rows of friends: avatar and name (the remark, with the nickname after it, when there is one).
 * A tap opens the friend's profile as coming from the friend list; in edit mode each row shows a
 * delete button instead, which tells the delete listener.
 */
public class FriendListAdapter extends BaseAdapter {
    private final Context context;
    private final List<FriendInfo> friends;
    /**
     * Read on every getView. Only setEditMode changes it, and that call redraws the list.
     */
    private boolean editMode;
    private OnDeleteListener deleteListener;

    public interface OnDeleteListener {
        void onDelete(FriendInfo friend);
    }

    public FriendListAdapter(Context context, List<FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of failing here.
        return friends == null ? 0 : friends.size();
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
        // Recycled rows are reused as they are, so every per-row state below (button visibility
        // and both listeners) is set again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_friend_list, null);
        }
        final FriendInfo friend = friends.get(position);
        // With remark "Bob" and nickname "b42" the label is "Bob (b42)". An empty or null remark
        // shows the nickname alone.
        String name = StringUtils.isEmpty(friend.getRemark()) ? friend.getNickName()
                : friend.getRemark() + " (" + friend.getNickName() + ")";
        ImageLoader.showAvatarAndName(context, friend.getAvatarUrl(), name,
                (ImageView) convertView.findViewById(R.id.friend_avatar_iv), (TextView) convertView.findViewById(R.id.friend_name_tv));
        View deleteButton = convertView.findViewById(R.id.friend_delete_btn);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The listener is read at tap time, so one set after the rows were drawn still gets the
        // call.
        deleteButton.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDelete(friend);
            }
        });
        convertView.setOnClickListener(v -> openProfile(friend));
        return convertView;
    }

    /**
     * The "user_box_id" extra picks whose profile opens, and "start_by_friend" is passed as true.
     */
    private void openProfile(FriendInfo friend) {
        Intent intent = new Intent(context, UserInfoPageActivity.class);
        intent.putExtra("user_box_id", friend.getBoxId());
        intent.putExtra("start_by_friend", true);
        context.startActivity(intent);
    }
}
