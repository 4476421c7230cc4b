/*
 * Holds the list returned by ChatMsgManager.getMessages, so counts and rows follow whatever that
 * list contains when the view is drawn. Each row bound looks up names again through PlayerManager,
 * and the local player is shown with a fixed string instead of a nickname. Rows are reused, and
 * every text is set on each bind, so no stale text remains.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ChatMsgManager;

import java.util.List;

/**
 * The room's chat lines (ChatMsgManager): who said it, to whom when private, and the text; with
 * the time when asked.
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    private final boolean showTime;
    private final List<ChatMsgManager.ChatMsg> messages;

    public ChatAdapter(Context context) {
        // The one-argument form always shows times.
        this(context, true);
    }

    public ChatAdapter(Context context, boolean showTime) {
        this.context = context;
        this.showTime = showTime;
        messages = ChatMsgManager.getInstance().getMessages();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_msg, parent, false);
        }
        ChatMsgManager.ChatMsg m = messages.get(position);
        PlayerManager players = PlayerManager.getInstance();
        // Ids are compared with ==, so the local player gets the chat_self_name string rather than
        // a nickname lookup.
        String sender = m.senderId == players.getSelfId() ? context.getString(R.string.chat_self_name)
                : players.getNickName(m.senderId);
        // A receiver id of 0 marks a public message. Any other id puts the sender's and receiver's
        // names into the private-message string.
        String name = m.receiverId == 0 ? sender
                : context.getString(R.string.chat_private_name, sender, players.getNickName(m.receiverId));
        if (showTime) {
            // 24-hour time goes first; e.g. a message at 14:05 from sender X reads "14:05 X".
            name = DateFormat.format("HH:mm", m.time) + " " + name;
        }
        ((TextView) convertView.findViewById(R.id.chat_name_tv)).setText(name);
        ((TextView) convertView.findViewById(R.id.chat_msg_tv)).setText(m.msg);
        return convertView;
    }
}
