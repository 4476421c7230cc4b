/*
 * Wraps one pushed tribe notice in its data field, which stays null until filled.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

public class TribeNoticePush {

    public TribeNotice data;

}
