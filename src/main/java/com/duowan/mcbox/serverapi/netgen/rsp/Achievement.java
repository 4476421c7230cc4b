/*
 * One achievement's progress: id, current level and points, with achieveAt kept as a string.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class Achievement {
    public int id;
    public int currentLv;
    public int currentPoint;
    public String achieveAt;
}
