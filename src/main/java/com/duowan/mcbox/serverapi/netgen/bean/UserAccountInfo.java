/*
 * Holds a user's box id, nickname and avatar URL, with no behaviour.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

/**
 * desc  : 用户账户信息
 */
public class UserAccountInfo {
    public int boxId;
    public String nickName;
    public String avatarUrl;
}
