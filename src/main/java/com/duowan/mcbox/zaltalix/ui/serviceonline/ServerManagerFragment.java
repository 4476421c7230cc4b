/*
 * Builds the owner's server list once, when the view is created, from the UserServerInfoRes passed
 * in the arguments. Each server gets one row with its name, address and review state; when there
 * is nothing to show, the empty notice appears instead. Tapping a row opens ServerInfoEditActivity
 * with that server.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;

import java.util.List;

/**
 * The servers of an owner (argument "serverInfo", the owner's UserServerInfoRes): each with its
 * address and the state of its last change; a server opens its edit screen.
 */
public class ServerManagerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_server_manager, container, false);
        UserServerInfoRes info = (UserServerInfoRes) getArguments().getSerializable("serverInfo");
        // A missing argument gives null servers, which the check below treats like an empty list.
        List<UserServerInfoRes.ServerEntity> servers = info == null ? null : info.getData().getServers();
        LinearLayout list = (LinearLayout) root.findViewById(R.id.server_manage_list);
        // The early return leaves the list layout without rows, and only the empty notice is made
        // visible.
        if (servers == null || servers.isEmpty()) {
            root.findViewById(R.id.server_manage_empty_tv).setVisibility(View.VISIBLE);
            return root;
        }
        for (UserServerInfoRes.ServerEntity server : servers) {
            View row = inflater.inflate(R.layout.item_server_manage, list, false);
            ((TextView) row.findViewById(R.id.server_name_tv)).setText(server.getName());
            ((TextView) row.findViewById(R.id.server_addr_textview)).setText(server.getHost() + ":" + server.getPort());
            ((TextView) row.findViewById(R.id.server_state_tv)).setText(stateText(server));
            // Each row's lambda captures its own server, so a tap opens the matching entry.
            row.setOnClickListener(v -> startActivity(new Intent(getActivity(), ServerInfoEditActivity.class).putExtra("server_info", server)));
            list.addView(row);
        }
        return root;
    }

    private String stateText(UserServerInfoRes.ServerEntity server) {
        // -1 is a refusal and puts the server's reason into the text; 0 is awaiting review; every
        // other value reads as approved.
        switch (server.getModifyStatus()) {
            case -1:
                return getString(R.string.server_state_refused, server.getReason());
            case 0:
                return getString(R.string.server_inauth_tip);
            default:
                return getString(R.string.server_state_approved);
        }
    }
}
