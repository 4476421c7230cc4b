/*
 * Holds the full set of fields describing one server, such as address, player counts, version and
 * tribe. Its single helper reads the online field.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import java.util.List;

public class ServerDetailInfo {
    public int id;
    public long boxId;
    public String name;
    public String description;
    public String author;
    public int authType;
    public float score;
    public List<Integer> tagIds;
    public String contract;
    public String qq;
    public List<String> snapshots;
    public String host;
    public int port;
    public String serverType;
    public String onlineTime;
    public int certified = 0;
    public int online;
    public int oneKeyJoin;// 是否支持一键加入(1支持，0不支持)
    public int status;// 1服务器有效,0服务器无效
    public int curPlayerCnt;
    public int maxPlayerCnt;
    public int showIpPort;
    public String gameVer;
    public String updateAt;
    public int tribeId;
    public String tribeName;
    public int autoActive;

    /**
     * Only the value 1 counts as online; 0, which is the default, or any other number reads as
     * offline.
     */
    public boolean isOnline() {
        return online == 1;
    }


}
