/*
 * Plain mutable holder. The fields start null and false, so a new item is neither picked nor
 * disabled until they are set.
 */
package com.duowan.mcbox.mconline.bean;

import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;

/**
 * A friend offered for an invitation, and whether the user picked them; a disabled one cannot be
 * invited.
 */
public class InviteItem {
    public FriendInfo friendInfo;
    public boolean isSelected;
    public boolean isDisable;
}
