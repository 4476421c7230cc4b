/*
 * Reads the app's remotely delivered parameters through Umeng's OnlineConfigAgent and turns each
 * string into a typed value with a fixed default. fetchOnlineConfig asks the agent to refresh.
 * Each getter reads whatever the agent returns at the moment of the call, since nothing is cached
 * in this class. Numeric parameters go through getIntParam, and most flags compare that number
 * against zero. The emergency-fix parameter is handed to OnlineConfigParser for key lookups. One
 * shared instance is reached through getInstance.
 */
package com.duowan.mcbox.config;

import com.duowan.mcbox.mconline.R;
import com.duowan.zaltalix.util.AppContext;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.apache.commons.lang3.StringUtils;

public class OnlineConfig {
    /**
     * 强制更新的版本号
     */
    private static final String FORCE_UPDATE = "force_update";

    /**
     * 差的host门限
     */
    private static final String HOST_STATUS_BAD = "host_status_bad";

    /**
     * 一般的host门限
     */
    private static final String HOST_STATUS_NORMAL = "host_status_normal";

    /**
     * 好的host门限
     */
    private static final String HOST_STATUS_GOOD = "host_status_good";

    /**
     * Key for the host error count, read by getHostErrorCount with a default of 2.
     */
    private static final String HOST_STATUS_ERROR_CNT = "host_status_error_cnt";

    /**
     * 是否隐藏已满员的房间, 1 - 隐藏满员房间，0 - 不隐藏满员房间
     */
    private static final String HIDE_FULL_ROOM = "hide_full_room";

    /**
     * UDP传输, 1 - 停止使用，0 - 仍使用UDP传输
     */
    private static final String STOP_USING_UDP_TRANSFER = "stop_using_udp_transfer_new";

    /**
     * 内置网络测试, 1 - 隐藏，0 - 显示
     */
    private static final String HIDE_NET_TEST = "hide_net_test";

    /**
     * 紧急修复的控制项
     */
    private static final String EMERGENCY_FIX_CONTROL = "fix_control";

    /**
     * 房间网络检测时长阈值
     */
    private static final String ROOM_PING_MAY_FAILURE_THRESHOLD = "room_ping_may_failure_threshold";

    /**
     * 房间网络不佳累计次数阈值
     */
    private static final String MAX_ROOM_PING_FAILURE_TIMES = "max_room_ping_failure_times";

    /**
     * 平台P2P功能是否开启
     */
    private static final String P2P_ENABLE = "p2p_enable_21";

    /**
     * 举报部落的理由, 以'#'分隔
     */
    private static final String REPORT_TRIBE_REASONS = "report_tribe_reasons";

    /**
     * 会员最多可创建的部落数
     */
    private static final String VIP_MAX_TRIBE_COUNT = "vip_max_tribe_count";

    /**
     * 资源页的游戏下载, 1 - 显示，其它 - 隐藏
     */
    private static final String GAME_DOWNLOAD_SWITCH = "game_download_switch";

    /**
     * Netcraft matching: seconds of waiting after which the room screen shows the timeout text
     */
    private static final String WOB_MATCH_TIMEOUT = "wob_match_timeout";

    /**
     * Key for the timeout text; when it is empty, getTimeoutMessage falls back to a string
     * resource.
     */
    private static final String WOB_MATCH_TIMEOUT_MSG = "wob_match_timeout_msg";

    /**
     * Created when the class loads. The constructor is private, so callers share this object
     * through getInstance.
     */
    private static OnlineConfig INSTANCE = new OnlineConfig();
    private OnlineConfig() {
    }

    /**
     * A null or empty parameter yields defValue. Any other text must parse as a decimal int;
     * otherwise Integer.valueOf throws NumberFormatException, which reaches the caller. Example:
     * "35" gives 35, "" gives defValue, and " 35" throws because the text is not trimmed.
     */
    private int getIntParam(String key, int defValue) {
        String param = getParam(key);
        return !StringUtils.isEmpty(param) ? Integer.valueOf(param) : defValue;
    }

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the raw string from the agent with no default applied. AppContext must already hold
     * the application, which MyApplication sets at the start of onCreate.
     */
    public String getParam(String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(AppContext.getApplication(), key);
    }

