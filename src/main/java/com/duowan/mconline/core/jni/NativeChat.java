/*
 * Passes a chat line and its broadcast flag to the game core in one callNative call, with no
 * answer.
 */
package com.duowan.mconline.core.jni;

import com.duowan.zaltalix.core.McGameAgent;

/**
 * The game's chat: a line in the player's own chat, or said to the whole world (broadcast).
 */
public class NativeChat {

    public static void sendMessage(String text, boolean broadcast) {
        McGameAgent.getInstance().callNative("sendChatMessage", text, broadcast);
    }
}
