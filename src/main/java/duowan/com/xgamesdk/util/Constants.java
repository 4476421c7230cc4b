/*
 * Holds static, writable settings shared across the SDK for the whole process; apart from the
 * package name's default, nothing here sets them, so readers get whatever was last written.
 */
package duowan.com.xgamesdk.util;

/**
 * The game portal's settings for this run: the share SDKs' app ids, the box's app id and login
 * token that GameWebActivity.init() is given, and the package of the game the portal page last
 * asked about.
 */
public class Constants {
    /** Null until init() is given one: the QQ and WeChat shares then do nothing. */
    public static String QQ_APP_ID;
    public static String WX_APP_ID;
    public static String WB_APP_KEY;
    public static String BOX_APP_ID;
    public static String LOGIN_TOKEN;
    /** "" until the page names the game, so no package event matches before that. */
    public static String XGAME_PKGNAME = "";
}
