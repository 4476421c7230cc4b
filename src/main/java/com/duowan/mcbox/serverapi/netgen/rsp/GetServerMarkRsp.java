/*
 * Carries whether the user has played a server and the score given.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetServerMarkRsp extends BaseRsp {
    public boolean played;
    public int score;
}
