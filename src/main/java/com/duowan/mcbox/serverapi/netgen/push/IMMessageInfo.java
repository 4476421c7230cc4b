/*
 * Instant message push payload: an int type, message text and a uid.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class IMMessageInfo {
    public int type;
    public String msg;
    public int uid;
}
