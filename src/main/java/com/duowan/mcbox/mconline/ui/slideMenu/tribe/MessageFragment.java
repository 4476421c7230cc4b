/*
 * Hosts the IM library's ConversationListFragment as a child fragment inside the tab layout and
 * points it at a conversation-list uri built from this app's package name; this fragment keeps no
 * state of its own.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.base.TabFragment;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The hub's message tab: the IM conversation list, private chats and tribe (group) chats; a tap
 * on a tribe chat goes to the hub's conversation list listener, which opens MyTribeChatActivity.
 */
public class MessageFragment extends Fragment implements TabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hub_tab, container, false);
        ConversationListFragment list = new ConversationListFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.hub_tab_content, list).commit();
        list.setUri(Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter("private", "false")
                .appendQueryParameter("group", "false").build());
        return root;
    }
}
