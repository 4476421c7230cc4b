/*
 * Response with a code and a message, with a UserSimple under userInfo rather than under data.
 */
package com.duowan.zaltalix.core.retrofit.model;

import com.duowan.zaltalix.core.model.UserSimple;

public class UserInfoRes {
    public int code;
    public String msg;
    public UserSimple userInfo;
}
