/*
 * Plain holder of three strings: an image URL, a name and a message.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

public class PushData {
    public String imgUrl;
    public String name;
    public String msg;
}
