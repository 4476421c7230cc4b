/*
 * start packs the server id and a copy of the member list into the intent. onCreate unpacks them
 * and shows the members through an adapter backed by that same unpacked list. A member's remove
 * button asks DomainServerApi to remove them. Only once that succeeds is the member dropped from
 * the list, the rows refreshed and the event posted. A failure shows the error message and leaves
 * the row in place.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.FriendServerUserRsp;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The members of a friend server (extras "serverId" and "friendServerPlayers"), whom the owner
 * can take off the server; each removal is posted as a RemovePlayerEvent.
 */
public class FriendServerUserManageActivity extends BaseActivity {

    /**
     * Carries the server id as well as the member, so listeners can tell which server's list to
     * update.
     */
    public static class RemovePlayerEvent {
        public final int serverId;
        public final long boxId;

        public RemovePlayerEvent(int serverId, long boxId) {
            this.serverId = serverId;
            this.boxId = boxId;
        }
    }

    private int serverId;
    private ArrayList<FriendServerUserRsp.Data> players;
    private ArrayAdapter<FriendServerUserRsp.Data> adapter;

    public static void start(Context context, int serverId, List<FriendServerUserRsp.Data> players) {
        context.startActivity(new Intent(context, FriendServerUserManageActivity.class)
                .putExtra("serverId", serverId)
                .putParcelableArrayListExtra("friendServerPlayers",
                        players == null ? new ArrayList<>() : new ArrayList<>(players)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_server_user_manage);
        // Falls back to 0 when the extra is missing.
        serverId = getIntent().getIntExtra("serverId", 0);
        players = getIntent().getParcelableArrayListExtra("friendServerPlayers");
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        // Resource 0 is never used because getView inflates its own rows. The adapter shares the
        // players list, so removing from that list and notifying the adapter updates the screen.
        adapter = new ArrayAdapter<FriendServerUserRsp.Data>(this, 0, players) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_friend_server_user, parent, false);
                FriendServerUserRsp.Data player = getItem(position);
                BoxDetailLauncher.loadAvatar(getContext(), player.avatarUrl, player.nickName,
                        (ImageView) row.findViewById(R.id.iv_avatar), (TextView) row.findViewById(R.id.tv_name));
                // Rows are recycled, so the remove listener is set again on every bind to point at
                // this row's current member.
                row.findViewById(R.id.remove_player_btn).setOnClickListener(v -> remove(player));
                return row;
            }
        };
        ((ListView) findViewById(R.id.player_manage_list)).setAdapter(adapter);
    }

    private void remove(FriendServerUserRsp.Data player) {
        addSubscription(DomainServerApi.removePlayer(serverId, player.boxId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    players.remove(player);
                    adapter.notifyDataSetChanged();
                    EventBusHelper.post(new RemovePlayerEvent(serverId, player.boxId));
                }, e -> ToastUtils.show(e.getMessage())));
    }
}
