/*
 * Maps box ids to avatar URLs and nicknames for a batch of users.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

public class GetUserNameRsp extends BaseRsp {


    public List<NameBean> userList;

    public static class NameBean {
        public long boxId;
        public String avatarUrl;
        public String nickName;
    }
}
