/*
 * Gathers small helpers used across the lobby screens. Some open screens or a web page through
 * Intents. Others fetch mini-game maps over the HTTP API, remember each one by id, and answer
 * reward questions from that memory. The rest list the maps stored on the device, count down the
 * avatar-change wait, list the installed app stores, and read an online switch. The only shared
 * state is fetchedMaps: it is filled as fetched lists pass through fetchMapList and read by
 * isRewardMap, so a map counts as a reward map only after a fetch that included it has been
 * received.
 */
package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.duowan.mcbox.config.OnlineConfig;
import rx.Observable;

import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.bean.MarketInfo;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.mconline.core.retrofit.MapResourceApi;
import com.duowan.mconline.core.util.FileUtils;

import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;


import java.util.ArrayList;

/**
 * Opens screens for the pages that link to them. A member whose screen is not yet in the build
 * is added here by the piece of work that brings the screen in.
 */
public class IntentNavigator {

    public static void toLogin(Context context) {
        // Starts the login screen from the given context, with no extras.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens the app's screen of that class name, as a web page asks; a name the app has no screen
     * for opens nothing.
     */
    public static void openActivity(Context context, String activityName) {
        // The class name is resolved inside this app's package, so a page can only reach the app's
        // own activities.
        Intent intent = new Intent().setClassName(context, activityName);
        // resolveActivity returns null when no activity matches, so an unknown name is skipped
        // here instead of making startActivity throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** Opens a web page in the app's web screen. */
    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The page address and title travel as the extras "rawUrl" and "title".
        intent.putExtra("rawUrl", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /** The maps last fetched for the mini-games, by map id. */
    private static final Map<Integer, TgMapResource.DataBean> fetchedMaps = new ConcurrentHashMap<>();

    /** The maps of a mini-game type on the HTTP API (an empty list when it answers none). */
    public static Observable<List<TgMapResource.DataBean>> fetchMapList(int type) {
        // The map step runs once per answer, so the cache fills only when a subscriber receives
        // the list, not when this method is called.
        return MapResourceApi.getMaps(type).map(resource -> {
            // A missing data field becomes an empty list, so subscribers never see null.
            List<TgMapResource.DataBean> maps = resource.data == null
                    ? new ArrayList<TgMapResource.DataBean>() : resource.data;
            for (TgMapResource.DataBean map : maps) {
                // A later answer overwrites an earlier entry with the same id. Entries are never
                // removed, so maps of every type fetched so far stay in the cache.
                fetchedMaps.put(map.id, map);
            }
            return maps;
        });
    }

    /**
     * Returns the same observable as fetchMapList, with the same caching.
     */
    public static Observable<List<TgMapResource.DataBean>> fetchMaps(int type) {
        return fetchMapList(type);
    }

    public static Observable<List<TgMapResource.DataBean>> loadMapResources(int type) {
        return fetchMapList(type);
    }

    public static Observable<List<TgMapResource.DataBean>> requestMapList(int type) {
        return fetchMapList(type);
    }

    public static Observable<List<TgMapResource.DataBean>> loadMaps(int type) {
        return fetchMapList(type);
    }

    /** Orders a create screen's maps: the maps open to everyone first, then the VIP-only ones. */
    public static void sortMaps(List<TinyGameMapInfo> maps, int type) {
        // Boolean.compare puts false before true. Collections.sort is stable, so maps with the
        // same VIP flag keep their previous relative order, and the list is sorted in place.
        Collections.sort(maps, (a, b) -> Boolean.compare(a.isVipOnly, b.isVipOnly));
    }

    /**
     * Same in-place VIP-last ordering as sortMaps.
     */
    public static void arrangeMaps(List<TinyGameMapInfo> maps, int type) {
        sortMaps(maps, type);
    }

    public static void updateMapList(List<TinyGameMapInfo> maps, int type) {
        sortMaps(maps, type);
    }

    public static void addLocalMaps(List<TinyGameMapInfo> maps, int type) {
        sortMaps(maps, type);
    }

    /**
     * The maps of a mini-game type on the device (files named by the map's id), each with its
     * file's MD5 and the name of the world it holds.
     */
    public static TinyGameMapInfo[] getMapInfos(int type) {
        List<TinyGameMapInfo> maps = new ArrayList<>();
        File[] files = FileUtils.listMapFiles(type);
        // A null listing, for example a missing directory, is treated as no files.
        for (File file : files == null ? new File[0] : files) {
            // Only names made entirely of digits count as maps, because the name is parsed as the
            // map id. "12" is kept; "12.zip" is skipped.
            if (file.getName().matches("\\d+")) {
                // Each kept file is hashed and opened as an archive, so the cost grows with the
                // size of the files.
                maps.add(new TinyGameMapInfo(Integer.parseInt(file.getName()), FileHashUtil.md5(file), worldName(file)));
            }
        }
        return maps.toArray(new TinyGameMapInfo[0]);
    }

    /** The name in the levelname.txt of a map archive's world, or the file's name. */
    private static String worldName(File mapFile) {
        // The try-with-resources block closes the archive on every path, including the early
        // return.
        try (ZipFile zip = new ZipFile(mapFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries are matched by suffix, so a levelname.txt in any folder of the archive
                // counts, and the first such entry wins.
                if (entry.getName().endsWith("levelname.txt")) {
                    // The text is read as UTF-8 and trimmed, which drops surrounding whitespace
                    // and line breaks.
                    return IOUtils.toString(zip.getInputStream(entry), "UTF-8").trim();
                }
            }
        } catch (IOException e) {
            // not a map archive: shown by its file name
        }
        // Used when the archive has no levelname.txt, or when the file cannot be read as a zip
        // (ZipException is an IOException).
        return mapFile.getName();
    }

    /** Whether the map, as last fetched, is one bought with coins. */
    public static boolean isRewardMap(int mapId) {
        TgMapResource.DataBean map = fetchedMaps.get(mapId);
        // An id not seen in any fetch, or a price of 0, gives false.
        return map != null && map.hebiPrice > 0;
    }

    /** The name of the mini-game type, or "" for a type the lobby does not know. */
    public static String getGameTypeName(int type) {
        TinyGame game = TinyGameRegistry.getByType(type);
        // An unregistered type gives "" rather than null.
        return game == null ? "" : game.getName();
    }

    /** An avatar may be changed once in this many days. */
    public static final int AVATAR_CHANGE_DAYS = 7;

    /**
     * Whole days, rounded up, until the avatar may be changed again after a change at
     * lastUpdateFaceTime (ms); 0 once it may.
     */
    public static long getRemainingDays(long lastUpdateFaceTime) {
        // Milliseconds left in the wait. This is negative or zero once seven days have passed
        // since the change.
        long left = lastUpdateFaceTime + TimeUnit.DAYS.toMillis(AVATAR_CHANGE_DAYS) - System.currentTimeMillis();
        // Ceiling division by one day. With 0.5 days left, (0.5d + 1d - 1ms) / 1d gives 1. With
        // exactly 1 day left, it also gives 1.
        return left <= 0 ? 0 : (left + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1);
    }

    /**
     * The app stores on the device: every app that opens a market://details link, in the order
     * the system lists them.
     */
    public static ArrayList<MarketInfo> getMarkets(Context context) {
        PackageManager pm = context.getPackageManager();
        // The details link names this app's own package; only whether an app can open such a link
        // matters.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ArrayList<MarketInfo> markets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(market, 0)) {
            // Each matching activity gives one entry: its package, plus its label as the visible
            // name.
            markets.add(new MarketInfo(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm))));
        }
        return markets;
    }

    /**
     * Whether the online-server page is open: the online parameter server_online_switch, open
     * unless it is set to 0.
     */
    public static boolean canShowServerOnline() {
        // An unset parameter gives null, which is not "0", so the page stays open.
        return !"0".equals(OnlineConfig.getInstance().getParam("server_online_switch"));
    }
}
