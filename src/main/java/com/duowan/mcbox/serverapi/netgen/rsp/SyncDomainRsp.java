/*
 * Carries a map string, the latest version number and the patches to apply. Each patch pairs a
 * version number with its download URL.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

public class SyncDomainRsp extends BaseRsp {

    public String map;
    public int latest;
    public List<PatchInfo> patches;


    public static class PatchInfo {
        public long mversion;
        public String url;
    }

}
