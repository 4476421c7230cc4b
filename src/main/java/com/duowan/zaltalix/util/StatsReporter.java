/*
 * Sends analytics events through MobclickAgent, using the stored Application as context, so
 * AppContext.setApplication must have run first. Every public report method except reportEvent and
 * reportError tags a fixed event id with a "label" entry taken from its argument. It drops the
 * event when that argument is blank.
 */
package com.duowan.zaltalix.util;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StatsReporter {
    /**
     * Behaves like reportLabelEvent with a fixed event id: a null, empty or whitespace-only
     * serverIp sends nothing.
     */
    public static void reportGetGameList(String serverIp) {
        if (StringUtils.isBlank(serverIp)) {
            return;
        }
        Map map = new HashMap();
        map.put("label", serverIp);
        reportEvent("a_get_game_list", map);
    }

    private static void reportLabelEvent(String eventId, String serverIp) {
        if (StringUtils.isBlank(serverIp)) {
            return;
        }
        Map map = new HashMap();
        map.put("label", serverIp);
        reportEvent(eventId, map);
    }

    /**
     * Does no blank check. eventId and eventInfo go unchanged to MobclickAgent.onEvent.
     */
    public static void reportEvent(String eventId, Map<String, String> eventInfo) {
        MobclickAgent.onEvent(AppContext.getApplication(), eventId, eventInfo);
    }

    public static void reportError(Throwable throwable) {
        MobclickAgent.reportError(AppContext.getApplication(), throwable);
    }

    public static void reportPlayerJoinGame(String serverId) {
        reportLabelEvent("a_player_join_game", serverId);
    }

    public static void reportHostCreateGame(String label) {
        reportLabelEvent("a_host_create_game", label);
    }

    public static void reportGetFriendList(String label) {
        reportLabelEvent("a_get_friend_list", label);
    }

    public static void reportJoinFivePlayerRoom(String ip) {
        reportLabelEvent("b_join_five_player_room", ip);
    }

    public static void reportSelectDiffVersion(String ip) {
        reportLabelEvent("b_select_diff_version", ip);
    }

    public static void reportSelectSlideMenuItem(String ip) {
        reportLabelEvent("b_select_slide_menu_item", ip);
    }
}
