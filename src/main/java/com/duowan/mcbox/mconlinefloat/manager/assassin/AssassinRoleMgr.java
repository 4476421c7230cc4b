/*
 * Keeps each player's chosen role and equips the local player to match. A player picks a role with
 * broadcastRole, which equips it locally and sends a PlayerSetRoleMsg. The host records that
 * choice and sets the player's skin. resetAllRoles on the host gives every current player their
 * recorded role, or else the first catalog role. It posts the map as AllPlayerRoles and sends it
 * as ResetRoleMsgV2, whose handler equips the role stored under this device's clientId.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.SkinManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorMsg;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinRole;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.McArmor;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.McItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.functions.Action1;

public class AssassinRoleMgr {
    private static AssassinRoleMgr instance = new AssassinRoleMgr();

    /**
     * Host-side record keyed by clientId. resetAllRoles rebuilds it so that it holds only the
     * current players.
     */
    private Map<String,AssassinRole> rolesByClientId = new HashMap<>();
    /**
     * Last role applied or received for this device; may be null.
     */
    private AssassinRole currentRole;

    public static AssassinRoleMgr getInstance(){
        return instance;
    }

    public void register(){
        EventBus.getInstance().register(this,AllPlayerRoles.class);
        if(GameContext.isHost()) {
            // Only the host records other players' choices.
            MessageBus.getInstance().registerHandler(PlayerSetRoleMsg.class, PlayerSetRoleHandler.create(this));
        }
        // Registered on every device, the host included.
        MessageBus.getInstance().registerHandler(ResetRoleMsgV2.class, ResetRolesHandler.create(this));
        EventBusHelper.register(this);
    }

    void onPlayerSetRole(PlayerSetRoleMsg playerSetRoleMsg) {
        rolesByClientId.put(playerSetRoleMsg.clientId, playerSetRoleMsg.role);
        EventBus.getInstance().post(rolesByClientId);
        // role.skinId is read directly, so the message must carry a non-null role.
        SkinManager.getInstance().setSkin(playerSetRoleMsg.clientId, playerSetRoleMsg.role.skinId);
    }

    void onResetRoles(ResetRoleMsgV2 resetRoleMsgV2) {
        // Looks up this device's own entry. A missing id gives null, and applyRole then just
        // clears the equipment.
        applyRole(resetRoleMsgV2.roles.get(GameContext.selfClientId));
    }

    public void unregister(){
        EventBus.getInstance().unregister(this,AllPlayerRoles.class);
        MessageBus.getInstance().unregisterHandler(PlayerSetRoleMsg.class);
        MessageBus.getInstance().unregisterHandler(ResetRoleMsgV2.class);
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllPlayerRoles allPlayerRoles){
        // Takes only this device's entry from the map and does not change any equipment.
        currentRole = allPlayerRoles.allPlayerRoles.get(GameContext.selfClientId);
    }

    public void resetAllRoles(){
        if(!GameContext.isHost()) return;
        // Players without a chosen role get the first available role
        Map<String,AssassinRole> roles = new HashMap<>();
        List<GamePlayerInfo> gamePlayerInfos = PlayerManager.getInstance().getPlayers();
        List<AssassinRole> roleList = RoleCatalog.getInstance().getRoles();
        AssassinRole defaultRole = null;
        // A missing or empty catalog leaves defaultRole null, so players without a recorded role
        // map to null.
        if (roleList == null || roleList.isEmpty()) {
            defaultRole = null;
        } else {
            defaultRole = roleList.get(0);
        }

        // Example: players A, B and C, with only B recorded as R2, and catalog [R1, R2] give A→R1,
        // B→R2, C→R1. Recorded entries for players no longer listed are dropped.
        for (GamePlayerInfo gamePlayerInfo : gamePlayerInfos) {
            if (rolesByClientId.containsKey(gamePlayerInfo.getClientId())) {
                roles.put(gamePlayerInfo.getClientId(), rolesByClientId.get(gamePlayerInfo.getClientId()));
            } else {
                roles.put(gamePlayerInfo.getClientId(), defaultRole);
            }
        }
        // Cleared and refilled in place rather than replaced, so the posted and sent messages
        // below hold this same map object.
        rolesByClientId.clear();
        rolesByClientId.putAll(roles);
        EventBus.getInstance().post(new AllPlayerRoles(rolesByClientId));
        MessageBus.getInstance().send(new ResetRoleMsgV2(rolesByClientId));
        // The single-role ResetRoleMsg is sent only when a default role exists.
        if (null == defaultRole) {
            return;
        }
        MessageBus.getInstance().send(new ResetRoleMsg(defaultRole));
    }

    public void applyRole(final AssassinRole role){
        this.currentRole = role;
        // Equipment is cleared before anything is added. A null role therefore leaves the player
        // with nothing, and a new role never stacks on the old one.
        ArmorManager.reset();
        ItemManager.reset();
        if(role == null) return;
        // Weapons and props both become ItemManager entries; weapons are added first, then armor,
        // then props.
        if(role.weapons != null){
            Observable.from(role.weapons).subscribe(WeaponHandler.create());
        }
        if(role.armors != null){
            Observable.from(role.armors).subscribe(ArmorHandler.create());
        }
        if(role.props != null){
            Observable.from(role.props).subscribe(PropHandler.create());
        }
    }

    private static class PlayerSetRoleHandler{
        static Action1<PlayerSetRoleMsg> create(final AssassinRoleMgr mgr){
            return new Action1<PlayerSetRoleMsg>() {
                @Override
                public void call(PlayerSetRoleMsg playerSetRoleMsg) {
                    mgr.onPlayerSetRole(playerSetRoleMsg);
                }
            };
        }
    }

    private static class ResetRolesHandler{
        static Action1<ResetRoleMsgV2> create(final AssassinRoleMgr mgr){
            return new Action1<ResetRoleMsgV2>() {
                @Override
                public void call(ResetRoleMsgV2 resetRoleMsgV2) {
                    mgr.onResetRoles(resetRoleMsgV2);
                }
            };
        }
    }

    private static class PropHandler{
        public static Action1<McItem> create(){
            return new Action1<McItem>() {
                @Override
                public void call(McItem prop) {
                    ItemManager.add(new ItemMsg(prop));
                }
            };
        }
    }

    private static class ArmorHandler{
        static Action1<McArmor> create(){
            return new Action1<McArmor>() {
                @Override
                public void call(McArmor armor) {
                    // Copies each armor field one-to-one into an ArmorMsg for ArmorManager.
                    ArmorManager.add(new ArmorMsg(armor.slot,
                            armor.id, armor.damage, armor.customName,
                            armor.color, armor.enchants));
                }
            };
        }
    }

    private static class WeaponHandler{
        public static Action1<McItem> create(){
            return new Action1<McItem>() {
                @Override
                public void call(McItem weapon) {
                    ItemManager.add(new ItemMsg(weapon));
                }
            };
        }
    }

    public void broadcastRole(AssassinRole role){
        //装备
        applyRole(role);
        // Equips locally first, then sends the choice; the host's handler records it and sets the
        // skin.
        MessageBus.getInstance().send(new PlayerSetRoleMsg(GameContext.selfClientId, role));
    }

    @Keep
    @KeepClassMembers
    static class PlayerSetRoleMsg {
        String clientId;
        AssassinRole role;

        public PlayerSetRoleMsg(String clientId, AssassinRole role) {
            this.clientId = clientId;
            this.role = role;
        }
    }

    @Keep
    @KeepClassMembers
    static class ResetRoleMsg {
        AssassinRole role;

        public ResetRoleMsg(AssassinRole role) {
            this.role = role;
        }
    }

    @Keep
    @KeepClassMembers
    static class ResetRoleMsgV2 {
        /**
         * Keyed by clientId. A value may be null when the role catalog was empty.
         */
        Map<String, AssassinRole> roles;

        public ResetRoleMsgV2(Map<String, AssassinRole> roles) {
            this.roles = roles;
        }
    }

    @Keep
    @KeepClassMembers
    static class AllPlayerRoles {
        Map<String, AssassinRole> allPlayerRoles;
        AllPlayerRoles(Map<String, AssassinRole> allPlayerRoles){
            this.allPlayerRoles = allPlayerRoles;
        }
    }

    public AssassinRole getCurrentRole() {
        return currentRole;
    }
}
