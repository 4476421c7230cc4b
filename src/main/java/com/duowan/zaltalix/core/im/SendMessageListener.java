package com.duowan.zaltalix.core.im;

import com.a.a.b_2;
import com.duowan.zaltalix.core.probe.BackgroundReporter;
import com.duowan.zaltalix.core.probe.StatReporter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class SendMessageListener implements RongIM.OnSendMessageListener {
    /**
     * 所有的聊天消息，在发送前都会经过此处进行处理。
     */
    @Override
    public Message onSend(Message message) {
        b_2.a("====> 消息发送前会经过此处进行处理");
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // Failed sends are logged and reported in the background; the switch cases perform no
        // actions.
        if (message.getSentStatus() == Message.SentStatus.FAILED) {
            b_2.a("====> errorCode:%s", sentMessageErrorCode.getMessage());
            BackgroundReporter.reportInBackground(sentMessageErrorCode.getMessage(), 1);
            switch (sentMessageErrorCode) {
                case NOT_IN_GROUP:
                case NOT_IN_CHATROOM:
                case NOT_IN_DISCUSSION:
                    //如果是您已经被移出该群组，或者讨论组的问题，可以在这里跳转到提示界面。
                    break;
                case REJECTED_BY_BLACKLIST:
                    //如果对方在您的黑名单中，走这个回调。
                    break;
            }
        }

        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {

        } else if (messageContent instanceof ImageMessage) {
        } else if (messageContent instanceof VoiceMessage) {
        } else if(messageContent instanceof RichContentMessage) {
        }

        // The chat statistic is only counted when no error code is given.
        if (sentMessageErrorCode == null) {
            StatReporter.onEvent("a_im_chat");
        }

        // Returning false leaves further processing to the library.
        return false;
    }
}
