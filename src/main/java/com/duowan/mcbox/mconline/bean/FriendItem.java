/*
 * Plain mutable holder. TribeFriendAdapter writes selected when a box is ticked and disables the
 * box once invited is true.
 */
package com.duowan.mcbox.mconline.bean;

import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;

/**
 * A friend offered for a tribe invitation: whether the user picked them, and whether they were
 * invited already.
 */
public class FriendItem {
    public FriendInfo friend;
    public boolean selected;
    public boolean invited;
}
