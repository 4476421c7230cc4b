/*
 * Posts toasts through a main-thread Handler so they can be shown from any thread, and runs the
 * friend-request flow over the float service. addFriend checks the local user first and then the
 * target before it asks the service. It maps the service's answer or error code to a toast, and a
 * new friendship is also posted as a FriendChangedEvent.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.event.FriendChangedEvent;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.EventBusHelper;

/**
 * The overlay's toasts, and asking a player of the room to be friends (the answer as a toast).
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so every toast runs on the UI thread whichever thread calls show.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        MAIN.post(() -> ToastUtils.show(text));
    }

    /**
     * Private overload for string resources; it is also posted to the main thread.
     */
    private static void show(int resId) {
        MAIN.post(() -> ToastUtils.show(resId));
    }

    /** A VIP player came into the room. */
    public static void showVipJoined(String nickName) {
        show(AppContext.getString2(R.string.vip_joined_tip, nickName));
    }

    /** The local VIP player comes into a game. */
    public static void showVipEnter(String nickName) {
        show(AppContext.getString2(R.string.vip_enter_tip, nickName));
    }

    /** Where in-game friend requests come from, as the server records them. */
    public static String getAddSource() {
        return "float_theme";
    }

    public static void addFriend(PlayerItem player, String source) {
        IFloatService service = FloatConfig.getIpcClient();
        // Without the service nothing happens, not even a toast.
        if (service == null) {
            return;
        }
        // A visitor may not send requests, and nobody may add a visitor; each of these cases ends
        // in its own toast without calling the service.
        if (service.isVisitor()) {
            show(R.string.visitor_req_friend_tip);
        } else if (FriendUtil.isVisitor(player.getId())) {
            show(R.string.add_visitor_to_friend_tip);
        } else {
            // The sender's avatar URL, or "" when no user is loaded.
            String avatar = GameContext.userInfo == null ? "" : GameContext.userInfo.getAvatarUrl();
            service.applyFriend(avatar, player.getId(), source, rsp -> {
                show(rsp.isFriend ? R.string.is_friend_tip : R.string.friend_req_success_tip);
                if (rsp.isFriend) {
                    EventBusHelper.post(new FriendChangedEvent());
                }
            }, (code, msg) -> show(code == 1102 ? R.string.friend_applied_ceiling_other_tip
                    : code == 1103 ? R.string.friend_applied_ceiling_self_tip : R.string.friend_req_fail_tip));
        }
    }

    /** Shows an icon in its colours, or greyed out when it is not to be used. */
    public static void setImageEnabled(android.widget.ImageView icon, boolean enabled) {
        // Passes the flag to DisplayUtils.setColorful unchanged.
        com.duowan.zaltalix.core.probe.DisplayUtils.setColorful(icon, enabled);
    }
}
