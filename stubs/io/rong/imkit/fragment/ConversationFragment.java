// Stand-in for the RongCloud IM kit conversation view (io.rong.imkit.fragment.ConversationFragment),
// which no registry serves: the messages of the conversation its URI names, oldest first, and an
// input bar that sends text, plus one button for each extension set for the conversation type
// (RongIM.resetInputExtensionProvider), which sends the picture its activity answers with. A tap
// on a message goes to RongIM's conversation behaviour listener. Opening it clears the
// conversation's unread count.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;
    private LinearLayout extensionBar;
    private final Runnable observer = this::refresh;

    /**
     * rong://{package}/conversation/{type}?targetId={id}
     */
    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        showExtensions();
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onMessageClick(view, messages.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        extensionBar = new LinearLayout(getActivity());
        bar.addView(extensionBar);
        input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        bar.addView(send);
        root.addView(bar);
        showExtensions();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.addConversationObserver(observer);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.removeConversationObserver(observer);
        }
    }

    private void showExtensions() {
        if (extensionBar == null || type == null) {
            return;
        }
        extensionBar.removeAllViews();
        final InputProvider.ExtendProvider[] providers = RongIM.getInputExtensionProviders(type);
        for (int i = 0; i < providers.length; i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(providers[i].getTitle(getActivity()));
            button.setOnClickListener(v -> startActivityForResult(providers[index].createIntent(), index));
            extensionBar.addView(button);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputProvider.ExtendProvider[] providers = RongIM.getInputExtensionProviders(type);
        if (resultCode != android.app.Activity.RESULT_OK || requestCode < 0 || requestCode >= providers.length) {
            return;
        }
        Uri picture = providers[requestCode].getResult(data);
        if (picture != null) {
            send(ImageMessage.obtain(picture, picture));
        }
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (text.length() > 0) {
            send(TextMessage.obtain(text));
            input.setText("");
        }
    }

    private void send(MessageContent content) {
        RongIM.getInstance().sendMessage(type, targetId, content, null, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                android.widget.Toast.makeText(getActivity(), errorCode.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onMessageClick(View view, Message message) {
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null) {
            // This stub ignores the listener's return value, and a tap does nothing else either
            // way; the RongCloud kit runs its own default action for the message when the listener
            // returns false.
            listener.onMessageClick(getActivity(), view, message);
        }
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        if (adapter == null || type == null || client == null) {
            return;
        }
        client.clearMessagesUnreadStatus(type, targetId);
        messages.clear();
        messages.addAll(client.getLatestMessages(type, targetId, Integer.MAX_VALUE));
        adapter.clear();
        for (Message message : messages) {
            // Each message becomes one plain text row, "sender name: content", in this stub,
            // unlike the RongCloud kit, which draws each message as a bubble with the sender's
            // portrait.
            adapter.add(RongIM.getInstance().getUserInfo(message.getSenderUserId()).getName() + ": " + describe(message.getContent()));
        }
    }

    private static String describe(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof ImageMessage) {
            return "[picture]";
        }
        return "[" + content.getClass().getSimpleName() + "]";
    }
}
