/*
 * Carries an upload token, an object key and a version number. `toString` renders all three for
 * logging.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class QiniuTokenInfo extends BaseRsp {
    public String token;
    public String key;
    //最新版本
    public long mversion;

    @Override
    public String toString() {
        return "QiniuTokenInfo{" +
                "token='" + token + '\'' +
                ", key='" + key + '\'' +
                ", mversion=" + mversion +
                '}';
    }
}
