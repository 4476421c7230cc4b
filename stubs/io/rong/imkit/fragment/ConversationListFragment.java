// Stand-in for the RongCloud IM kit conversation list (io.rong.imkit.fragment
// .ConversationListFragment), which no registry serves: the conversations of the types its URI
// names (rong://{package}/conversationlist?private=false&group=true...), latest first, each with
// the other side's name and its unread count; a tap goes to RongIM's conversation list behaviour
// listener, and opens the conversation unless the listener handles it.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private final List<Conversation> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final Runnable observer = this::refresh;

    public void setUri(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            // Any value, false included, adds the type, and every conversation gets its own row;
            // RongCloud's kit reads true as folding that type's conversations into one aggregated
            // row, which this stub never does.
            if (uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick(view, shown.get(position)));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().addConversationObserver(observer);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().removeConversationObserver(observer);
        }
    }

    private String nameOf(Conversation conversation) {
        return RongIM.getInstance().getUserInfo(conversation.getTargetId()).getName();
    }

    /** The list's behaviour listener sees the click first; unless it handles it, the row opens. */
    private void onRowClick(View view, Conversation conversation) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener == null || !listener.onConversationClick(getActivity(), view, new io.rong.imkit.model.UIConversation(conversation))) {
            open(conversation);
        }
    }

    private void open(Conversation conversation) {
        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                conversation.getTargetId(), nameOf(conversation));
    }

    private void refresh() {
        if (adapter == null || RongIMClient.getInstance() == null) {
            return;
        }
        shown.clear();
        for (Conversation.ConversationType type : types) {
            shown.addAll(RongIMClient.getInstance().getConversationList(type));
        }
        Collections.reverse(shown);
        adapter.clear();
        for (Conversation conversation : shown) {
            int unread = conversation.getUnreadMessageCount();
            adapter.add(nameOf(conversation) + (unread > 0 ? " (" + unread + ")" : ""));
        }
    }
}
