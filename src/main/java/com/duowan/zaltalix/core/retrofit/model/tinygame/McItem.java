/*
 * Base item record shared by McEquipment and McWeapon, with an id, sub-id, count, display name and
 * font colour.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;

@Keep
public class McItem {
        @SerializedName("id")
        public int mId;

        /**
         * The JSON key "damage" lands in mSubId and "customName" lands in mName, so trace server
         * data by the keys, not by the field names.
         */
        @SerializedName("damage")
        public int mSubId;

        @SerializedName("count")
        public int mCount;

        @SerializedName("customName")
        public String mName;

        @SerializedName("fontColor")
        public String mFontColor;
}
