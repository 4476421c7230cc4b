/*
 * Stands apart from `BaseRsp` and declares its own `code`, `msg` and string list `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

public class TinyGameOrderRsq {
    public int code;
    public String msg = "";
    public List<String> data = null;
}
