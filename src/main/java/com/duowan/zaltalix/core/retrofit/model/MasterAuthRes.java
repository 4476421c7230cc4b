package com.duowan.zaltalix.core.retrofit.model;

/**
 * The answer to an owner certification: code 200 when it was filed, 501 when it may not be filed
 * now (msg says why).
 */
public class MasterAuthRes extends BaseRes {
}
