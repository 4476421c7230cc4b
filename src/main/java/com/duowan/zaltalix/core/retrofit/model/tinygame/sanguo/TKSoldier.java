/*
 * Gson model of one soldier in a corps, with skin and icon strings per camp, a level, an upgrade
 * value and lists of buffers, skill names, weapons, equipment and props. getIconUrl turns a
 * numeric camp into the matching icon, and ThreeKingdom.getSoldier picks soldiers by comparing
 * mLevel.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McItem;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McWeapon;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import proguard.annotation.Keep;

@Keep
public class TKSoldier implements Serializable {
    @SerializedName("skin_wei")
    public String mSkinWei;

    @SerializedName("skin_shu")
    public String mSkinShu;

    @SerializedName("skin_wu")
    public String mSkinWu;

    @SerializedName("icon_shu")
    public String mIconShu;

    @SerializedName("icon_wei")
    public String mIconWei;

    @SerializedName("icon_wu")
    public String mIconWu;

    /**
     * ThreeKingdom.getSoldier matches this with ==, so only an exact level is found.
     */
    @SerializedName("level")
    public int mLevel;//等级

    @SerializedName("upgrade")
    public int mUpgrade;

    @SerializedName("buffers")
    public List<McBuffer> mBuffers;

    @SerializedName("skills")
    public List<String> mSkills;

    @SerializedName("weapons")
    public List<McWeapon> mWeapons;

    @SerializedName("equipments")
    public List<McEquipment> mEquipments;

    @SerializedName("props")
    public List<McItem> mProps;

    /**
     * Camp 1 maps to the wei icon, 2 to shu and 3 to wu; any other camp falls through the switch
     * and returns null, so getIconUrl(0) yields null. There is no matching getter for skins, so
     * callers read the skin fields directly.
     */
    public String getIconUrl(int camp) {
        String iconUrl = null;
        switch (camp) {
            case 1:
                iconUrl = mIconWei;
                break;
            case 2:
                iconUrl = mIconShu;
                break;
            case 3:
                iconUrl = mIconWu;
                break;
        }
        return iconUrl;
    }
}
