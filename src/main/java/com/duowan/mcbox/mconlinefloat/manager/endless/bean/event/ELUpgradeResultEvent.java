/*
 * The host's answer to an upgrade request, sent over MessageBus: whether it succeeded, the
 * client's level afterwards, and whether a prop card paid for it. Receivers look up hero levels by
 * this level number.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELUpgradeResultEvent {

    public String clientId;
    public boolean succeed;
    public int level;
    public boolean isUsePropCard;

    public ELUpgradeResultEvent(String clientId, boolean succeed, int level, boolean isUsePropCard) {
        this.clientId = clientId;
        this.succeed = succeed;
        this.level = level;
        this.isUsePropCard = isUsePropCard;
    }
}
