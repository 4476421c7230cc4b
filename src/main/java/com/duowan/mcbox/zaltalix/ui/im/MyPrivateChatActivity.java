/*
 * Hosts one chat conversation in a conversation fragment, with a title bar whose back button
 * closes the screen and whose detail button opens the partner's detail screen. onCreate wires the
 * views first, then reads the target and type from the launch URI, points the fragment at that
 * conversation and shows the title, which a cache or server lookup may replace with the nickname.
 * The activity registers itself as the chat behaviour listener so image taps open a full-screen
 * viewer, and pausing clears the target's unread record.
 */
package com.duowan.mcbox.zaltalix.ui.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.IMUserDetailActivity;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.mconline.core.cache.FriendCache;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.im.UnreadMessageManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 私聊界面，自定义的页面，用来监听聊天对象信息
 */
public class MyPrivateChatActivity extends BaseActivity implements RongIM.ConversationBehaviorListener {
    /**
     * Partner id from the launch URI's targetId parameter, used for the fragment URI, the friend
     * lookup, the detail screen and unread clearing.
     */
    private String targetId;
    private ConversationType conversationType;
    private String title = "";
    private TextView titleTextView = null;
    private Button backButton = null;
    private Button userDetailButton = null;

    private void openConversation(ConversationType type, String targetId) {
        ConversationFragment conversaionFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        conversaionFragment.setUri(uri);
    }

    private void parseIntent(Intent intent) {
        // The launch data must be a URI: a last segment of private resolves to PRIVATE, a segment
        // naming no ConversationType makes valueOf throw IllegalArgumentException, and missing
        // data throws NullPointerException.
        this.targetId = intent.getData().getQueryParameter("targetId");
        this.title = intent.getData().getQueryParameter("title");
        this.conversationType = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        openConversation(conversationType, targetId);
        titleTextView.setText(title);
        loadUserInfo();
    }

    /**
     * Finds the title bar views and sets their click handlers; it must run before parseIntent,
     * which writes to titleTextView.
     */
    private void registerPush() {
        titleTextView = (TextView) findViewById(R.id.title_textview);
        backButton = (Button) findViewById(R.id.back_btn);
        userDetailButton = (Button) findViewById(R.id.user_detail_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyPrivateChatActivity.this, IMUserDetailActivity.class);
                i.putExtra("userId", targetId);
                // Request code 1000 is the one onActivityResult checks to close this chat as well.
                startActivityForResult(i, 1000);
            }
        });
    }

    /**
     * Replaces the input extensions for every private conversation, not only this one, with an
     * image picker and a camera entry.
     */
    private void refreshInviteDialog() {
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance())//相机
        };

        RongIM.resetInputExtensionProvider(ConversationType.PRIVATE, provider);
    }

    /**
     * Skips the lookup for a null or empty target; otherwise it asks the server only when the
     * cache flags the target for refresh or holds no entry, so a fresh cached friend keeps the
     * intent title.
     */
    private void loadUserInfo() {
        if (!StringUtils.isEmpty(targetId)) {
            if (FriendCache.getInstance().needsRefresh(targetId) || FriendCache.getInstance().getFriendInfo(targetId) == null) {
                ConnectManager.queryFriendsInfo(targetId, new NetLogicApi.FriendListCallback() {
                    @Override
                    public void onFriendList(FriendListInfo fiendList) {
                        // Only the first entry is used; a null or empty data list leaves the cache
                        // and the title unchanged.
                        if (fiendList.getData() != null && !fiendList.getData().isEmpty()) {
                            FriendListInfo.FriendInfoEntity info = fiendList.getData().get(0);
                            FriendCache.getInstance().addFriend(info);
                            titleTextView.setText(info.getNickName());
                            ImManager.refreshUserInfo(targetId);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        com.a.a.b_2.b("====> update chat user info error: %s", errorMsg);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("code ==" + resultCode);
        // Only result code 2 from the detail screen launched with request 1000 closes the chat;
        // any other result leaves it open.
        if (requestCode == 1000 && resultCode == 2) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_im_conversation);
        registerPush();
        parseIntent(this.getIntent());
        RongIM.setConversationBehaviorListener(this);
        refreshInviteDialog();
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Opens the photo viewer only for image messages, passing the local URI when there is one
        // and the remote URI otherwise; the thumbnail extra is added only when present. Returns
        // false in every case.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, PhotoActivity.class);
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());

            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());

            context.startActivity(intent);
        }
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

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on each pause, including when the detail or photo screen opens on top.
        UnreadMessageManager.getInstance().clearUnread(targetId);
    }

    @Override
    public boolean onUserPortraitClick(Context context, ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, ConversationType conversationType, UserInfo userInfo) {
        return false;
    }
}
