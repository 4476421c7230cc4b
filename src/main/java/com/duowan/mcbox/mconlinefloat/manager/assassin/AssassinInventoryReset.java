/*
 * Clears the local armor and items when the host asks for it. sendReset runs on the host only and
 * sends an empty ResetInventoryMsg through MessageBus. The handler that register installs reacts
 * by resetting ArmorManager and ItemManager. unregister removes that handler, and after that a
 * received message no longer triggers the reset here.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ArmorManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemManager;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.functions.Action1;

public class AssassinInventoryReset {
    public static AssassinInventoryReset instance = new AssassinInventoryReset();

    public static AssassinInventoryReset getInstance(){
        return instance;
    }

    public void register(){
        MessageBus.getInstance().registerHandler(ResetInventoryMsg.class,new Action1<ResetInventoryMsg>() {
            @Override
            public void call(ResetInventoryMsg resetInventoryMsg) {
                // The message carries no data; its arrival alone triggers the reset of both armor
                // and items.
                ArmorManager.reset();
                ItemManager.reset();
            }
        });
    }

    public void unregister(){
        MessageBus.getInstance().unregisterHandler(ResetInventoryMsg.class);
    }

    public void sendReset(){
        if(GameContext.isHost()) {
            MessageBus.getInstance().send(new ResetInventoryMsg());
        }
    }

    @Keep
    @KeepClassMembers
    static class ResetInventoryMsg{

    }
}
