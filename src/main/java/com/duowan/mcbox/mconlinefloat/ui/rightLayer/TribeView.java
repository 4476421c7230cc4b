/*
 * Lists the user's tribes from the float service, each with an invite button, and shows a tip when
 * there are none. getTribeInfo refills the list the ArrayAdapter is built on and notifies it.
 * Tapping a row's invite calls the service's tribeInvite with that tribe's id and shows a success
 * toast. getTribeCount reports the size of the last load.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribesInfo;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tribes, each with an invite into the room sent to the tribe's chat.
 */
public class TribeView extends FrameLayout {

    /**
     * Backs the adapter directly, so it is changed in place and never replaced.
     */
    private final List<TribeInfo> tribes = new ArrayList<>();
    private final ArrayAdapter<TribeInfo> adapter;
    private final TextView emptyTip;

    public TribeView(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<TribeInfo>(context, R.layout.friend_item, tribes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given; otherwise it inflates friend_item,
                // the same layout the row design is built on.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.friend_item, parent, false);
                TribeInfo tribe = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(tribe.getName());
                ((TextView) row.findViewById(R.id.state_text)).setText("");
                // The listener is set again on every bind, so a recycled row invites the tribe now
                // at its position, not the one it showed before.
                row.findViewById(R.id.invite_btn).setOnClickListener(v -> invite(tribe));
                return row;
            }
        };
        listView.setAdapter(adapter);
        emptyTip = new TextView(context);
        emptyTip.setText(R.string.no_tribe_tip);
        addView(listView);
        addView(emptyTip);
    }

    /** Reloads the user's tribes from the float service. */
    public void getTribeInfo() {
        IFloatService service = FloatConfig.getIpcClient();
        // Cleared first, so a missing service or an empty answer leaves the list empty and shows
        // the tip.
        tribes.clear();
        if (service != null) {
            TribesInfo info = service.getMyTribeInfo();
            if (info != null && info.tribesInfos != null) {
                tribes.addAll(info.tribesInfos);
            }
        }
        adapter.notifyDataSetChanged();
        emptyTip.setVisibility(tribes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public int getTribeCount() {
        return tribes.size();
    }

    void invite(TribeInfo tribe) {
        IFloatService service = FloatConfig.getIpcClient();
        // Without a service the tap does nothing and shows no toast.
        if (service != null) {
            service.tribeInvite(tribe.getId());
            ToastUtils.show(R.string.invite_friend_success);
        }
    }
}
