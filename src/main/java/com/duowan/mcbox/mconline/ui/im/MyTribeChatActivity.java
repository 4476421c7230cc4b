/*
 * Shows the group chat screen for one tribe. onCreate reads the tribe id, loads the tribe from the
 * local database and then takes one of three paths. An unknown tribe is cleared from conversation
 * state and the screen closes. A banned tribe gets a dialog that closes the screen. Any other
 * tribe gets its views bound, its session entered and a conversation fragment attached. The
 * activity is also the chat library's behaviour listener, opening a profile page when a portrait
 * is tapped in a group chat, and it forwards BeOutGroup events from the event bus.
 */
package com.duowan.mcbox.mconline.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.slideMenu.tribe.TribeDetailActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.im.helper.ImConversationHelper;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;

public class MyTribeChatActivity extends BaseActivity implements RongIM.ConversationBehaviorListener {

    /**
     * Held as a decimal string and parsed with Long.parseLong wherever a numeric id is needed, so
     * a non-numeric value throws.
     */
    private String tribeId;
    private TextView titleView;
    private RelativeLayout chatLayout;
    /**
     * Null until loadTribe runs, and null again if the database no longer holds the tribe;
     * checkTribeStatus is the gate before any view reads its name.
     */
    private TribeInfo tribe;
    private View firstEmotionGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_im_tribe_conversation);

        // Registers for the BeOutGroup events handled by onEventMainThread.
        EventBusHelper.register(this);

        // The order matters: the id must be read before loadTribe parses it, and the tribe loaded
        // before checkTribeStatus inspects it.
        readArguments();
        loadTribe();
        checkTribeStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code used by openTribeDetail, so only returns from the tribe detail
        // screen are handled, whatever their result code.
        if (requestCode == 3) {
            loadTribe();
            // If the tribe was removed from the database meanwhile, tribe is null here and the
            // status check drops it from the session and closes the screen.
            if (tribe == null) {
                checkTribeStatus();
                return;
            }
            titleView.setText(tribe.getName());
        }
    }

    private void loadTribe() {
        // Long.parseLong throws NumberFormatException on a null or non-numeric id.
        this.tribe = TribeDatabase.getInstance().getTribe(Long.parseLong(this.tribeId));
    }

    private void readArguments() {
        this.tribeId = getIntent().getStringExtra("tribeId");
        // The extra takes priority; when it is null or empty, the id comes from the targetId query
        // parameter of the launching URI, the same parameter MyConversationFragment writes, so
        // getData() must then be non-null.
        if (StringUtils.isEmpty(this.tribeId)) {
            tribeId = getIntent().getData().getQueryParameter("targetId");
        }
        com.c.a.d_2.b("====> [tribe] id: %s", tribeId);
    }

    private void checkTribeStatus() {
        if (tribe == null) {
            // The unknown tribe is removed from conversation state and the tribe list reloaded
            // before the screen closes.
            ImConversationHelper.clearTribe(this.tribeId);
            TribeHelper.reload();
            finish();
        } else {
            // Views are bound for both remaining cases, so the title is set even when the ban
            // dialog follows.
            bindViews();
            // status 1 means the tribe is banned
            if (tribe.getStatus() != 1) {
                initConversation();
                addConversationFragment();
            } else {
                // A banned tribe gets no session entry and no conversation fragment; the dialog's
                // confirm button finishes the activity.
                showBanDialog();
            }
        }
    }

    private void initConversation() {
        ImConversationHelper.enterTribe(this.tribeId);
        TribeSessionHelper.enter(this.tribeId);
        // With this activity registered, its click overrides decide per event whether it handles
        // the click itself (true) or lets the default handling run (false).
        RongIM.setConversationBehaviorListener(this);
    }

    private void showBanDialog() {
        new DialogBuilder(this)
                .setStyle(1)
                .setTitle("违规处理")
                .setMessage("部落\"" + tribe.getName() + "\"因违规已被封禁。")
                .setConfirmText("我知道了")
                .setConfirmListener(this::finish)
                .show();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title_tv);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        Button msgBtn = (Button) findViewById(R.id.tribe_info_btn);
        chatLayout = (RelativeLayout) findViewById(R.id.tribe_chat_layout);
        firstEmotionGuideView = findViewById(R.id.first_emotion_guide_iv);

        // The guide stays visible only until the first touch on the transfer view, when
        // hideEmotionGuide records it as shown.
        if (McboxKeyProvider.shouldShowEmotionGuide()) {
            firstEmotionGuideView.setVisibility(View.VISIBLE);
        }

        titleView.setText(tribe.getName());
        backBtn.setOnClickListener(this::onBackClick);
        bindInfoButton(msgBtn);
        bindTouchListener();
    }

    void onBackClick(View v) {
        finish();
    }

    private void bindTouchListener() {
        findViewById(R.id.touch_event_transfer_btn).setOnTouchListener(this::onTransferTouch);
    }

    /**
     * Returning false leaves the touch unconsumed, so it still reaches normal handling; the touch
     * only dismisses the guide.
     */
    boolean onTransferTouch(View v, MotionEvent event) {
        hideEmotionGuide();
        return false;
    }

    private void bindInfoButton(Button mTitleRightBtn) {
        mTitleRightBtn.setOnClickListener(this::openTribeDetail);
    }

    void openTribeDetail(View v) {
        Intent intent = new Intent(this, TribeDetailActivity.class);
        // The detail screen receives the id as a long under groupId; CLEAR_TOP reuses an instance
        // already in the task instead of stacking another.
        intent.putExtra("groupId", Long.parseLong(tribeId));
        intent.putExtra("tribeName_1024", tribe.getName());
        intent.putExtra("category", tribe.getCategory());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 3);
    }

    private void addConversationFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MyConversationFragment fragment = new MyConversationFragment();
        transaction.replace(R.id.conversation, fragment);
        transaction.commit();

        // commit only schedules the transaction, so setUri reaches the new fragment before the
        // transaction runs; the target is a GROUP conversation for this tribe id.
        MyConversationFragment.setConversationUri(this, fragment, Conversation.ConversationType.GROUP, tribeId, "tribe_chat");
    }

    private void hideEmotionGuide() {
        McboxKeyProvider.markEmotionGuideShown();
        firstEmotionGuideView.setVisibility(View.GONE);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        boolean res = false;

        // Only group conversations are handled here; the user id is parsed as an integer, so a
        // non-numeric id throws NumberFormatException. Other types return false and keep the
        // default behaviour.
        if (conversationType == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(this, UserInfoPageActivity.class);
            intent.putExtra("user_box_id", Integer.valueOf(userInfo.getUserId()));
            startActivity(intent);
            res = true;
        }

        return res;
    }

    /**
     * These return false, so the chat library's default behaviour applies.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
        // Passes the event on with this tribe's numeric id and name.
        BoxDetailLauncher.handleTribeEvent(this, Long.parseLong(tribeId), tribe.getName(), event);
    }
}
