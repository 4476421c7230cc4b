/*
 * Management screen for one friend server, which arrives as the "friendServerInfo" intent extra.
 * It loads the server's players, shows their count and up to seven avatars in two rows after an
 * invite tile, and opens player management or a player's detail page. Deleting runs a chain:
 * confirmation, local server stop, a syncDomain check, a map download with progress, a copy of the
 * map directory into the world folder under a generated name, removal of the server directory, and
 * the backend delete. That chain ends by posting FriendServerChangedEvent and finishing. The
 * activity is on the EventBus from onCreate to onDestroy, receiving rename events and player
 * removals from the user-management screen.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.ServerNameDialog;
import com.duowan.mcbox.mconline.ui.dialog.SyncProgressDialog;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.FriendServerUserRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SyncDomainRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.DomainEvents;
import com.duowan.mconline.core.jni.NativeMapHelper;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendServerManageActivity extends BaseActivity {
    private Button cancelButton;
    private TextView titleText;
    private TextView playerCountText;
    private LinearLayout playerList1, playerList2;
    private LoadingLayout loadingLayout;
    private TextView managePlayersText;
    private TextView serverNameText;
    private Button deleteButton;
    private RelativeLayout serverNameLayout;
    /**
     * Width 0 with weight 1 makes the tiles in a row share its width equally. The one instance is
     * reused for every tile.
     */
    private LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    GetMyDomainServersRsp.DataBean server;
    private List<FriendServerUserRsp.Data> players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_server_manage);
        // The extra must be present: initViews reads server.serverName right away.
        server = getIntent().getParcelableExtra("friendServerInfo");
        initViews();
        loadPlayers();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleText = (TextView) findViewById(R.id.title);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        playerCountText = (TextView) findViewById(R.id.tv_player_count);
        playerList1 = (LinearLayout) findViewById(R.id.ll_play_list1);
        playerList2 = (LinearLayout) findViewById(R.id.ll_play_list2);
        managePlayersText = (TextView) findViewById(R.id.tv_player_manage);
        serverNameText = (TextView) findViewById(R.id.tv_friend_server_name);
        deleteButton = (Button) findViewById(R.id.bt_delete);
        serverNameLayout = (RelativeLayout) findViewById(R.id.rl_friend_server_name);
        cancelButton.setOnClickListener(this::onBackClick);
        titleText.setText(R.string.friend_server_manage_text);
        serverNameText.setText(server.serverName);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        serverNameLayout.setOnClickListener(this::onServerNameClick);
    }

    void onBackClick(View view){
        finish();
    }

    void onRetryClick(View view){
        loadPlayers();
    }

    void onDeleteClick(View view){
        showDeleteConfirm(server);
    }

    void onServerNameClick(View view){
        new ServerNameDialog(this, server.sid, server.serverName).show();
    }

    public void loadPlayers() {
        loadingLayout.c();
        addSubscription(ServerApi2.getServerPlayers(server.sid).observeOn(AndroidSchedulers.mainThread()).subscribe(
                this::onPlayersLoaded, this::onLoadPlayersError));
    }

    void onPlayersLoaded(FriendServerUserRsp response) {
        // Only code 200 renders players. Every other code takes the same path as a request error.
        if (response.code == 200) {
            playerCountText.setText(String.format(getString(R.string.friend_server_player_count), response.data.size()));
            // players below is the same list object as response.data. Removals that the event
            // handler makes to players therefore also appear in the list this listener passes on.
            managePlayersText.setOnClickListener(v -> onManagePlayersClick(response, v));
            players = response.data;
            renderPlayers();
            loadingLayout.d();
        } else {
            loadingLayout.b();
        }
    }


    void onManagePlayersClick(FriendServerUserRsp resp,View view){
        Intent intent = new Intent(this, FriendServerUserManageActivity.class);
        intent.putExtra("serverId", server.sid);
        // The cast requires the response list to be an ArrayList of Parcelable items.
        intent.putParcelableArrayListExtra("friendServerPlayers", (ArrayList<? extends Parcelable>) resp.data);
        startActivity(intent);
    }

    void onLoadPlayersError(Throwable err) {
        err.printStackTrace();
        loadingLayout.b();
    }

    /**
     * Rebuilds both rows from scratch on each call. Row one gets the invite tile, then players 0
     * to 2 (four tiles at most). Row two gets players 3 to 6, and the loop stops at the eighth
     * player. With 10 players, for example, 3 appear in row one and 4 in row two.
     */
    private void renderPlayers() {
        playerList1.removeAllViews();
        playerList2.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout addView = createIconItem(inflater, R.drawable.friend_server_player_invite, "邀请玩家",
                this::onUserManageClick);
        playerList1.addView(addView);

        if (players != null) {
            int i = 0;
            for (final FriendServerUserRsp.Data player : players) {
                if (i < 3) {
                    playerList1.addView(createPlayerItem(inflater, player.avatarUrl, player.nickName, v -> onPlayerClick(player, v)));
                } else if (i < 7 && i >= 3) {
                    // Row two is made visible only once a fourth player is reached.
                    playerList2.setVisibility(View.VISIBLE);
                    playerList2.addView(createPlayerItem(inflater, player.avatarUrl, player.nickName, v -> onPlayerAvatarClick(player, v)));
                } else
                    break;
                i++;
            }
        }
    }

    void onUserManageClick(View view){
        FriendServerUserManageActivity.start(this, server.sid, players);
    }

    void onPlayerClick(FriendServerUserRsp.Data player,View view){
        BoxDetailLauncher.launch(this, player.boxId);
    }

    void onPlayerAvatarClick(FriendServerUserRsp.Data player,View view){
        BoxDetailLauncher.launch(this, player.boxId);
    }

    /**
     * Inflated without a parent, so the shared layout params are applied explicitly.
     * BoxDetailLauncher.loadAvatar fills in the avatar and name.
     */
    private LinearLayout createPlayerItem(LayoutInflater inflater, String img,
                                          String name, View.OnClickListener onClickListener) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout
                .item_grid_avatar, null, false);
        item.setOnClickListener(onClickListener);
        ImageView avatar;
        TextView text;
        avatar = item.findViewById(R.id.iv_avatar);
        text = item.findViewById(R.id.tv_name);
        BoxDetailLauncher.loadAvatar(this, img, name, avatar, text);
        item.setLayoutParams(itemLayoutParams);
        return item;
    }

    /**
     * Uses the same tile layout as player items, but with a local drawable and a fixed label
     * instead of a loaded avatar.
     */
    private LinearLayout createIconItem(LayoutInflater inflater, int icon,
                                        String text, View.OnClickListener onClickListener) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout
                .item_grid_avatar, null, false);
        item.setOnClickListener(onClickListener);
        ImageView avatar = item.findViewById(R.id.iv_avatar);
        TextView textView = item.findViewById(R.id.tv_name);
        textView.setText(text);
        Picasso.with(this).load(icon).transform(new CircleTransform(0.0F))
                .into(avatar);
        item.setLayoutParams(itemLayoutParams);
        return item;
    }

    /**
     * Deletion starts only from the confirm listener; dismissing the dialog does nothing.
     */
    private void showDeleteConfirm(final GetMyDomainServersRsp.DataBean server) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setOnConfirmListener(() -> onDeleteConfirmed(server));
        dialog.setMessage("删除后将无法再通当前服的好友一起愉快的玩耍了，我们将存档同步到您的手机，确认要删除？");
        dialog.setMessageGravity(0);
        dialog.show();
    }


    void onDeleteConfirmed(GetMyDomainServersRsp.DataBean server){
        deleteServer(server);
    }

    void deleteServer(final GetMyDomainServersRsp.DataBean server) {
        StatReporter.onEvent("domain_delete_server");
        // The dialog cannot be cancelled, so the sync and delete steps cannot be interrupted from
        // it.
        final SyncProgressDialog syncProgressDialog = new SyncProgressDialog(this, R.style.BaseDialog);
        syncProgressDialog.setCancelable(false);
        syncProgressDialog.show();
        syncProgressDialog.setMessage(this.getString(R.string.syncing_map));

        // The server is stopped locally before the sync request is issued.
        NativeMapHelper.stopServer(server.sid);

        // There is no observeOn here, so onSyncChecked and onDeleteRequestFailed run on whatever
        // thread syncDomain emits on.
        DomainServerApi.syncDomain(server.sid, 1L).subscribe(response -> onSyncChecked(server, syncProgressDialog, response),
                err -> onDeleteRequestFailed(syncProgressDialog, err));

    }

    void onSyncChecked(GetMyDomainServersRsp.DataBean server,SyncProgressDialog syncProgressDialog,SyncDomainRsp response){
        // Only latest == 1 continues to the download. Any other value shows a failure toast and
        // closes the dialog, and the server stays stopped but is not deleted.
        if (1 == response.latest) {
            // Progress events update the dialog. An error ends the chain, and completion moves on
            // to the backup and delete step.
            NativeMapHelper.downloadMap(response.map, server.sid).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> syncProgressDialog.setProgress((int) event.progress),
                            err -> onSyncFailed(syncProgressDialog, err),
                            () -> backupAndDeleteServer(syncProgressDialog, server));
        } else {
            ToastUtils.showFailure("获取存档地址失败");
            syncProgressDialog.dismiss();
        }
    }

    void onSyncFailed(SyncProgressDialog syncProgressDialog,Throwable err){
        err.printStackTrace();
        ToastUtils.showFailure(this.getString(R.string.sync_failed));
        syncProgressDialog.dismiss();
    }

    /**
     * Steps run in this order: read the map name, release the map, copy its directory into the
     * world folder, delete the local server directory, then request the backend delete. An
     * exception anywhere in the try block skips the remaining steps. The dialog is dismissed right
     * after the delete request is issued, not when it completes.
     */
    void backupAndDeleteServer(final SyncProgressDialog syncProgressDialog, final GetMyDomainServersRsp.DataBean server) {
        syncProgressDialog.setProgress(100);
        try {
            String mapName = NativeMapHelper.getMapName(server.sid);
            NativeMapHelper.releaseMap(server.sid);

            org.apache.commons.io.FileUtils.copyDirectory(NativeMapHelper.getMapDir(server.sid, mapName).getAbsoluteFile(),
                    new File(LaunchHelper.getWorldDir() + File.separator + buildMapFolderName(server.sid)));

            NativeMapHelper.getServerDir(server.sid).delete();
            ServerApi2.deleteDomainServer(server.sid).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onServerDeleted(server, response),
                    err -> {
                        err.printStackTrace();
                        ToastUtils.showFailure("删除好友服失败，请稍后重试");
                    });
            syncProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showFailure(this.getString(R.string.sync_failed));
            syncProgressDialog.dismiss();
        }
    }

    /**
     * Posts the change event so listeners refresh, then closes the screen and reports where the
     * backup was saved.
     */
    void onServerDeleted(GetMyDomainServersRsp.DataBean server,BaseRsp response){
        EventBusHelper.post(new DomainEvents.FriendServerChangedEvent());
        finish();
        ToastUtils.showSuccess("同步成功，存档已保存到:" + "games/com.mojang/minecraftWorlds" + File
                .separator + buildMapFolderName(server.sid));
    }

    void onDeleteRequestFailed(SyncProgressDialog syncProgressDialog,Throwable err){
        err.printStackTrace();
        ToastUtils.showFailure(this.getString(R.string.sync_failed));
        syncProgressDialog.dismiss();
    }


    /**
     * Returns the prefix, a base name, "_" and the current millis. If the map name already starts
     * with the prefix, the base is the text between the prefix and the last "_". With prefix P,
     * for example, "Pworld_123" yields base "world" and a result of "Pworld_" followed by the
     * current millis. A name without the prefix is used whole as the base.
     */
    private String buildMapFolderName(int sid) {
        String mapName = NativeMapHelper.getMapName(sid);
        String find = this.getString(R.string.friend_server_map_prefix);
        if (mapName != null && mapName.startsWith(this
                .getString(R.string.friend_server_map_prefix))) {
            int start = mapName.indexOf(find) + find.length();
            int end = mapName.lastIndexOf("_");
            mapName = mapName.substring(start, end);
        }
        return this.getString(R.string.friend_server_map_prefix) +
                mapName + "_" + System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DomainEvents.FriendServerChangedEvent friendServerUpdateNameEvent) {
        // The shown name is updated only when the event carries a non-empty server name.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(friendServerUpdateNameEvent.serverName)) {
            serverNameText.setText(friendServerUpdateNameEvent.serverName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendServerUserManageActivity.RemovePlayerEvent event) {
        // Removes every player with the event's boxId, but only for events about this server.
        // renderPlayers runs either way.
        if (event.serverId == server.sid) {
            Iterator<FriendServerUserRsp.Data> iter = players.iterator();
            while (iter.hasNext()) {
                if (iter.next().boxId == event.boxId)
                    iter.remove();
            }
        }
        renderPlayers();
    }
}
