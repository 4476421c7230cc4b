/*
 * Game list query parameters, all zero or empty by default, including offset and size.
 */
package com.duowan.mcbox.serverapi.netgen.params;

public class RGetGameListParams {
    public String gameVer = "";
    public int appVerCode = 0;
    public int gameMode = 0;
    public int refresh = 0;
    public int offset = 0;
    public int size=0;
}
