/*
 * Binds PlayerItem rows through BaseRecyclerAdapter's convert callback using the player_item
 * layout. Every button's state and listener is reset on each bind, because the row views are
 * recycled. mode decides whether kick buttons appear. The count view given to setPlayerNumView is
 * only shown or hidden by c; its text is not set here.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.ui.KickOutDialog;
import com.duowan.mconline.core.util.BaseRecyclerAdapter;
import com.zhy.a.b.a.c_2;

import java.util.List;

/**
 * The room's players in the panel's player page: name, nickname, the host's mark, a friend request
 * for players who are not friends yet, and (mode 1, the host) a kick.
 */
public class PlayerAdapter extends BaseRecyclerAdapter<PlayerItem> {

    /**
     * Only ever compared with 1, in convert; any other value hides all kick buttons.
     */
    private final int mode;
    private TextView numberView;

    public PlayerAdapter(Context context, List<PlayerItem> players, int mode) {
        super(context, R.layout.player_item, players);
        this.mode = mode;
    }

    /** The player count above the list, shown while there are players. */
    public void setPlayerNumView(TextView view) {
        numberView = view;
    }

    /** Shows the top of the list, where the local player stands. */
    public void c(RecyclerView list) {
        list.scrollToPosition(0);
        // Null until setPlayerNumView is called, and only its visibility changes here.
        if (numberView != null) {
            numberView.setVisibility(d.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The nickname is wrapped in parentheses and left blank when empty; the host mark follows
     * isOwner.
     */
    @Override
    protected void convert(c_2 holder, PlayerItem player, int position) {
        ((TextView) holder.c(R.id.name)).setText(player.gameName);
        ((TextView) holder.c(R.id.nick_name)).setText(player.nickName.isEmpty() ? "" : "(" + player.nickName + ")");
        holder.c(R.id.host_tip).setVisibility(player.isOwner ? View.VISIBLE : View.GONE);
        Button friend = holder.c(R.id.friend_req_btn);
        // Hidden on the local player's row; a friend's row shows it disabled with the friend
        // label.
        friend.setVisibility(player.isSelf ? View.GONE : View.VISIBLE);
        friend.setEnabled(!player.isFriend);
        friend.setText(player.isFriend ? R.string.is_friend_tip : R.string.add_friend__text);
        friend.setOnClickListener(v -> {
            // Disabled at once so repeated taps send one request. It stays disabled until the row
            // is bound again, when isFriend decides its state.
            friend.setEnabled(false);
            ToastUtil.addFriend(player, ToastUtil.getAddSource());
        });
        Button kick = holder.c(R.id.kick_btn);
        // Shown only in mode 1, and never on the local player's own row.
        kick.setVisibility(mode == 1 && !player.isSelf ? View.VISIBLE : View.GONE);
        // The dialog gets the player looked up again in PlayerManager by id, not the bound
        // PlayerItem, along with PlayerManager's current options.
        kick.setOnClickListener(v -> new KickOutDialog<>(b, PlayerManager.getInstance().getPlayer(player.id),
                PlayerManager.getInstance().getOptions()).show());
    }
}
