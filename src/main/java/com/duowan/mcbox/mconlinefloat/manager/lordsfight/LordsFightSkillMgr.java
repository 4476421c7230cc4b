/*
 * Tracks the local player's lords-fight skills and weapon, and wires skill events between the
 * greenrobot EventBus, MessageBus and SkillGameManager. register and unregister mirror each other.
 * On the host, they also add or remove a relay that rebroadcasts each SkillMsg as a
 * SkillBroadcastMsg. A sticky LFIdentity event refills the skill list and stores the identity that
 * the weapon methods need. The buff methods convert McBuffer lists and pass them to BuffManager.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.InventoryHelper;
import com.duowan.mcbox.mconlinefloat.manager.McDataConverter;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.BuffMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.EnchantMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SkillGameManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;
import com.duowan.zaltalix.core.retrofit.model.tinygame.McEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFIdentity;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFSkill;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class LordsFightSkillMgr {
    private static LordsFightSkillMgr instance = new LordsFightSkillMgr();

    private LordsFightSkillMgr() {
    }

    /**
     * getSkills hands out this same list, which is cleared and refilled rather than replaced, so
     * callers see later updates.
     */
    private List<LFSkill> skills = new ArrayList<>();
    /**
     * Stays null until the first identity arrives; applyEnchants and refreshWeapon return early
     * while it is null.
     */
    private LFIdentity identity = null;

    public void register() {
        SkillGameManager.getInstance().register();
        EventBusHelper.register(this);
        if (GameContext.isHost()) {
            // On the host, each incoming SkillMsg is wrapped and sent back out as a
            // SkillBroadcastMsg.
            MessageBus.getInstance().subscribe(SkillMsg.class,
                    msg -> MessageBus.getInstance().send(new SkillBroadcastMsg(msg)));
        }
    }

    public void unregister() {
        SkillGameManager.getInstance().unregister();
        EventBusHelper.unregister(this);
        if (GameContext.isHost()) {
            MessageBus.getInstance().unsubscribe(SkillMsg.class);
        }
    }

    public void stop() {
        SkillGameManager.getInstance().stop();
    }

    /**
     * Sticky with priority 1000: on registering, this receives the last sticky-posted LFIdentity,
     * ahead of lower-priority subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1000)
    public void onEventMainThread(LFIdentity identity) {
        updateSkills(identity);
    }

    /**
     * Only the host triggers the skill; other devices ignore the event here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.SkillTriggerEvent event) {
        if (GameContext.isHost())
            SkillGameManager.getInstance().triggerSkill(event.skill);
    }

    public static LordsFightSkillMgr getInstance() {
        return instance;
    }

    public int getSkillCount() {
        return skills != null ? skills.size() : 0;
    }

    public List<LFSkill> getSkills() {
        return skills;
    }

    /**
     * A null identity changes nothing. Otherwise the list is cleared and refilled from the
     * repository: one or two mSkills entries give one or two skills, while a null, empty or longer
     * mSkills leaves the list empty.
     */
    public void updateSkills(LFIdentity identity) {
        if (identity == null)
            return;
        this.identity = identity;
        LFSkill skill = null;
        skills.clear();
        if (identity.mSkills != null) {
            if (identity.mSkills.size() == 1) {
                skill = LFSkillRepository.getInstance().getSkill(identity.mSkills.get(0));
                skills.add(skill);
            } else if (identity.mSkills.size() == 2) {
                skill = LFSkillRepository.getInstance().getSkill(identity.mSkills.get(0));
                skills.add(skill);

                skill = LFSkillRepository.getInstance().getSkill(identity.mSkills.get(1));
                skills.add(skill);
            }
        }
    }

    /**
     * A null list is ignored; an empty one is converted, but nothing is added to BuffManager.
     */
    public void applyBuffs(List<McBuffer> buffs) {
        if (buffs == null)
            return;
        List<BuffMsg> buffMsgs = McDataConverter.toBuffMsgs(buffs);
        if (buffs != null && buffs.size() != 0) {
            BuffManager.getInstance().addBuffs(buffMsgs);
        }
    }

    /**
     * Takes the first message converted from the identity's weapons and clones it. It then ensures
     * the clone has an enchant list, appends the converted enchants and passes the item to
     * InventoryHelper.replaceItem. A clone failure is only printed.
     */
    public void applyEnchants(List<McEnchant> enchants) {
        if (identity == null)
            return;
        List<ItemMsg> itemMsgs = McDataConverter.toItemMsgs(identity.mWeapons, null);
        try {
            ItemMsg msg = (ItemMsg) itemMsgs.get(0).clone();
            if (msg.enchants == null)
                msg.enchants = new ArrayList<>();
            List<Enchant> eh = McDataConverter.toEnchants(enchants);
            msg.enchants.addAll(EnchantMsg.fromEnchants(eh));
            InventoryHelper.replaceItem(msg.toItem(), msg.toItem());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path as applyEnchants without cloning or adding enchants: the first converted weapon
     * goes on with its own enchants, or with an empty list.
     */
    public void refreshWeapon() {
        if (identity == null)
            return;
        List<ItemMsg> itemMsgs = McDataConverter.toItemMsgs(identity.mWeapons, null);
        ItemMsg msg = itemMsgs.get(0);
        if (msg.enchants == null)
            msg.enchants = new ArrayList<>();
        InventoryHelper.replaceItem(msg.toItem(), msg.toItem());
    }

    /**
     * Same as applyBuffs, but the buffs go to the given clientId through addBuffsTo.
     */
    public void applyBuffsTo(List<McBuffer> buffs, String clientId) {
        if (buffs == null)
            return;
        List<BuffMsg> buffMsgs = McDataConverter.toBuffMsgs(buffs);
        if (buffs != null && buffs.size() != 0) {
            BuffManager.getInstance().addBuffsTo(buffMsgs, clientId);
        }
    }

    public void selectSkill(int skillReq) {
        SkillGameManager.getInstance().selectSkill(skillReq);
    }


    /**
     * Holds whoClientId, toWhoClientId and skillName; the host relays each one it receives inside
     * a SkillBroadcastMsg.
     */
    @Keep  @KeepClassMembers
    public static class SkillMsg {
        public String whoClientId;
        public String toWhoClientId;
        public String skillName;

        public SkillMsg(String whoClientId, String toWhoClientId, String skillName) {
            this.whoClientId = whoClientId;
            this.toWhoClientId = toWhoClientId;
            this.skillName = skillName;
        }

    }

    @Keep @KeepClassMembers
    public static class SkillBroadcastMsg {
        public SkillMsg skillMsg;

        public SkillBroadcastMsg(SkillMsg msg) {
            this.skillMsg = msg;
        }
    }
}
