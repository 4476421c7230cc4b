/*
 * Shows pending friend game invites one at a time in a view added straight to the WindowManager
 * over the activity. Invites queue in the list taken from FriendInviteCache. showNext puts the
 * head of that list on screen only when nothing is shown and autoShow is on. Accepting joins that
 * game and empties the queue, while refusing drops only the head. Both paths end in
 * dismissCurrent, which removes the view and has the handler call showNext again half a second
 * later.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.state.FriendInviteCache;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.FriendInvitedPushInfo;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.List;

public class InvitePopup {
    private boolean shown = false;
    private View view = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private BaseActivity parentDialog = null;
    private Button refuseButton = null;
    private Button agreeButton = null;
    private TextView messageView = null;
    private List<FriendInvitedPushInfo> pendingInvites = FriendInviteCache.getInstance().getInvitedList();
    private FriendInvitedPushInfo currentInvite = null;
    /**
     * Gate for showNext. hide turns it back off, so setAutoShow(true) must be called again before
     * more invites appear.
     */
    private boolean autoShow = false;

    /**
     * Every message just retries showNext, whatever its what value; dismissCurrent is the sender
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNext();
        }
    };

    public InvitePopup(BaseActivity activity) {
        this.parentDialog = activity;
        init();
    }

    final void acceptInvite(View view) {
        StatReporter.onEvent("accept_friend_invite_join_game");
        // currentInvite is the list head that showNext put on screen, and the agree button is only
        // reachable while that view is shown.
        GameJoiner.joinGame(parentDialog, currentInvite.getGame());
        // Clearing first leaves dismissCurrent nothing to remove, and the delayed showNext then
        // finds an empty queue, so no other invite pops up after a join.
        clearInvites();
        dismissCurrent();
    }

    final void rejectInvite(View view) {
        StatReporter.onEvent("reject_friend_invite");
        dismissCurrent();
    }

    private void createView() {
        view = LayoutInflater.from(parentDialog).inflate(R.layout.invite_game_layer, null);
        view.setFocusableInTouchMode(true);

        refuseButton = (Button) view.findViewById(R.id.refuse_btn);
        agreeButton = (Button) view.findViewById(R.id.agree_btn);
        messageView = (TextView) view.findViewById(R.id.mesg_text);

        windowManager = (WindowManager) parentDialog.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams = params;

        refuseButton.setOnClickListener(RefuseClickListener.create(this));
        agreeButton.setOnClickListener(AcceptClickListener.create(this));
    }

    private void updateMessage() {
        // Fills the tip format with the inviter's name and the game id, turned into text by
        // concatenating it with empty strings.
        messageView.setText(String.format(parentDialog.getString(R.string.invite_enter_game_tip), currentInvite.getPlayerName(), ""
                + currentInvite.getGame().getId()  + ""));
    }

    public void init() {
        createView();
    }

    public void addInvite(FriendInvitedPushInfo invite) {
        for (int i = 0; i < pendingInvites.size(); ++i) {
            // Duplicates are judged by game id alone, so a second invite to a queued game is
            // dropped even when it comes from another player.
            if (invite.getGame().getId() == (pendingInvites.get(i).getGame().getId())) {
                return;
            }
        }
        pendingInvites.add(invite);
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void hide() {
        if (shown) {
            // Removal is guarded by shown because WindowManager throws when asked to remove a view
            // it does not hold. hide leaves the queue intact.
            windowManager.removeView(view);
            shown = false;
        }
        this.autoShow = false;
    }

    public void showNext() {
        // 如果当前弹窗不显示, 并且未处理邀请列表不为空, 则显示之.
        if (!shown && pendingInvites.size() != 0) {
            if (autoShow) {
                // The invite stays in the list while it is on screen; dismissCurrent removes it
                // afterwards.
                currentInvite = pendingInvites.get(0);
                windowManager.addView(view, layoutParams);
                shown = true;
                // The same view is reused for every invite, so its text is refreshed each time it
                // is added.
                updateMessage();
            }
        }
    }

    public void clearInvites() {
        pendingInvites.clear();
    }

    public void dismissCurrent() {
        if (shown) {
            // 从邀请列表中移除第一个
            if (pendingInvites.size() != 0) {
                // Index 0 is the invite showNext displayed, unless clearInvites has already
                // emptied the list.
                pendingInvites.remove(0);
            }
            windowManager.removeView(view);
            shown = false;
            // 500ms后再处理下一个
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public boolean isShowing() {
        return shown;
    }
}
