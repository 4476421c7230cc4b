/*
 * Pairs a friend id with a remark name for that friend.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public class RemarkInfo {
    public int friendId;
    public String remarkName;
}
