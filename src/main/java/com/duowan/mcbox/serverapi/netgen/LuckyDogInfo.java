package com.duowan.mcbox.serverapi.netgen;

/**
 * The lucky draw of an online server (LuckyDogRsp.data); nothing reads its fields yet.
 */
public class LuckyDogInfo {
}
