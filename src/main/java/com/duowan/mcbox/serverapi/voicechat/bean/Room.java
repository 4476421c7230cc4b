/*
 * Room summary from the server: host uid, display fields, template, per-sex head counts, VIP and
 * public-chat flags, and text settings that start as empty strings.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间信息definetaion
 *
 */
@Keep
@KeepClassMembers
public class Room {
    public long uid; // 房主魔盒id
    public String nickName;
    public String icon;
    public String title;

    /**
     * 房间模版
     */
    public int template;

    /**
     * 房间人数
     */
    public int male;
    public int female;

    /**
     * <p>判断是否大V房，结合uid+vipType判断, 有些以前的房间没有大v标记</p>
     * <p><1>判断，vipType是V标志类型（1：小v 2：大V）</p>
     * <p><2>是否大V</p>
     */
    public int vipType;

    /**
     * 公屏消息
     * <br/>0 不开启
     * <br/>1 开启
     */
    public int pubChat;

    public String password = "";
    public String topic = "";
    public String tags = "";
    public String post = "";

    /**
     * Total comes only from the two counters, e.g. male 3 and female 2 gives 5.
     */
    public int playerCount() {
        return male + female;
    }

}
