package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

/**
 * List of domain-server invites.
 */
public class DoMainServerInviteListRsq extends BaseRsp {

    /**
     * avatarUrl : 头像URL
     * ownerId : 服主uId
     * serverName : 服务器名
     * inviteName : 好友
     * sid : 服务器id
     * inviteStatus : 邀请状态
     */

    public List<DataBean> data;


    public static class DataBean {
        public String avatarUrl;
        public int ownerId;
        public String serverName;
        public String inviteName;
        public int sid;
        /**
         * inviteStatus defaults to 0 when absent.
         */
        public int inviteStatus = 0;
        public String updateAt;
    }
}
