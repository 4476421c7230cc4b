/*
 * Chat panel: a message list with an input field, a tip shown when the list is empty, and a danmu
 * on/off checkbox. Owners attach the focus and check listeners, then call refresh and
 * scrollToBottom when chat data changes; the adapter is created once in initViews.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.ChatAdapter;
import com.duowan.mcbox.mconlinefloat.ui.FloatUiState;

/**
 * 聊天列表控件
 *
 */

public class PlayerChatLayer extends FrameLayout {
    private Context context = null;
    private View rootView = null;

    ListView chatList;
    TextView chatInput;
    TextView noChatTip;
    CheckBox danmuSwitch;
    private ChatAdapter chatAdapter = null;

    public PlayerChatLayer(Context context) {
        super(context);
        this.context = context;
        // In the layout editor the one- and two-argument constructors skip inflation entirely,
        // while the other constructors inflate and rely on the edit-mode check inside initViews.
        if(!this.isInEditMode()) {
            initViews();
        }
    }

    public PlayerChatLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(!this.isInEditMode()) {
            initViews();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayerChatLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerChatLayer(Context context, AttributeSet attrs, int defStyle, int defStyle0) {
        super(context, attrs, defStyle, defStyle0);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.player_chat_layer, null);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(rootView, mLayoutParams);

        chatList = (ListView) findViewById(R.id.chat_msg_lv);
        chatInput = (TextView) findViewById(R.id.chat_msg_et);
        noChatTip = (TextView) findViewById(R.id.no_chat_msg_tip);
        danmuSwitch = (CheckBox) findViewById(R.id.danmu_switch_cb);
        if (!isInEditMode()) {
            // The checkbox is checked when danmu is off, so a checked box means danmu is closed.
            if (!FloatUiState.isDanmuOn()) {
                danmuSwitch.setChecked(true);
            }
            chatAdapter = new ChatAdapter(context,false);
            chatList.setAdapter(chatAdapter);

            // The tip has to be set once here, because nothing else updates it until refresh() is
            // called.
            updateEmptyTip();
        }
    }

    public void setCloseDanmuListener(CompoundButton.OnCheckedChangeListener listener) {
        danmuSwitch.setOnCheckedChangeListener(listener);
    }

    public void setChatInputListener(OnFocusChangeListener listener) {
        chatInput.setOnFocusChangeListener(listener);
    }

    /**
     * refresh, scrollToBottom and updateEmptyTip use chatAdapter, which exists only when initViews
     * ran outside edit mode.
     */
    public void refresh(){
        updateEmptyTip();
        chatAdapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        // Jumps to the last row: with 10 messages this selects position 9.
        chatList.setSelection(chatAdapter.getCount() - 1);
    }

    public void updateEmptyTip() {
        if (chatAdapter.getCount() == 0){
            noChatTip.setVisibility(VISIBLE);
        }else {
            noChatTip.setVisibility(GONE);
        }
    }

}
