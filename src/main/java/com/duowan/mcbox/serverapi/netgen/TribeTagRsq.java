/*
 * Response holder with a code and msg, plus a list of TribeTagEntity that stays null until filled.
 */
package com.duowan.mcbox.serverapi.netgen;

import java.util.List;

public class TribeTagRsq {
    public int code=0;
    public String msg="";
    public List<TribeTagEntity> data=null;
}
