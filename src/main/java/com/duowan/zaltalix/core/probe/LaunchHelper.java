/*
 * Helpers that prepare and start the Minecraft game and this app's floating overlay. Most read the
 * game's Options through OptionsUtil, change one field and write the options back, doing nothing
 * when no options are loaded. launchGame chains these: it turns on level auto-loading and server
 * visibility, stamps the world's last-played time into its level file, then starts the float
 * activity in server mode. Others locate the game's folders on external storage, check the
 * installed version and look for the game's running process.
 */
package com.duowan.zaltalix.core.probe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.groundhog.mctools.archive.entity.Options;
import com.duowan.groundhog.mctools.archive.util.OptionsUtil;
import com.duowan.zaltalix.util.AppContext;
import com.mojang.util.LauncherMcVersion;
import com.mojang.util.McInstallInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class LaunchHelper {
	/**
	 * Returns the first index at or after offset where every byte of search matches, or -1 when
	 * none is found; the scan stops short of the array end by offset plus search.length.
	 */
	public static int indexOf(byte[] s, int offset, byte[] search) {
        for (int i = offset; i < s.length - offset - search.length; i++) {
            boolean found = true;
            for (int j = 0; j < search.length; j++) {
                if (s[i + j] != search[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    public static String getMpUsername() {
        String username = null;
        Options options = OptionsUtil.getInstance().getOptions();
        // Stays null when no options are loaded.
        if (options != null) {
            username = options.getMp_username();
        }
        return username;
    }

    /**
     * 设置游戏渲染距离
     */
    public static void setRenderDistance(int renderDistance) {
        Options options = OptionsUtil.getInstance().getOptions();
        if (options != null) {
            options.setGfx_renderdistance_new(String.valueOf(renderDistance));
            OptionsUtil.getInstance().writeOptions(options);
        }
    }

    public static void setUsername(String username) {
        Options options = OptionsUtil.getInstance().getOptions();
        if (options != null) {
            options.setMp_username(username);
            OptionsUtil.getInstance().writeOptions(options);
        }
    }

    public static void setAutoLoadLevel(boolean loadLevel) {
    	// The option is stored as the string "1" or "0" and written only when it differs, so
    	// repeated calls leave the options file untouched.
    	String loadStr = (loadLevel ? "1" : "0");
        Options op = OptionsUtil.getInstance().getOptions();
        if (op != null) {
            if (!loadStr.equals(op.getDev_autoloadlevel())) {
                op.setDev_autoloadlevel(loadStr);
                OptionsUtil.getInstance().writeOptions(op);
            }
        }
    }

    /**
     * 游戏存档目录
     */
    public static File getWorldDir() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    /**
     * 游戏资源包目录
     */
    public static File getResourcePackDir() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/resource_packs");
    }

    /**
     * The game's list of the resource packs it applies to every world.
     */
    public static File getResourcePackListFile() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/global_resource_packs.json");
    }

    /**
     * Scratch folder into which a downloaded map is unpacked before it is hosted.
     */
    public static File getTempWorldDir() {
        File dir = new File(AppStorage.baseDir, "temp_world");
        // Runs on every call; mkdirs returns false when the folder already exists, and that result
        // is ignored.
        dir.mkdirs();
        return dir;
    }

    /**
     * 游戏内名字: 1 到 16 个字符
     */
    public static boolean isValidGameName(String name) {
        // Length counts UTF-16 chars, so "" and any 17-char name fail.
        return name != null && name.length() >= 1 && name.length() <= 16;
    }

    /**
     * Starts the app's launcher screen; false when the app is not installed or has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 检测Minecraft是否已安装
     */
    public static boolean isMcInstalled(Context context) {
        return McInstallInfoUtil.isInstallMc(context);
    }

    /** Whether this launcher may start a game that is held back from some: the game is installed. */
    public static boolean isAllowed() {
        return isMcInstalled(AppContext.getApplication());
    }




    /**
     * 进入游戏<BR>
     */
    public static boolean launchGame(Context context, WorldItem worldItem, boolean isUdp, int maxCount) {
        setAutoLoadLevel(true);
        setServerVisible(true);
        // Its result is not checked: a world file that cannot be stamped does not stop the launch.
        updateLastPlayed(worldItem);
        // 启动浮窗 Activity
        if (!startFloatActivity(context, true, isUdp, maxCount)) {
            return false;
        }
        return true;
    }

    public static boolean startOverlay(Context context, boolean isUdp) {
        // Overlay mode: the game must not auto-load a level, and maxCount is sent as 0.
        setAutoLoadLevel(false);
        if (!startFloatActivity(context, false, isUdp, 0)) {
            return false;
        }
        return true;
    }

    public static boolean startFloatActivity(Context context, boolean isServer, boolean isUdp, int maxCount) {
        try {
            // First attempt uses an implicit intent with the action string; if no activity
            // answers, startActivity throws and the explicit class lookup below is tried.
            Intent installMcIntent = new Intent("com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity");
            installMcIntent.putExtra("is_server", isServer);
            installMcIntent.putExtra("is_udp", isUdp);
            installMcIntent.putExtra("max_count", maxCount);
            // NEW_TASK is needed because context may not be an Activity.
            installMcIntent.setFlags(installMcIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installMcIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // 方法无效再尝试Class.forName
                Class<?> activity = Class.forName("com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity");
                Intent installMcIntent = new Intent(context, activity);
                installMcIntent.putExtra("is_server", isServer);
                installMcIntent.putExtra("is_udp", isUdp);
                installMcIntent.putExtra("max_count", maxCount);
                installMcIntent.setFlags(installMcIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installMcIntent);

            } catch (Exception e1) {
                // Both attempts failed: the error goes to MobclickAgent and the method still
                // returns true.
                MobclickAgent.reportError(AppContext.getApplication(), e1);
                e1.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 更新存档最后一次运行时间
     */
    public static boolean updateLastPlayed(WorldItem worldItem) {
        InputStream fins = null;
        FileOutputStream os = null;
        try {
            if (worldItem != null) {

                // 1.修改时间
                File lastPlayedFile = worldItem.getLevelDat();
                fins = new FileInputStream(lastPlayedFile);
                // Reads the whole file into memory, sized by available() on the freshly opened
                // stream.
                byte[] lastPlayedArray = new byte[fins.available()];
                fins.read(lastPlayedArray);
                fins.close();

                byte[] keyBytes = "LastPlayed".getBytes();
                int keyIndex = indexOf(lastPlayedArray, 0, keyBytes);
                // Index 0 is treated like -1, so a key at the very start is not stamped.
                if (keyIndex > 0) {
                    ByteBuffer buff = ByteBuffer.wrap(lastPlayedArray);
                    buff.order(ByteOrder.LITTLE_ENDIAN);
                    long lastplay = System.currentTimeMillis() / 1000;
                    // Overwrites the 8 bytes after the key with the current time in seconds,
                    // little-endian; e.g. key at 100 with length 10 writes bytes 110 to 117 and
                    // leaves the file length unchanged.
                    buff.putLong(keyIndex + keyBytes.length, lastplay);
                    os = new FileOutputStream(lastPlayedFile);
                    os.write(buff.array());
                    os.close();
                } else {
                    return false;
                }
            } else {
                // A null world is logged as a process event instead of throwing.
                StatReporter.reportEventArgs("e_game_process", "world_item", "null");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Streams closed above are closed again here, which also covers the exception paths.
            IoUtils.close(fins);
            IoUtils.close(os);
        }
        return true;
    }


    /**
     * 确保用户名不为空<br>
     * <p/>
     * 如果mp_username选项为Steve或者空，修改mp_username
     */
    public static void ensureDefaultUsername() {
        String username = LaunchHelper.getMpUsername();
        // Null, "Steve" in any case, or blank names are replaced; null is checked first so trim
        // never sees it.
        if (username == null || org.apache.commons.lang3.StringUtils.equalsIgnoreCase(username, "Steve") || org.apache.commons.lang3.StringUtils.trim(username).isEmpty()) {
            // RandomUtils.nextInt excludes the upper bound, so the name ranges from Steve1000 to
            // Steve99999.
            LaunchHelper.setUsername("Steve" + org.apache.commons.lang3.RandomUtils.nextInt(1000, 100000));
        }

    }

    public static void setServerVisible(boolean v) {
        boolean b = v;
        int ret = b ? 1 : 0;
        Options op = OptionsUtil.getInstance().getOptions();
        if (op != null) {
            // An unset value is left unset; only an existing option is flipped, and only when it
            // differs.
            if (op.getMp_server_visible() != null) {
                if (ret != op.getMp_server_visible()) {
                    op.setMp_server_visible(ret);
                    OptionsUtil.getInstance().writeOptions(op);
                }
            }
        }

    }

    public static boolean isMinecraftPeRunning() {

        ActivityManager activityManager = AppContext.getActivityManager();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList != null) {
            if (appProcessList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo ra : appProcessList) {
                    // Exact process-name match; a null or empty process list gives false.
                    if (org.apache.commons.lang3.StringUtils.equals(ra.processName, "com.mojang.minecraftpe")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static LauncherMcVersion getMcVersion() {
        return LauncherMcVersion.fromVersionString(McInstallInfoUtil.getMCVersion(AppContext.getApplication()));
    }


    /**
     * 获取游戏版本详细信息
     */
    public static String getFullVersionString() {
        LauncherMcVersion v = getMcVersion();
        if (v == null) {
            return null;
        }
        return v.getMajor() + "." + v.getMinor() + "." + v.getPatch() + "." + v.getBeta();
    }

    /**
     * 获得游戏版本的简明信息(主版本 + 次版本)
     */
    public static String getShortVersionString() {
        LauncherMcVersion v = getMcVersion();
        if (v == null) {
            return null;
        }
        return v.getMajor() + "." + v.getMinor();
    }

}
