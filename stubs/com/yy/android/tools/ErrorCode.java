/*
 * Stand-in for com.yy.android.tools.ErrorCode of the YY UDB open SDK (no registry serves it),
 * written from its callers in com/yy/android/udbopensdk (OpenUdbSdk, SocketConnect, SocketThread).
 * Maps the SDK's negative error codes to the "code##message" text its callbacks hand on; SocketThread
 * builds "-131##" + detail by hand in the same form.
 */
package com.yy.android.tools;

import android.util.SparseArray;

public class ErrorCode {

    private static final SparseArray<String> messages = new SparseArray<String>();
    static {
        messages.put(-101, "账号不能为空");
        messages.put(-102, "密码不能为空");
        messages.put(-103, "短信验证码不能为空");
        messages.put(-104, "手机号不能为空");
        messages.put(-105, "没有已登录的账号");
        messages.put(-107, "动态口令不能为空");
        messages.put(-108, "动态口令类型错误");
        messages.put(-110, "找不到该账号的登录凭证");
        messages.put(-113, "两次发送短信间隔不能少于60秒");
        messages.put(-120, "相同请求过于频繁");
        messages.put(-121, "网络连接错误");
        messages.put(-122, "无法解析服务器地址");
        messages.put(-123, "返回包解析失败");
        messages.put(-124, "返回数据为空");
        messages.put(-125, "返回数据无法转换");
        messages.put(-126, "网络超时，没有数据返回");
        messages.put(-127, "读取数据超时");
        messages.put(-128, "网络读写错误");
        messages.put(-129, "未知异常");
        messages.put(-130, "网络不可用");
        messages.put(-131, "返回数据过大");
        messages.put(-132, "请求参数错误");
        messages.put(-133, "服务器处理超时");
        messages.put(-134, "服务器处理失败");
    }

    public static String get(int code) {
        String message = messages.get(code);
        return code + "##" + (message == null ? "未知错误" : message);
    }
}
