/*
 * Lists the online friends from the float service, reached over IPC, with an invite on each row
 * through FriendListAdapter; a tip shows when there are none. getFriend refills the one list the
 * adapter reads. The first call creates the adapter, and later calls only notify it.
 * getFriendCount reports the size of the last load.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.FriendListAdapter;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.McboxServiceConnector;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.ipc.IFloatService;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends who are online, each with an invite into the room (FriendListAdapter).
 */
public class FriendListView extends FrameLayout {

    /**
     * Shared with the adapter, so it is cleared and refilled in place, never replaced.
     */
    private final List<FriendListInfo.FriendInfoEntity> friends = new ArrayList<>();
    private final ListView listView;
    private final TextView emptyTip;
    private FriendListAdapter adapter;

    public FriendListView(Context context) {
        super(context);
        listView = new ListView(context);
        emptyTip = new TextView(context);
        emptyTip.setText(R.string.no_online_friend_tip);
        addView(listView);
        addView(emptyTip);
    }

    /** Reloads the online friends from the float service. */
    public void getFriend() {
        IFloatService service = FloatConfig.getIpcClient();
        // Cleared before the service check, so with no service the list shows as empty.
        friends.clear();
        if (service != null) {
            List<FriendListInfo.FriendInfoEntity> online = service.getFriendList().getData();
            if (online != null) {
                friends.addAll(online);
            }
        }
        if (adapter == null) {
            // The adapter keeps the binder that was current at the first load.
            adapter = new FriendListAdapter(getContext(), friends, McboxServiceConnector.getBinder());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Both views sit in the FrameLayout, and the tip shows only over an empty list.
        emptyTip.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public int getFriendCount() {
        return friends.size();
    }
}
