/*
 * Data holder for a gift notice: sender name and VIP flag, receiver name and uid, gift name and
 * count, and a super-gift flag.
 */
package com.duowan.mcbox.mconlinefloat.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@KeepClassMembers
@Keep
public class SendGiftNoticeMsg {

    public String senderName;

    public boolean senderIsVip;

    public String receiverName;

    public long   receiverUid;

    public int    giftCount;

    public String giftName;

    public boolean isSuperGift;
}
