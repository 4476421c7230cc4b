/*
 * Shows a friend's detail page for a user id passed in the launching intent. It looks the friend
 * up through FriendManager and fills in the name and avatar, or shows a toast when no friend is
 * found. Two confirmation dialogs lead to the two destructive actions. One clears the IM messages
 * for that id through ImManager. The other deletes the friend through ApiClient; on success it
 * marks the friend list changed, removes the conversation and finishes with result 2. Leaving by
 * the back button or the back key finishes with result 1, so the caller can tell a deletion from a
 * plain exit.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.serverapi.NetLogicApi.SuccessCallback;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;

import io.rong.imlib.RongIMClient;

public class IMUserDetailActivity extends BaseActivity {

    private Button backBtn = null;
    /**
     * Starts empty and is replaced by the intent extra, which is null when the extra is absent.
     * Both the null and the empty case fail the isEmpty check in deleteChatHistory.
     */
    private String userId = "";
    private ImageView avatarIcon = null;
    private TextView userNameTextView = null;
    private Button deleteFriendBtn = null;
    private RelativeLayout deleteRecordView = null;

    /**
     * Null when there is no intent or no friend matches the id. showUserInfo and
     * showDeleteFriendDialog both check for this.
     */
    private FriendInfo friendInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_user_detail);
        initViews();
        // Order matters: the friend must be loaded before showUserInfo reads it.
        loadFriendInfo();
        showUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result 1, the same result as the on-screen back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews(){
        backBtn = (Button)findViewById(R.id.back_btn);
        deleteFriendBtn = (Button)findViewById(R.id.delete_friend_btn);
        avatarIcon = (ImageView)findViewById(R.id.avatar_icon);
        deleteRecordView = (RelativeLayout)findViewById(R.id.delete_record_view);
        userNameTextView = (TextView)findViewById(R.id.user_name_textview);

        backBtn.setOnClickListener(new ButtonClickListener());
        deleteFriendBtn.setOnClickListener(new ButtonClickListener());
        deleteRecordView.setOnClickListener(new ButtonClickListener());
    }

    private void showUserInfo(){
        if(friendInfo==null){
            Toast.makeText(this, R.string.get_userinfo_fail_tip, Toast.LENGTH_SHORT).show();
        }else{
            userNameTextView.setText(friendInfo.getNickName());
            // Picasso loads the avatar asynchronously and uses the default big drawable both while
            // loading and on error.
            Picasso.with(this)
                    .load(friendInfo.getAvatarUrl())
                    .transform(new CircleTransform(0f))
                    .placeholder(R.drawable.avarta_default_big)
                    .error(R.drawable.avarta_default_big)
                    .into(avatarIcon);
        }
    }

    private void loadFriendInfo(){
        Intent intent = getIntent();
        if(intent!=null){
            // getStringExtra returns null when the extra is missing.
            userId = intent.getStringExtra("userId");
            friendInfo = FriendManager.getInstance().getFriend(userId);
        }
    }

    private void showDeleteFriendDialog(){
        // Without friend info the dialog is never shown, so this path cannot reach deleteFriend
        // with a null friend.
        if(friendInfo!=null){
            new DialogBuilder(this)
                    .setStyle(0)
                    .setTitleText(getString(R.string.delete_my_friend_confirm_title))
                    .setMessageText(getString(R.string.delete_my_friend_confirm_desc))
                    .setConfirmText(getString(R.string.confirm_txt))
                    .setConfirmListener(v -> deleteFriend())
                    .show();
        }


    }

    /**
     * No friend check here; deleteChatHistory applies its own empty-id guard instead.
     */
    private void showDeleteRecordDialog(){
        new DialogBuilder(this)
            .setStyle(0)
            .setTitleText(getString(R.string.delete_record_text))
            .setMessageText(getString(R.string.delete_record_tip))
            .setConfirmText(getString(R.string.delete_text))
            .setConfirmListener(v -> confirmDeleteChatHistory())
            .show();
    }

    /**
     * Called from the record dialog's confirm lambda; it simply forwards to deleteChatHistory.
     */
    final void confirmDeleteChatHistory() {
        deleteChatHistory();
    }

    private void finishActivity(){
        // Result 1 marks a normal exit; deleteFriend uses 2.
        setResult(1);
        finish();
    }

    private void deleteChatHistory() {
        com.a.a.b_2.a("=====> delete chat history: %s", userId);
        // Rejects both null and empty ids. Either case shows the failure toast without calling the
        // IM client.
        if(!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
            // The outcome arrives through this callback, and both result toasts are shown from it.
            ImManager.clearMessages2(userId, new RongIMClient.ResultCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    com.a.a.b_2.a("====> clear state error: %s", errorCode.getMessage());
                    Toast.makeText(IMUserDetailActivity.this, getString(R.string.delete_record_failure_text), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    // boolean
                    com.a.a.b_2.a("====> clear state: %s", (boolean)o ? "true" : "false");
                    // The success toast appears whatever boolean the client returned.
                    Toast.makeText(IMUserDetailActivity.this, getString(R.string.delete_record_success_text), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.delete_record_failure_text), Toast.LENGTH_SHORT).show();
        }
    }

    final void deleteFriend(){
        // The stat event is sent before the request, so failed deletions are counted too.
        reportDeleteFriend();
        // Sends both the relation id and the box id of the friend; the subscription is tracked
        // through BaseActivity.
        addSubscription(ApiClient.deleteFriend(friendInfo.getRelationId(), friendInfo.getBoxId(), new SuccessCallback() {
            @Override
            public void onSuccess() {
                // Marks the list as changed in FriendManager, then removes the conversation keyed
                // by the box id converted to a string.
                FriendManager.getInstance().setFriendListChanged(true);
                ImManager.removeConversation2(String.valueOf(friendInfo.getBoxId()));
                // Result 2 tells the caller that a friend was deleted.
                setResult(2);
                finish();
            }

            @Override
            public void onError(String msg) {
                // On failure the screen stays open and friendInfo is kept, so the delete can be
                // tried again.
                Toast.makeText(IMUserDetailActivity.this, R.string.delete_friend_fail_tip, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back_btn:
                    finishActivity();
                    break;
                case R.id.delete_friend_btn:
                    showDeleteFriendDialog();
                    break;
                case R.id.delete_record_view:
                    showDeleteRecordDialog();
                    break;
            }
        }
    }

    /**
     * Called once per delete attempt, from deleteFriend.
     */
    private void reportDeleteFriend(){
        StatReporter.onEvent("delete_friend");
    }
}
