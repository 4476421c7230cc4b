/*
 * Plain data holder with public ip, region and provider strings.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class IpInfo {

    public String ip;

    public String region;

    public String provider;
}
