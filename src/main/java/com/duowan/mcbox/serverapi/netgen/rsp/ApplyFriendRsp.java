/*
 * Friend application response adding an isFriend flag, false by default, to code and desc.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class ApplyFriendRsp extends BaseRsp {
    public boolean isFriend=false;
}
