/*
 * Binds MyFriendActivity's friends list to the rows, reading the list and appliedCount directly,
 * so whoever changes either must call notifyDataSetChanged. A row's taps lead back to the
 * activity: accepting goes through respondToApply, and entering a room opens the room search
 * screen with the friend's room id. Avatars load through Picasso, with a circle transform and a
 * default picture.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows of the friend list: the first appliedCount rows are pending applications with an accept
 * button, the others are friends with their state (offline, online, in a room) and, while they
 * play, a button to join their room.
 */
final class FriendListAdapter extends BaseAdapter {
    private final Context context;
    private final MyFriendActivity activity;

    FriendListAdapter(Context context, MyFriendActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.friends.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_friend_item, null);
            holder = new ViewHolder(convertView);
        } else {
            // Recycled rows carry their holder as a tag, set in the ViewHolder constructor.
            holder = (ViewHolder) convertView.getTag();
        }
        final FriendListInfo.FriendInfoEntity friend = activity.friends.get(position);
        holder.nameView.setText(friend.getNickName());
        loadAvatar(holder.avatarView, friend.getAvatarUrl());
        if (position < activity.appliedCount) {
            holder.stateView.setText(R.string.friend_apply_state);
            holder.acceptButton.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind because a recycled view keeps the previous
            // row's listener; the position is the one at bind time.
            holder.acceptButton.setOnClickListener(v -> accept(position, friend));
            holder.enterRoomButton.setVisibility(View.GONE);
        } else {
            // The label index is 2 for a room id, 1 for 0 (online) and 0 for a negative value
            // (offline): a game of 1234 gives label 2 and -1 gives label 0. statusLabels therefore
            // needs three entries.
            holder.stateView.setText(activity.statusLabels[friend.getGame() > 0 ? 2 : (friend.getGame() == 0 ? 1 : 0)]);
            holder.acceptButton.setVisibility(View.GONE);
            holder.enterRoomButton.setVisibility(friend.getGame() > 0 ? View.VISIBLE : View.GONE);
            // The listener is set even while the button is hidden; the friend is captured at bind
            // time.
            holder.enterRoomButton.setOnClickListener(v -> enterRoom(friend.getGame()));
        }
        return convertView;
    }

    private void accept(int position, FriendListInfo.FriendInfoEntity friend) {
        activity.logAcceptEvent();
        // 1 is the accept reply; the hint text is formatted with the applicant's nick name.
        activity.respondToApply(position, 1, friend, context.getString(R.string.friend_apply_accepted_hint, friend.getNickName()));
    }

    /**
     * The room search screen looks the room up by its id and joins it, as it does for an invite.
     */
    private void enterRoom(int gameId) {
        activity.logEnterRoomEvent();
        Intent intent = new Intent(context, SearchGameRoomActivity.class);
        // The room id goes as an int extra named "roomId".
        intent.putExtra("roomId", gameId);
        context.startActivity(intent);
    }

    private void loadAvatar(ImageView avatarView, String avatarUrl) {
        // With no URL, the default picture is loaded directly; otherwise it shows while loading
        // and again if the load fails.
        if (StringUtils.isEmpty(avatarUrl)) {
            Picasso.with(context)
                    .load(R.drawable.avarta_default_big)
                    .transform(new CircleTransform(0.0F))
                    .into(avatarView);
        } else {
            Picasso.with(context)
                    .load(avatarUrl)
                    .transform(new CircleTransform(0.0F))
                    .placeholder(R.drawable.avarta_default_big)
                    .error(R.drawable.avarta_default_big)
                    .into(avatarView);
        }
    }

    private static class ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView stateView;
        final Button acceptButton;
        final Button enterRoomButton;

        ViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.image_view_avatar);
            nameView = (TextView) view.findViewById(R.id.text_view_nick_name);
            stateView = (TextView) view.findViewById(R.id.text_view_state);
            acceptButton = (Button) view.findViewById(R.id.button_accept);
            enterRoomButton = (Button) view.findViewById(R.id.button_enter_room);
            // The tag lets getView get the holder back when Android passes in a recycled view.
            view.setTag(this);
        }
    }
}
