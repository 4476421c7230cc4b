/*
 * Parameter bundle for a host-enter request; strings start empty rather than null, vipIsExpire
 * starts true and ups starts at 0.
 */
package com.duowan.mcbox.serverapi.netgen.params;

public class NHostEnterParams {
    public String mpUserName = "";
    public String nickName = "";
    public String clientId = "";
    public String avatarUrl = "";
    public int gameId = 0;
    public boolean vipIsExpire = true;
    public int ups;
}
