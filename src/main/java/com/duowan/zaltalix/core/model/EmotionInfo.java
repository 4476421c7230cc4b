/*
 * Describes one emotion by index and description, with a flag for VIP-only use. It is Serializable
 * so it can be passed where Java serialization is required.
 */
package com.duowan.zaltalix.core.model;

import java.io.Serializable;

public class EmotionInfo implements Serializable {
    public int index;
    public String desc;
    public boolean isVipEmotion = false;

    /**
     * The no-arg constructor leaves index at 0, desc null and isVipEmotion false.
     */
    public EmotionInfo() {
    }

    public EmotionInfo(int index, String desc) {
        this.index = index;
        this.desc = desc;
    }

    public EmotionInfo(int index, String desc, boolean isVipEmotion) {
        this.index = index;
        this.desc = desc;
        this.isVipEmotion = isVipEmotion;
    }

}