    /**
     * Only starts a refresh through the agent; nothing here waits for it.
     */
    public void fetchOnlineConfig() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(AppContext.getApplication());
    }

    /**
     * 当前版本号小于这个值时强制更新
     *
     * @return 强制更新的版本号
     */
    public int getForceUpdateVersion() {
        // 0 means no forced update, and UpdateChecker returns early on 0.
        return getIntParam(FORCE_UPDATE, 0);
    }

    /**
     * The three host thresholds default to 20, 50 and 100; nothing here checks that remote values
     * keep that order.
     */
    public int getHostBadThreshold() {
        return getIntParam(HOST_STATUS_BAD, 20);
    }


    public int getHostNormalThreshold() {
        return getIntParam(HOST_STATUS_NORMAL, 50);
    }

    public int getHostGoodThreshold() {
        return getIntParam(HOST_STATUS_GOOD, 100);
    }

    public int getHostErrorCount() {
        return getIntParam(HOST_STATUS_ERROR_CNT, 2);
    }

    /**
     * Returned as the raw number rather than a boolean, so a value other than 0 or 1 reaches the
     * caller unchanged.
     */
    public int getHideFullRoom() {
        return getIntParam(HIDE_FULL_ROOM, 0);
    }

    public boolean isUdpTransferStopped() {
        // Any nonzero value counts as stopped, so 2 behaves like 1; the default of 0 keeps UDP in
        // use.
        return getIntParam(STOP_USING_UDP_TRANSFER, 0) != 0;
    }

    public boolean isHideNetTest() {
        return getIntParam(HIDE_NET_TEST, 0) != 0;
    }

    /**
     * 房间网络检测时长阈值
     * @return 检测时长（单位：ms）
     */
    public int getRoomPingFailureThreshold() {
        return getIntParam(ROOM_PING_MAY_FAILURE_THRESHOLD, 2000);
    }

    /**
     * 房间网络不佳累计次数阈值
     * @return 累计次数
     */
    public int getMaxRoomPingFailureTimes() {
        return getIntParam(MAX_ROOM_PING_FAILURE_TIMES, 5);
    }

    /**
     * Builds a new parser on every call, so each call re-reads the parameter. An unset parameter
     * gives a parser with no entries.
     */
    public OnlineConfigParser getFixControl() {
        String fixControl = getParam(EMERGENCY_FIX_CONTROL);
        return new OnlineConfigParser(fixControl);
    }

    public boolean isP2pEnabled() {
        // Off unless the parameter is a nonzero number.
        return getIntParam(P2P_ENABLE, 0) != 0;
    }

    /**
     * "" when not set, and callers then use their built-in reasons.
     */
    public String getReportTribeReasons() {
        return getParam(REPORT_TRIBE_REASONS);
    }

    public int getVipMaxTribeCount() {
        return getIntParam(VIP_MAX_TRIBE_COUNT, 5);
    }

    public int getGameDownloadSwitch() {
        // Defaults to 1 (shown). Per the key's doc, any other number hides the download.
        return getIntParam(GAME_DOWNLOAD_SWITCH, 1);
    }

    /** The settings of the mini-games' maps. */
    public MapConfig getMapConfig() {
        // Only exactly 1 enables map downloads, unlike the != 0 flags above, so a value of 2
        // disables them.
        return new MapConfig(getIntParam("map_download_switch", 1) == 1);
    }

    /** Whether players are offered to download maps (online parameter map_download_switch, on by default). */
    public static class MapConfig {
        private final boolean downloadEnabled;

        MapConfig(boolean downloadEnabled) {
            this.downloadEnabled = downloadEnabled;
        }

        public boolean isDownloadEnabled() {
            return downloadEnabled;
        }
    }


    public int getMatchTimeoutTicks() {
        // Defaults to 60 when unset; the number is passed back unchanged for the caller to
        // interpret.
        return getIntParam(WOB_MATCH_TIMEOUT, 60);
    }

    /**
     * The text shown when matching takes too long; a built-in text when the parameter is unset.
     */
    public String getTimeoutMessage() {
        String message = getParam(WOB_MATCH_TIMEOUT_MSG);
        // A null or empty parameter falls back to the bundled string resource.
        return !StringUtils.isEmpty(message) ? message : AppContext.getString2(R.string.wob_match_timeout_msg);
    }

}
