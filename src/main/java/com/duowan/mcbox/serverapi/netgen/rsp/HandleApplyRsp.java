/*
 * Carries the integer `game` returned after handling an application.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class HandleApplyRsp extends BaseRsp {
    public int game;
}
