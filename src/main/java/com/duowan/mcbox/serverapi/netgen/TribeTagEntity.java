/*
 * Plain id and name pair for a tribe tag, starting as id 1 with an empty name.
 */
package com.duowan.mcbox.serverapi.netgen;

public class TribeTagEntity {
    public int id=1;
    public String name="";
}
