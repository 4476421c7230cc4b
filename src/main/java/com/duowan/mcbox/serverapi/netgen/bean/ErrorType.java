/*
 * Collects integer error codes and turns the local codes into user-facing messages.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

/**
 * 错误类型常量
 */
public class ErrorType {
    public static final int NET_ERROR = 1;
    public static final int GSON_ERROR = 2;
    public static final int NET_RESULT_ERROR = 3;
    public static final int RXJAVA_ERROR = 4;
    public static final int GAME_ID_ERROR = 5;
    public static final int ACCESS_TOKEN_ILLEGAL = 502;
    public static final int NOT_CREATE_GAME_VER = 2001;
    public static final int ACCOUNT_BANNED  = 1200;//账号禁用
    /**
     * ON_LIKER_HOMEOWNER_ERROR and SERVER_ONLINE_MARK_FORBADE share the value 3000. A received
     * 3000 matches both, and the two cannot both be case labels in one switch.
     */
    public static final int ON_LIKER_HOMEOWNER_ERROR  = 3000;
    public static final int SERVER_ONLINE_MARK_FORBADE  = 3000;
    public static final int APPLY_FRIEND_OTHER_CEILING  = 1102;
    public static final int APPLY_FRIEND_SELF_CEILING  = 1103;

    /**
     * Only the local codes 1 to 5 map to messages. Every other value, the server codes above
     * included, falls to default and comes back as its decimal text, so 502 returns "502" and -1
     * returns "-1".
     */
    public static String typeToString(int errorType) {
        String errorInfo = "";
        switch (errorType){
            case NET_ERROR:
                errorInfo = "亲，您的网络不给力";
                break;
            case GSON_ERROR:
                errorInfo = "服务器数据异常";
                break;
            case NET_RESULT_ERROR:
                errorInfo = "网络请求异常";
                break;
            case RXJAVA_ERROR:
                errorInfo = "数据异常";
                break;
            case GAME_ID_ERROR:
                errorInfo = "房间数据出错";
                break;
            default:
                errorInfo = Integer.toString(errorType);
                break;

        }
        return errorInfo;
    }
}
