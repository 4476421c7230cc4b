/*
 * Data holder for one medal: icon, name, two texts, and integer type and status codes.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class MedalInfo {
    public int id;
    public String icon;
    public String name;
    public String description;
    public String requireDesc;
    public int type;
    public int status;
}
