/*
 * Relays gift notices between players. postSendGift sends a one-gift SendGiftMsg through
 * MessageBus. When connected, register subscribes to that message type and re-posts each incoming
 * message on EventBus, and it also registers this object with EventBus and EventBusHelper. The
 * handlers turn each SendGiftMsg, or the JSON inside a SuperGiftEvent, into a SendGiftNoticeMsg
 * posted through EventBusHelper. isSuperGift is false for the first kind and true for the second.
 * unregister undoes each registration step.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.model.SendGiftNoticeMsg;
import com.duowan.mconline.core.event.common.SuperGiftEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class ThemeGiftMsgMgr {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ThemeGiftMsgMgr instance = new ThemeGiftMsgMgr();

    public static ThemeGiftMsgMgr getInstance() {
        return instance;
    }

    public void postSendGift(String senderName, String receiverName, String giftName, int receiverUid, boolean isVip) {
        SendGiftMsg msg = new SendGiftMsg();
        msg.senderClientId = GameContext.clientId;
        msg.senderName = senderName;
        msg.receiverName = receiverName;
        msg.giftName = giftName;
        // Each send carries exactly one gift, and the sender is identified by this client's id.
        msg.giftCount = 1;
        msg.receiverUid = receiverUid;
        msg.senderIsVip = isVip;
        MessageBus.getInstance().send(msg);
    }

    public void register() {
        // The MessageBus subscription is made only when GameContext reports a connection; the two
        // bus registrations below are made either way.
        if (GameContext.isConnected()) {
            MessageBus.getInstance().subscribe(SendGiftMsg.class, msg -> dispatchGiftMsg((SendGiftMsg) msg));
        }
        EventBus.getInstance().register(this, SendGiftMsg.class);
        EventBusHelper.register(this);
    }

    private static void dispatchGiftMsg(SendGiftMsg msg) {
        EventBus.getInstance().post(msg);
    }

    public void unregister() {
        if (GameContext.isConnected()) {
            MessageBus.getInstance().unsubscribe(SendGiftMsg.class);
        }
        EventBus.getInstance().unregister(this, SendGiftMsg.class);
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendGiftMsg msg) {
        // Copies the relayed message field by field into a notice with isSuperGift false;
        // senderClientId is not carried over.
        SendGiftNoticeMsg msg1 = new SendGiftNoticeMsg();
        msg1.senderName = msg.senderName;
        msg1.receiverName = msg.receiverName;
        msg1.giftName = msg.giftName;
        msg1.giftCount = msg.giftCount;
        msg1.senderIsVip = msg.senderIsVip;
        msg1.receiverUid = msg.receiverUid;
        msg1.isSuperGift = false;
        EventBusHelper.post(msg1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SuperGiftEvent event) {
        // Parses the notice JSON and sets the flag on a computation thread, then posts the notice
        // on the main thread. The subscribe has no error handler.
        rx.Observable.just(event.noticeJson)
                .map(json -> parseNoticeMsg((String) json))
                .doOnNext(msg -> markSuperGift((SendGiftNoticeMsg) msg))
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(EventBusHelper::post);
    }

    private static SendGiftNoticeMsg parseNoticeMsg(String json) {
        return new Gson().fromJson(json, SendGiftNoticeMsg.class);
    }

    private static void markSuperGift(SendGiftNoticeMsg msg) {
        msg.isSuperGift = true;
    }

    /**
     * These annotations keep the class and its fields from ProGuard renaming or removal, so the
     * field names stay as written.
     */
    @Keep
    @KeepClassMembers
    static class SendGiftMsg {
        String senderClientId;
        String senderName;
        String receiverName;
        String giftName;
        int giftCount;
        long receiverUid;
        boolean senderIsVip;
    }
}
