/*
 * Binds a list of friend entries to rows of the friend_item layout and reuses recycled row views
 * through a holder kept in the view's tag. Each row shows the friend's nickname and a state text
 * chosen by getGame(). Its invite button passes the friend's box id, the user's game id and the
 * user's nickname to the float interface given at construction. The list is stored as given, so
 * after changing it the caller must call notifyDataSetChanged.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.controller.UserInfoHolder;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private Context context = null;
    private List<FriendListInfo.FriendInfoEntity> friends = null;
    private ZaltaLixFloatInterface aidlService;

    public FriendListAdapter(Context context, List<FriendListInfo.FriendInfoEntity> friends, ZaltaLixFloatInterface aidlService) {
        this.context = context;
        this.friends = friends;
        this.aidlService = aidlService;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        final FriendListInfo.FriendInfoEntity friend = friends.get(position);
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag set below.
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.stateView = (TextView) convertView.findViewById(R.id.state_text);
            holder.inviteButton = (Button) convertView.findViewById(R.id.invite_btn);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        holder.nameView.setText(friend.getNickName());
        // A positive game value shows in_game_tip and disables the button with the disabled
        // background; zero shows not_in_game_tip and enables the green selector. Both branches set
        // enabled state and background, so a recycled row does not keep the previous friend's
        // look.
        if (friend.getGame() > 0) {
            holder.stateView.setText(R.string.in_game_tip);
            holder.inviteButton.setEnabled(false);
            holder.inviteButton.setBackgroundResource(R.drawable.btn_disabled);
        } else if (friend.getGame() == 0) {
            holder.stateView.setText(R.string.not_in_game_tip);
            holder.inviteButton.setBackgroundResource(R.drawable.green_btn_select);
            holder.inviteButton.setEnabled(true);
        }

        // The listener is replaced on every bind so that it captures this row's friend and not the
        // one the recycled view showed before.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoHolder userInfo = UserInfoHolder.getInstance();
                // Without a config the game id falls back to 0; any exception from the remote call
                // is only printed.
                int gameId = userInfo.getConfig() != null ? userInfo.getConfig().getGameId() : 0;
                try {
                    aidlService.setFloatText(friend.getBoxId(), gameId, userInfo.getNickName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    class FriendViewHolder {
        TextView nameView;
        TextView stateView;
        Button inviteButton;
    }
}
