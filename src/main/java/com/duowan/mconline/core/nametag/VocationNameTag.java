/*
 * Sends the vocation's title to the game through McGameAgent's native setNameTag call, or its name
 * when the title is null; reset sends empty text to the same call.
 */
package com.duowan.mconline.core.nametag;

import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.model.wov.Vocation;

/**
 * The tag over the local player's head in the game: his vocation's title, or none.
 */
public class VocationNameTag {

    public static void apply(Vocation vocation) {
        McGameAgent.getInstance().callNative("setNameTag", vocation.title == null ? vocation.name : vocation.title);
    }

    public static void reset() {
        McGameAgent.getInstance().callNative("setNameTag", "");
    }
}
