/*
 * Extends BaseRes with a data field holding a UserServerInfoRes.ServerEntity, which stays null
 * until filled.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class UndoServerModifyRes extends BaseRes{
    public UserServerInfoRes.ServerEntity data = null;
}
