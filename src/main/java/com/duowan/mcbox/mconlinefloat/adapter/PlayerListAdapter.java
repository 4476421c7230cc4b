/*
 * Shows the players of the current game, one row each with a kick button and a friend button, and
 * runs the kick confirmation dialog. The host, friend and self flags of each PlayerInfo decide
 * which buttons and icon a row shows. canKick is fixed at construction and allows kicking only
 * non-host players. A confirmed kick calls setFloatMode on the float interface, removes the player
 * from the shared list, refreshes the adapter and rewrites the caller's count label. Friend
 * requests go through reportEvent unless isFloatEnabled or the player's id stops them first.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.controller.UserInfoHolder;
import com.duowan.mcbox.mconlinefloat.model.PlayerInfo;
import com.duowan.mcbox.mconlinefloat.view.McTextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlayerListAdapter extends BaseAdapter {
    private Context context = null;
    private List<PlayerInfo> players = null;
    /**
     * Set once by the constructor; when it is false no row shows a kick button.
     */
    private boolean canKick = false;
    /**
     * Kept so that a second kick tap while the dialog is showing is ignored instead of opening a
     * second dialog.
     */
    private android.app.AlertDialog kickDialog = null;
    /**
     * A label outside the list, owned by the caller, whose player count is rewritten after each
     * kick.
     */
    private TextView numberView = null;
    private ZaltaLixFloatInterface aidlService;

    public PlayerListAdapter(Context context, List<PlayerInfo> players, ZaltaLixFloatInterface aidlService, boolean canKick, TextView numberView) {
        this.context = context;
        this.players = players;
        this.aidlService = aidlService;
        this.canKick = canKick;
        this.numberView = numberView;
    }

    private void showKickDialog(Context context, final PlayerInfo player, final int position) {
        // A new dialog is built only when none exists yet or the last one is no longer showing.
        if (kickDialog == null || !kickDialog.isShowing()) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.kick_player_tip_layer, null);
            kickDialog = new AlertDialog.Builder(context).create();
            // show() runs before setContentView so the custom layout replaces the content the
            // AlertDialog installs when it is first shown.
            kickDialog.show();
            Window window = kickDialog.getWindow();
            window.setContentView(convertView);
            TextView cancelBtn = (TextView) convertView.findViewById(R.id.canel_text_btn);
            TextView kickBtn = (TextView) convertView.findViewById(R.id.kick_text_btn);
            TextView tipText = (TextView) convertView.findViewById(R.id.tip_text);
            // The tip is kick_tip1, the player name and kick_tip2 joined with no separator.
            tipText.setText(context.getResources().getString(R.string.kick_tip1) +
                    player.getName() + context.getResources().getString(R.string.kick_tip2));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickDialog.dismiss();
                }
            });

            // The player is captured by id rather than by position because an earlier kick may
            // have shifted the list before this tap; the loop below finds the current index.
            final int playerId = player.getId();
            kickBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i < players.size(); i++) {
                            if (playerId == players.get(i).getId()) {
                                // The remote call comes before the removal, so if it throws
                                // RemoteException the player stays in the list and the dialog
                                // stays open.
                                aidlService.setFloatMode(players.get(i).getId());
                                players.remove(i);
                                notifyDataSetChanged();
                                break;
                            }

                        }

                        // This runs even when no id matched. With 3 players left the label shows
                        // number_txt followed by （3） in full-width parentheses.
                        numberView.setText(context.getResources().getString(R.string.number_txt) + "（" + players.size() + "）");
                        kickDialog.dismiss();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return players == null ? 0 : players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlayerViewHolder holder;
        final PlayerInfo player = players.get(position);
        // holder is assigned in two branches and so is not effectively final; this final copy lets
        // the friend listener below reach the row's button.
        final PlayerViewHolder holderRef;
        if (convertView == null) {
            holder = new PlayerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.player_item, null);
            holder.nameView = (McTextView) convertView.findViewById(R.id.name);
            holder.hostIcon = (ImageView) convertView.findViewById(R.id.host_tip);
            holder.kickButton = (Button) convertView.findViewById(R.id.kick_btn);
            holder.friendButton = (Button) convertView.findViewById(R.id.friend_req_btn);
            holder.nickNameView = (TextView) convertView.findViewById(R.id.nick_name);

            convertView.setTag(holder);
        } else {
            holder = (PlayerViewHolder) convertView.getTag();
        }
        holderRef = holder;
        holder.nameView.setText(player.getName());
        // StringUtils.isEmpty treats null and an empty string alike and both clear the field; any
        // other nickname is wrapped, so Alex becomes (Alex).
        if (StringUtils.isEmpty(player.getNickName())) {
            holder.nickNameView.setText("");
        } else {
            holder.nickNameView.setText("(" + player.getNickName() + ")");
        }

        // Every visibility below is set in both branches because the row may be a recycled view
        // that showed another player.
        if (canKick && !player.isHost()) {
            holder.kickButton.setVisibility(View.VISIBLE);
        } else {
            holder.kickButton.setVisibility(View.GONE);
        }

        if (player.isHost()) {
            holder.hostIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hostIcon.setVisibility(View.GONE);
        }

        // The first branch needs both flags false. A self row always hides the button, whatever
        // isFriend says. The last branch covers a friend who is not self.
        if (!player.isFriend() && !player.isSelf()) {//显示好友申请
            holder.friendButton.setBackgroundResource(R.drawable.green_btn_select);
            holder.friendButton.setEnabled(true);
            holder.friendButton.setText(R.string.add_friend__text);
            holder.friendButton.setVisibility(View.VISIBLE);
        } else if (player.isSelf()) {//显示无
            holder.friendButton.setVisibility(View.GONE);
        } else {//显示已是好友，不能再加
            holder.friendButton.setBackgroundResource(R.drawable.btn_disabled);
            holder.friendButton.setEnabled(false);
            holder.friendButton.setText(R.string.is_friend_tip);
            holder.friendButton.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind so they refer to this row's player and position and
        // not to a recycled row's.
        holder.kickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKickDialog(context, player, position);
            }
        });

        holder.friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The checks run in order. If isFloatEnabled is true, only the
                    // visitor_req_friend_tip toast is shown. Otherwise an id above 1000000000
                    // shows only add_visitor_to_friend_tip. Neither case sends anything.
                    if (aidlService.isFloatEnabled()) {
                        Toast.makeText(context, R.string.visitor_req_friend_tip, Toast.LENGTH_SHORT).show();
                    } else if (player.getId() > 1000000000) {
                        Toast.makeText(context, R.string.add_visitor_to_friend_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is disabled before the remote call so that repeated taps do
                        // not send the event again; the text sent is the nickname followed by the
                        // player name in parentheses, e.g. Alex(Steve).
                        holderRef.friendButton.setEnabled(false);
                        holderRef.friendButton.setBackgroundResource(R.drawable.btn_disabled);
                        UserInfoHolder userInfo = UserInfoHolder.getInstance();
                        aidlService.reportEvent(player.getId(), userInfo.getNickName() + "(" + userInfo.getPlayerName() + ")");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    class PlayerViewHolder {
        McTextView nameView;
        Button kickButton;
        ImageView hostIcon;
        Button friendButton;
        TextView nickNameView;
    }
}
