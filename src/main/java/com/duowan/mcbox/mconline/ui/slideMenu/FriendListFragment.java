/*
 * Shows the friends FriendManager holds and redraws them on every ListLoaded or ListChanged event
 * from the event bus, while MyFriendsActivity flips the adapter's edit mode through the listener
 * registered here. A row's delete request opens a confirmation dialog, and only a confirmed delete
 * is sent to the server. On success the friend is removed from FriendManager and ImShareSender is
 * told; on failure a toast appears. onResume asks FriendManager for the list again.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendListAdapter;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The friends page of MyFriendsActivity: the user's friends (FriendManager); while the activity
 * is in edit mode (its manage button), each row can delete its friend after a confirmation.
 */
public class FriendListFragment extends Fragment implements MyFriendsActivity.OnEditModeListener {
    /**
     * The same list object is handed to the adapter; showFriends clears and refills it in place,
     * so it must never be replaced.
     */
    private final List<FriendInfo> friends = new ArrayList<>();
    private FriendListAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        emptyView = (TextView) view.findViewById(R.id.friend_list_empty_tv);
        adapter = new FriendListAdapter(getActivity(), friends);
        // Rows report the FriendInfo to delete, but nothing happens until the dialog is confirmed.
        adapter.setOnDeleteListener(this::confirmDelete);
        ((ListView) view.findViewById(R.id.friend_list_lv)).setAdapter(adapter);
        ((MyFriendsActivity) getActivity()).setOnEditModeListener(this);
        // Paired with the unregister in onDestroyView, so event handlers only run while adapter
        // and emptyView exist.
        EventBusHelper.register(this);
        // Draws what FriendManager already holds at once, before any refresh has been asked for.
        showFriends();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both arguments are null and no result is used here; the redraw comes from the event
        // handlers.
        FriendManager.getInstance().requestFriends(null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
        ((MyFriendsActivity) getActivity()).setOnEditModeListener(null);
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        adapter.setEditMode(editMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendsLoaded(FriendEvents.ListLoaded event) {
        showFriends();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendsChanged(FriendEvents.ListChanged event) {
        showFriends();
    }

    private void showFriends() {
        // Copies FriendManager's friends instead of sharing its list, so the adapter only sees
        // changes when this method runs again.
        friends.clear();
        friends.addAll(FriendManager.getInstance().getFriends());
        adapter.notifyDataSetChanged();
        // Zero friends shows the empty text; one or more hides it.
        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(FriendInfo friend) {
        new DialogBuilder(getActivity()).setType(0)
                .setTitle(getString(R.string.delete_my_friend_confirm_title))
                .setMessage(getString(R.string.delete_my_friend_confirm_desc))
                .setConfirmText(getString(R.string.confirm_base))
                .setOnConfirmListener(() -> delete(friend)).show();
    }

    private void delete(FriendInfo friend) {
        // The request carries both the relation id and the box id. The local removal and the IM
        // notice run on the main thread, and only after the server answers without error, so a
        // failed request leaves the list unchanged and only shows the toast.
        ServerApi.deleteFriend(friend.getRelationId(), friend.getBoxId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // execute() runs the removal that removeFriend builds; the box id is the key
                    // here and, turned into a string, for the IM notice too.
                    FriendManager.getInstance().removeFriend(friend.getBoxId()).execute();
                    ImShareSender.onFriendRemoved(String.valueOf(friend.getBoxId()));
                }, e -> ToastUtils.show(R.string.delete_friend_fail_tip));
    }
}
