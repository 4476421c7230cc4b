/*
 * Standalone city lookup result, not a BaseRsp: code starts at -1 and data starts at null.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetCityRsp {

    public int code = -1;
    public City data=null;

    public class City {
        public String city="";
        public String region="";
    }
}
