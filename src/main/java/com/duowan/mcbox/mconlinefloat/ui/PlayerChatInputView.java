/*
 * Chat panel built as a LinearLayout around an inflated layout holding a message box, a send
 * button, a chat history list and a drop-down list of recipients. The recipient list is rebuilt
 * from PlayerManager each time it opens, skipping the local user and negative ids, and always ends
 * with an "everyone" entry whose id is 0. Sending, by button or by editor action, stores the
 * message in ChatMsgManager, logs analytics events when a room id is set, and passes the target id
 * and text to the registered SendListener. Picking a recipient whose appVer is below 433 disables
 * the send button and shows a warning hint.
 */
package com.duowan.mcbox.mconlinefloat.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.ChatAdapter;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ChatMsgManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家聊天输入视图
 */
public class PlayerChatInputView extends LinearLayout {
    private Context context = null;
    private View inputView = null;
    private Button backBtn = null;
    private TextView targetChangeTv = null;
    private View chooseTargetRect = null;
    private ImageView targetChangeIv = null;
    private EditText msgEdit = null;
    private Button sendBtn = null;
    private ListView playerListView = null;
    private ListView chatMsgListView = null;
    private TargetAdapter targetAdapter = null;
    private ChatAdapter chatAdapter = null;
    /**
     * Starts as allTarget; an id of 0 is what later steps read as "send to everyone".
     */
    private GamePlayerInfo selectedTarget = null;
    /**
     * Read directly by TargetAdapter; loadPlayerList swaps in a new list rather than editing this
     * one.
     */
    List<GamePlayerInfo> playerList = null;
    private GamePlayerInfo allTarget = null;
    private SendListener sendListener = null;

    /**
     * If PlayerManager returns null, the previous list is kept unchanged, so the adapter is still
     * refreshed with the old entries.
     */
    private void loadPlayerList() {
        List<GamePlayerInfo> serverList = PlayerManager.getInstance().getPlayerList();
        if (serverList != null) {
            List<GamePlayerInfo> newList = new ArrayList<GamePlayerInfo>();
            for (GamePlayerInfo tmpPlayer : serverList) {
                // 剔除自己及id为负的玩家
                if (tmpPlayer.id == GameContext.user.getUserId() || tmpPlayer.id < 0) {
                    continue;
                }
                newList.add(tmpPlayer);
            }
            playerList = newList;
        }
        // Safe to call size here because init sets playerList to an empty list before any reload.
        com.c.a.d_2.b("====> player list size: %d", playerList.size());
        targetAdapter.notifyDataSetChanged();
    }

    public PlayerChatInputView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlayerChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayerChatInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerChatInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Order matters: playerList and allTarget must exist before initViews creates the adapter,
     * which reads both, and selectedTarget must point at allTarget before any send.
     */
    private void init() {
        playerList = new ArrayList<>();
        initAllTarget();
        selectedTarget = allTarget;
        initViews();
    }

    /**
     * A synthetic player with id 0, shown last in the target list and used as the default
     * recipient.
     */
    private void initAllTarget() {
        allTarget = new GamePlayerInfo();
        allTarget.id = 0;
        allTarget.nickName = context.getString(R.string.chat_target_all_name);
        allTarget.name = context.getString(R.string.chat_target_all_name);
        allTarget.gameName = context.getString(R.string.chat_target_all_name);
    }

    private void initViews() {
        // Inflated without a parent and then added with MATCH_PARENT, so the layout's own root
        // parameters are replaced by these.
        inputView = LayoutInflater.from(context).inflate(R.layout.view_player_chat_input, null);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // init views
        backBtn = (Button) findViewById(R.id.back_btn);
        targetChangeTv = (TextView) findViewById(R.id.chat_target_change_tv);
        chooseTargetRect = findViewById(R.id.choose_target_rect);
        targetChangeIv = (ImageView) findViewById(R.id.chat_target_change_iv);
        msgEdit = (EditText) findViewById(R.id.chat_msg_et);
        sendBtn = (Button) findViewById(R.id.chat_send_btn);
        playerListView = (ListView) findViewById(R.id.player_list_lv);
        chatMsgListView = (ListView) findViewById(R.id.chat_msg_lv);

        // init lists
        targetAdapter = new TargetAdapter();
        playerListView.setAdapter(targetAdapter);
        chatAdapter = new ChatAdapter(context);
        chatMsgListView.setAdapter(chatAdapter);

        initListeners();
    }

    private void initListeners() {
        setupSendButton();
        setupInputListeners();
        setupChooseTargetListener();
        setupPlayerListListener();
    }

    /**
     * Call after new messages arrive so the history list redraws and jumps to the newest entry.
     */
    public void refreshChatList() {
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Besides wiring the back button, this hides the whole panel and drops input focus, so calling
     * it also closes the view.
     */
    public void setBackBtnListener(OnClickListener listener) {
        msgEdit.clearFocus();
        setVisibility(GONE);
        backBtn.setOnClickListener(listener);
    }

    public void setMySendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void getFocusForInput() {
        msgEdit.requestFocus();
    }

    private void scrollToBottom() {
        // Selects index count minus one; with 3 messages that is position 2, the last row.
        chatMsgListView.setSelection(chatAdapter.getCount() - 1);
    }

    static class ViewHolder {
        TextView nameView;
    }

    public interface SendListener {
        public void onSend(int targetId, String msg);
    }

    /**
     * Lists every entry in playerList followed by allTarget, so with 3 players positions 0 to 2
     * are players and position 3 is "everyone".
     */
    private class TargetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return playerList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getTargetAt(position);
        }

