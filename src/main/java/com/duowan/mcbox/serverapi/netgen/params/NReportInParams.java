/*
 * Parameter bundle for a report-in request; its strings start null, while vipIsExpire starts true.
 */
package com.duowan.mcbox.serverapi.netgen.params;

public class NReportInParams {
    public long playerId=0;
    public String mpUserName;
    public String nickName;
    public int gameId=0;
    public boolean vipIsExpire=true;
    public String avatarUrl;
    public String clientId;
}
