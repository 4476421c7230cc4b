/*
 * Ranking payload: a list of per-player entries, each holding a client id, a nickname, an elapsed
 * time and an avatar URL.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RecklessPlayerRankInfo
{
    public List<DataBean> data;

    /**
     * The list is stored by reference, so later changes to the caller's list show through data,
     * and a null argument leaves data null.
     */
    public RecklessPlayerRankInfo(List<DataBean> data) {
        this.data = data;
    }

    @Keep
    @KeepClassMembers
    public static class DataBean
    {
        public String clientId;
        public String nickName;
        public long elapsedTime;
        public String avatarUrl;

        public DataBean(String clientId, String nickName, long elapsedTime, String avatarUrl) {
            this.clientId = clientId;
            this.nickName = nickName;
            this.elapsedTime = elapsedTime;
            this.avatarUrl = avatarUrl;
        }
    }
}
