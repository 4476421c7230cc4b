// Stand-in for the voice SDK's parameter holder (com.hjc.SDKParam.SDKParam), which no registry
// serves: the application info handed to IProtoMgr.init.
package com.hjc.SDKParam;

public class SDKParam {

    public static class AppInfo {
        public int appKey;
        public int terminalType;
        public byte[] logPath;
        public byte[] appVer;
    }
}
