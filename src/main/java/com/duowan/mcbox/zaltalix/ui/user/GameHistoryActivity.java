/*
 * Shows the user's recent game rooms in a list, opens a room's detail screen on tap, and in edit
 * mode deletes a room after a confirmation dialog. onCreate wires the views, and setupViews starts
 * loadRooms, whose result goes to onRoomsLoaded. onRoomsLoaded drops rooms without members, gives
 * the rest to the adapter, and on the io scheduler collects members lacking an avatar URL. Their
 * names are then fetched through ServerApi and saved through RoomManager. The edit state lives
 * both in the edit button's tag and in the adapter's editMode flag, which onEditClick changes
 * together.
 */
package com.duowan.mcbox.zaltalix.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.GameMember;
import com.duowan.mcbox.serverapi.netgen.bean.GameRoom;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserNameRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.room.RoomManager;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GameHistoryActivity extends BaseActivity {

    /**
     * Taken from RoomManager.getInstance() in onCreate and closed in onDestroy; loadRooms and the
     * room filtering rely on it being set first.
     */
    private RoomManager roomManager;

    private ListView gameHistoryList;

    TextView titleView;
    Button cancelButton;
    Button editButton;
    private LoadingLayout loadingLayout;

    private GameHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_history);

        roomManager = RoomManager.getInstance();

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        editButton = (Button) findViewById(R.id.btn);
        titleView = (TextView) findViewById(R.id.title);
        gameHistoryList = (ListView) findViewById(R.id.lv_game_history);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        adapter = new GameHistoryAdapter(this);
        gameHistoryList.setAdapter(adapter);

        // setupViews starts loadRooms, whose results end up in the adapter, so the adapter is
        // created and attached before this call.
        setupViews();

        // Runs after setupViews, so this title replaces the one set there.
        titleView.setText(R.string.recent_play);
        editButton.setText(R.string.edit_text);
        // Stays hidden until onRoomsLoaded finds at least one room with members.
        editButton.setVisibility(View.GONE);
    }

    private void setupViews() {
        loadingLayout.setOnRetryClickListener(this::onRefreshClick);
        cancelButton.setOnClickListener(this::onBackClick);
        gameHistoryList.setOnItemClickListener(this::onRoomItemClick);
        titleView.setText(R.string.player_info_title);
        loadRooms();
        editButton.setOnClickListener(this::onEditClick);
    }

    void onRefreshClick(View view) {
        loadRooms();
    }

    void onBackClick(View view) {
        finish();
    }

    /**
     * Passes the tapped room's id and game name to RecentPlayDetailActivity as the extras roomId
     * and roomName.
     */
    void onRoomItemClick(AdapterView<?> parent, View view, int position, long id) {
        GameRoom room = adapter.getItem(position);
        Intent intent = new Intent(GameHistoryActivity.this, RecentPlayDetailActivity.class);
        intent.putExtra("roomId", room.getRoomId());
        intent.putExtra("roomName", room.getGameName());
        startActivity(intent);
    }

    /**
     * A null tag counts as not editing, so the first tap turns edit mode on; the tag, the adapter
     * flag and the button label are always switched together.
     */
    void onEditClick(View view) {
        if (editButton.getTag() != null && ((Boolean) editButton.getTag()).booleanValue()) {
            adapter.setEditMode(false);
            editButton.setText(R.string.edit_text);
            editButton.setTag(false);
        } else {
            adapter.setEditMode(true);
            editButton.setText(R.string.finish_base);
            editButton.setTag(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager taken in onCreate; the static onUserNamesLoaded gets and closes its
        // own instance separately.
        roomManager.close();
    }

    private void loadRooms() {
        loadingLayout.c();
        // Errors are only printed, so onRoomsLoaded runs only on success; the retry listener calls
        // this method again.
        addSubscription(roomManager.loadRecentRooms(30).subscribe(this::onRoomsLoaded, Throwable::printStackTrace));
    }

    /**
     * If no room with members remains, the edit button is hidden; otherwise the filtered list goes
     * to the adapter and the name lookup is scheduled.
     */
    void onRoomsLoaded(List<GameRoom> rooms) {
        List<GameRoom> roomSnapShot = filterRoomsWithMembers(rooms);

        if (roomSnapShot.size() == 0) {
            loadingLayout.a();
            editButton.setVisibility(View.GONE);
        } else {
            loadingLayout.d();
            editButton.setVisibility(View.VISIBLE);
            adapter.setRooms(roomSnapShot);
            // Built from the unfiltered list; rooms without members add no box IDs later, so the
            // lookup result is the same.
            List<GameRoom> changedRooms = roomManager.copyRoomsWithDepth(rooms, 1);
            // Runs on the io scheduler because fetchMissingUserNames walks every member of every
            // room before any network call.
            SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(), () -> onRoomsChanged(changedRooms),
                    Throwable::printStackTrace);
        }
    }

    void onRoomsChanged(List<GameRoom> rooms) {
        fetchMissingUserNames(rooms);
    }

    /**
     * Drops rooms through the iterator, which removes elements mid-walk without
     * ConcurrentModificationException. Example: rooms with 2, 0 and 4 members give a two-room
     * list.
     */
    private List<GameRoom> filterRoomsWithMembers(List<GameRoom> rooms) {
        List<GameRoom> roomSnapShot = roomManager.copyRooms(rooms);
        final Iterator<GameRoom> iterator = roomSnapShot.iterator();
        while (iterator.hasNext()) {
            GameRoom room = iterator.next();
            if (room.getGameMembers().size() == 0) {
                iterator.remove();
            }
        }
        return roomSnapShot;
    }

    // Members without an avatar URL get their user info requested from the server
    private void fetchMissingUserNames(List<GameRoom> rooms) {
        // A HashSet, so a member who appears in several rooms is requested once;
        // StringUtils.isEmpty treats null and an empty URL alike, and when every member has an
        // avatar URL no request is sent.
        Set<String> boxIds = new HashSet<String>();
        for (GameRoom room : rooms) {
            for (GameMember member : room.getGameMembers()) {
                if (org.apache.commons.lang3.StringUtils.isEmpty(member.getAvatarUrl())) {
                    boxIds.add(String.valueOf(member.getBoxId()));
                }
            }
        }

        if (boxIds.size() != 0)
            ServerApi.getUserNames(new ArrayList<String>(boxIds)).subscribe(GameHistoryActivity::onUserNamesLoaded,
                    Throwable::printStackTrace);
    }

    /**
     * Being static, this callback captures no activity reference; it saves the returned user list
     * through its own RoomManager and closes it, and saves nothing when userList is null.
     */
    static void onUserNamesLoaded(GetUserNameRsp rsp) {
        if (rsp.userList != null) {
            RoomManager.getInstance().saveUserNames(rsp.userList).close();
        }
    }

    /**
     * Binds GameRoom rows into item_game_history, starting from an empty list; setRooms supplies
     * the rooms, and editMode switches every row between showing the join date and the delete
     * button.
     */
    class GameHistoryAdapter extends com.zhy.a.a.a_2<GameRoom> {

        GameHistoryAdapter(Context context) {
            super(context, R.layout.item_game_history, new ArrayList<GameRoom>());
        }

        public void setRooms(List<GameRoom> rooms) {
            this.d = rooms;
            // Makes the ListView rebind its visible rows with the new rooms.
            notifyDataSetChanged();
        }

        void setEditMode(boolean editMode) {
            this.editMode = editMode;
            // Rebinds visible rows so each applies the new mode.
            notifyDataSetChanged();
        }

        private boolean editMode;

        @Override
        protected void a(com.zhy.a.a.c_2 holder, final GameRoom room, int position) {
            final TextView gameNameTextView = holder.a(R.id.tv_game_name);
            final TextView joinTimeTextView = holder.a(R.id.tv_join_date);
            final ImageView hostImageView = holder.a(R.id.iv_room_host);
            final TextView hostTextView = holder.a(R.id.tv_host_name);

            ImageView imageView2 = holder.a(R.id.iv_player1);
            final TextView textView2 = holder.a(R.id.tv_player1_name);

            ImageView imageView3 = holder.a(R.id.iv_player2);
            final TextView textView3 = holder.a(R.id.tv_player2_name);

            ImageView imageView4 = holder.a(R.id.iv_player3);
            final TextView textView4 = holder.a(R.id.tv_player3_name);

            Button deleteBtn = holder.a(R.id.bt_delete);

            // ListView reuses row views, so the three player slots are cleared first; otherwise a
            // room with fewer players would keep names and images from an earlier row.
            imageView2.setImageBitmap(null);
            textView2.setText(null);
            imageView3.setImageBitmap(null);
            textView3.setText(null);
            imageView4.setImageBitmap(null);
            textView4.setText(null);

            if (editMode) {
                joinTimeTextView.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.VISIBLE);
                // The delete listener is attached only in edit mode and captures this row's room.
                deleteBtn.setOnClickListener(v -> onDeleteClick(room, v));
            } else {
                joinTimeTextView.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
            }

            gameNameTextView.setText(room.getGameName());

            // getJoinTime is read as milliseconds since the epoch and formatted in the device's
            // time zone; a join on 5 March prints as 03-05.
            joinTimeTextView.setText(new SimpleDateFormat("MM-dd").format(new Date(room.getJoinTime())));

            // i counts filled player slots. The host goes to the host slot wherever it appears in
            // the list, the first three non-host members fill slots one to three in order, and any
            // further members are not shown. Example: guest, host, guest, guest, guest shows the
            // host plus the first three guests.
            int i = 0;
            for (GameMember member : room.getGameMembers()) {

                if (member.getIsHost() == 1) {
                    String avatarUrl = member.getAvatarUrl();
                    Picasso.with(c).load(avatarUrl).transform(new CircleTransform(0F)).into(hostImageView);
                    hostTextView.setText(member.getPlayerName());
                } else {
                    if (i == 0) {
                        Picasso.with(c).load(member.getAvatarUrl()).transform(new CircleTransform(0F)).into(imageView2);
                        textView2.setText(member.getPlayerName());
                        i++;
                    } else if (i == 1) {
                        Picasso.with(c).load(member.getAvatarUrl()).transform(new CircleTransform(0F)).into(imageView3);
                        textView3.setText(member.getPlayerName());
                        i++;
                    } else if (i == 2) {
                        Picasso.with(c).load(member.getAvatarUrl()).transform(new CircleTransform(0F)).into(imageView4);
                        textView4.setText(member.getPlayerName());
                        i++;
                    }
                }
            }
        }

        /**
         * deleteRoom runs only when the user confirms the dialog; dismissing it leaves the room in
         * place.
         */
        void onDeleteClick(final GameRoom room, View v) {
            DialogBuilder dialogBuilder = new DialogBuilder(c);
            dialogBuilder.setType(0).setTitle(c.getString(R.string.reminder_tip)).setMessage("确定删除本次加房或创房，所有一起玩的玩家记录？").setConfirmText(c.getString(R.string.confirm_base)).setOnConfirmListener(
                    view -> RoomManager.getInstance().deleteRoom(room)).show();
        }
    }

}