        public GamePlayerInfo getTargetAt(int position) {
            // Only the position equal to the list size maps to allTarget; any larger position
            // would go to playerList.get and fail.
            if (position == playerList.size()) {
                // 最后一个“所有人”
                return allTarget;
            } else {
                return playerList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated once and reused through the ViewHolder tag, so only the name
                // text is reset for each position.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_im_chat_target, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.target_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GamePlayerInfo target = getTargetAt(position);
            holder.nameView.setText(target.gameName);
            return convertView;
        }
    }

    private void setupSendButton() {
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Empty text is ignored. A low-version target only triggers a toast here; the message is still
     * sent. The history refresh runs after sending so the new message shows, and the box is
     * cleared last.
     */
    private void sendMessage() {
        String msg = msgEdit.getText().toString();
        if (org.apache.commons.lang3.StringUtils.isEmpty(msg)) {
            return;
        }

        // 目标玩家版本过低时给出提示
        if (selectedTarget.id != 0 && selectedTarget.appVer < 433) {
            ToastUtils.showToast(R.string.app_low_version_warning, 1500);
        }

        sendChatMessage(msg);

        refreshChatList();
        msgEdit.setText("");
    }


    private void reportChatType(boolean isPrivate) {
        FloatConfig.onEvent(new Object[]{"a_im_room", "label",
                isPrivate ? "chat_private" : "chat_room"});
    }

    /**
     * The user id is narrowed to int for the sender. The message is stored locally before any
     * analytics or listener call, so it appears in the history even with no listener set.
     */
    private void sendChatMessage(String msg) {
        int senderId = (int) GameContext.user.getUserId();
        int receiverId = selectedTarget.id;
        long time = System.currentTimeMillis();
        ChatMsgManager.getInstance().addChatMsg(senderId, receiverId, msg, time);
        // Analytics are logged only inside a room; receiver 0 is logged as a room chat, any other
        // id as a private chat with that id.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(PlayerManager.getInstance().getRoomId())) {
            if (receiverId == 0) {
                reportChatType(false);
                FloatConfig.onEvent(new Object[]{"a_im_room", "inner_chat", "true"});
                FloatConfig.onEventWithValues("inner_im_chat_room",
                        new String[]{PlayerManager.getInstance().getRoomId(), msg});
            } else {
                reportChatType(true);
                FloatConfig.onEventWithValues("im_chat_private",
                        new String[]{String.valueOf(selectedTarget.id), msg});
            }

        }

        if (sendListener != null) {
            sendListener.onSend(receiverId, msg);
        }
    }

    private void setupInputListeners() {
        // The keyboard shows a "next" action rather than a newline, and the no-extract flag stops
        // the full-screen editor from appearing.
        msgEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        msgEdit.setOnEditorActionListener(this::onEditorAction);
        msgEdit.setOnFocusChangeListener(this::onInputFocusChanged);
        msgEdit.setOnKeyListener(this::onInputKey);
    }

    /**
     * Next, done and none actions all send; returning true consumes the action so the keyboard
     * does not move focus elsewhere.
     */
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NONE) {
            sendMessage();
            return true;
        }
        return false;
    }

    /**
     * Keyboard visibility follows focus, so clearing focus elsewhere (back key,
     * setBackBtnListener) also hides the keyboard.
     */
    void onInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            DisplayUtils.setKeyboardVisible(context, v, true);
        } else {
            DisplayUtils.setKeyboardVisible(context, v, false);
        }
    }

    /**
     * Returns false so the back key still reaches other handlers after focus is cleared.
     */
    boolean onInputKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            msgEdit.clearFocus();
        }
        return false;
    }

    private void setupChooseTargetListener() {
        chooseTargetRect.setOnClickListener(this::onChooseTargetClick);
    }

    /**
     * Toggles the drop-down and its arrow icon; opening reloads the players so the list reflects
     * the current room.
     */
    void onChooseTargetClick(View view) {
        if (playerListView.getVisibility() == View.GONE) {
            playerListView.setVisibility(View.VISIBLE);
            targetChangeIv.setImageResource(R.drawable.choose_chat_target_up);
            loadPlayerList();
        } else {
            playerListView.setVisibility(View.GONE);
            targetChangeIv.setImageResource(R.drawable.choose_chat_target_down);
        }
    }

    private void setupPlayerListListener() {
        playerListView.setOnItemClickListener(this::onPlayerItemClick);
    }

    /**
     * The drop-down is closed before the choice is applied, and the label shows the chosen
     * target's gameName.
     */
    void onPlayerItemClick(AdapterView<?> parent, View view, int position, long id) {
        playerListView.setVisibility(View.GONE);
        // for choose target
        selectedTarget = targetAdapter.getTargetAt(position);
        targetChangeTv.setText(selectedTarget.gameName);

        updateSendState();
    }

    /**
     * For "everyone" or a target at appVer 433 or above, sending is enabled and both the hint and
     * any typed text are cleared.
     */
    private void updateSendState() {
        com.c.a.d_2.b("======> player app version: %d", selectedTarget.appVer);
        if (selectedTarget.id != 0 && selectedTarget.appVer < 433) {
            sendBtn.setEnabled(false);
            msgEdit.setHint(R.string.app_low_version_warning);
        } else {
            sendBtn.setEnabled(true);
            msgEdit.setHint("");
            msgEdit.setText("");
        }
    }
}
