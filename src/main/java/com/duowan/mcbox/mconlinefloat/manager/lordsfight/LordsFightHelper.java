/*
 * Holds the lords fight settings for this device and turns an identity into the game's gear
 * message. start subscribes to LordsFightData on the room EventBus. On the host, start also loads
 * the map's "lordsfight" file and posts it. Every device stores what arrives, and getData and
 * getRoles serve it from there. stop ends the subscription but keeps the last data.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.McDataConverter;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.VocationMsg;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEquipment;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFIdentity;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFRole;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LordsFightData;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a lords fight: the map's "lordsfight" file (roles, skills, points), which the
 * host reads and shares with the room; and a role's identity (civilian or lord) as what the
 * player wears and carries.
 */
public class LordsFightHelper {

    private static final LordsFightHelper INSTANCE = new LordsFightHelper();

    private LordsFightData data;

    public static LordsFightHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Registration comes first, so the handler is already subscribed when the host posts its
        // own settings.
        EventBus.getInstance().register(this, LordsFightData.class);
        if (GameContext.isHost()) {
            try {
                LordsFightData loaded = ConfigLoader.load("lordsfight", LordsFightData.class);
                if (loaded != null) {
                    EventBus.getInstance().post(loaded);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        EventBus.getInstance().unregister(this, LordsFightData.class);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(LordsFightData event) {
        data = event;
    }

    public LordsFightData getData() {
        return data;
    }

    public List<LFRole> getRoles() {
        // Never returns null: a fresh empty list stands in until settings with roles arrive.
        return data == null || data.mRoles == null ? new ArrayList<>() : data.mRoles;
    }

    /** The identity's armor (by slot), weapons with their enchants and props, and effects. */
    public static VocationMsg toMcBean(LFIdentity identity) {
        List<ArmorMsg> armors = new ArrayList<>();
        // An identity without equipment simply gets no armor entries.
        if (identity.mEquipments != null) {
            for (McEquipment e : identity.mEquipments) {
                armors.add(new ArmorMsg(e.mSlot, e.mId, e.mSubId, e.mName, e.mColor, McDataConverter.toEnchants(e.mEnchants)));
            }
        }
        List<ItemMsg> items = new ArrayList<>();
        // Weapons come before props in the item list; both are converted with a null second
        // argument.
        items.addAll(McDataConverter.toItemMsgs(identity.mWeapons, null));
        items.addAll(McDataConverter.toItemMsgs(identity.mProps, null));
        return new VocationMsg(armors, items, McDataConverter.toBuffMsgs(identity.mBuffers));
    }
}
