/*
 * Singleton that holds the signed-in user's session and mirrors each value into the "user_shared"
 * SharedPreferences. The session covers the user record, the pomelo token, the gate host and port,
 * the activated flag, the IM token and the visitor id. Each setter updates its field and then
 * persists it with apply(). load() reads everything back from preferences and then reconciles the
 * visitor id with a ".vid" backup file. handleLogin fills the session from a login response, and
 * logout clears every part except the visitor id. Until load() or a setter runs, readers see only
 * the field initializers.
 */
package com.duowan.zaltalix.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.duowan.mconline.core.Resource;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 管理登陆用户，需要持久化保存
 */
public class UserSession {
    /**
     * Created eagerly; with the private constructor this instance is the only one, reached through
     * getInstance.
     */
    private static UserSession instance = new UserSession();

    private String gateHost;
    private int gatePort;
    private String pomeloToken;
    /**
     * Each save and load method reassigns this handle before using it, so no method relies on an
     * earlier call having set it.
     */
    private SharedPreferences prefs;
    private UserSimple userInfo = null;
    private String imToken = "";
    /**
     * The initializer is true, but load() replaces it with the stored flag, which defaults to
     * false when no value has been saved.
     */
    private boolean activated = true;
    /**
     * No setter is shown, so this stays 24; FriendService.getPingValue uses it as its base value.
     */
    private long retentionHours = 24;
    private Gson gson = new Gson();
    /**
     * 0 means no visitor id. Values of at least 1000000000 count as visitor ids in isConnectable,
     * in the file backup and, above that bound, in isVisitor.
     */
    private long visitorUserId = 0;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    private void saveVisitorUserId(long userId) {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("key_visitor_user_id", userId);
        prefsEditor.apply();
    }


    /**
     * Tries external storage under "zaltalix" first, then the download cache directory; returns
     * null only when an IOException is thrown.
     */
    private File getVidFile(String fileName) {
        try {
            // The file is looked up in a "zaltalix" folder on external storage, and the folder is
            // created if missing. The download cache directory is used only when createNewFile
            // reports false; if it throws instead, the catch returns null.
            File backUpFile = new File(Environment.getExternalStorageDirectory() + "/zaltalix", fileName);
            if (backUpFile.exists())
                return backUpFile;
            backUpFile.getParentFile().mkdirs();
            if (backUpFile.createNewFile())
                return backUpFile;
            backUpFile = new File(Environment.getDownloadCacheDirectory(), fileName);
            if (!backUpFile.exists())
                backUpFile.createNewFile();
            return backUpFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveVisitorIdToFile(long userId) {
        // Ids below 1000000000 are never written, so a 0 or an ordinary user id cannot overwrite a
        // stored visitor id; 999999999, for example, is skipped.
        if (userId < 1000000000)
            return;
        try {
            File file = getVidFile(".vid");
            // writeStringToFile replaces the file's content with the id's decimal text.
            if (file != null)
                org.apache.commons.io.FileUtils.writeStringToFile(file, String.valueOf(userId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadVisitorIdFromFile() {
        try {
            File file = getVidFile(".vid");
            if (file != null) {
                String content = org.apache.commons.io.FileUtils.readFileToString(file);
                // toLong yields 0 for empty or non-numeric text, so a freshly created empty file
                // reads as 0.
                long saved = org.apache.commons.lang3.math.NumberUtils.toLong(content);
                // When the file holds no usable id, the id loaded from preferences is written
                // back, subject to the 1000000000 floor in saveVisitorIdToFile.
                if (saved == 0)
                    saveVisitorIdToFile(visitorUserId);
                // The preferences id wins only when it is above 1000000000; otherwise the file
                // value replaces it. For example, preferences 0 and file "1234567890" give
                // 1234567890, while preferences 0 and an empty file give 0.
                if (visitorUserId <= 1000000000)
                    visitorUserId = saved;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveHasLogin(boolean hasLogin) {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("has_login", hasLogin);
        prefsEditor.apply();
    }

    private void saveImToken(String imToken) {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("key_im_token", imToken);
        prefsEditor.apply();
    }

    private void clearImToken() {
        imToken = "";
        saveImToken(imToken);
    }

    private void saveActivated() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("key_is_activate", activated);
        prefsEditor.apply();
    }

    private void loadActivated() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        activated = prefs.getBoolean("key_is_activate", false);
    }

    private void deactivate() {
        activated = false;
        saveActivated();
    }

    /**
     * Static and reads preferences directly, so it works before load(). The flag is set true only
     * by setUserInfo once isLoginReady holds, and set false by logout.
     */
    public static boolean hasLogin() {
        SharedPreferences sp = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        return sp.getBoolean("has_login", false);
    }

    private void saveUserInfo() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Gson writes a null userInfo as the JSON text null, which loadUserInfo's fromJson turns
        // back into a null user.
        String str_user = gson.toJson(userInfo, UserSimple.class);
        prefsEditor.putString("key_userinfo", str_user);
        prefsEditor.apply();
    }

    private void loadUserInfo() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        String userStr = prefs.getString("key_userinfo", null);
        // When the key is absent, userInfo keeps its current in-memory value.
        if (userStr != null)
            userInfo = gson.fromJson(userStr, UserSimple.class);
    }

    private void clearUserInfo() {
        userInfo = null;
        saveUserInfo();
    }

    private void savePomeloToken() {
        prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // For SharedPreferences, putString with null removes the key, so after clearPomeloToken,
        // loadPomeloToken gets its null default.
        prefsEditor.putString("key_pomelo_token", pomeloToken);
        prefsEditor.apply();
    }

    private void clearPomeloToken() {
        pomeloToken = null;
        savePomeloToken();
    }

    private void loadImToken() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        imToken = prefs.getString("key_im_token", "");
    }

    private void loadVisitorUserId() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        visitorUserId = prefs.getLong("key_visitor_user_id", 0);
    }

    private void loadPomeloToken() {
        this.prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        pomeloToken = prefs.getString("key_pomelo_token", null);
    }

    private void saveGateHost() {
        prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("key_gate_host", gateHost);
        // Host and port are written in the same edit, so loadGateHost always restores a matching
        // pair.
        prefsEditor.putInt("key_gate_port", gatePort);
        prefsEditor.apply();
    }

    private void loadGateHost() {
        prefs = AppContext.getSharedPreferences2("user_shared", Context.MODE_PRIVATE);
        gateHost = prefs.getString("key_gate_host", null);
        gatePort = prefs.getInt("key_gate_port", 0);
    }

    private void clearGateHost() {
        gateHost = null;
        gatePort = 0;
        saveGateHost();
    }

    /**
     * The user is persisted first, and has_login is raised only if isLoginReady passes. During
     * handleLogin that check sees the gate host from before this login, because setGateHost runs
     * later. The visitor id is then re-saved on every call, even when it has not changed.
     */
    public void setUserInfo(UserSimple userInfo) {
        this.userInfo = userInfo;
        saveUserInfo();
        if (isLoginReady())
            saveHasLogin(true);
        saveVisitorUserId(visitorUserId);
        saveVisitorIdToFile(visitorUserId);
    }

    public void handleLogin(LoginOnlineResponse loginInfo) {
        UserSimple userInfo = new UserSimple();
        // The login uid becomes both the visitor id and the user id, so isVisitor holds afterwards
        // whenever the uid is above 1000000000.
        visitorUserId = loginInfo.getUid();
        userInfo.setUserId(visitorUserId);
        setUserInfo(userInfo);
        setPomeroToken(loginInfo.getToken());
        List<LoginOnlineResponse.GameServersEntity> servers = loginInfo.getGameServers();
        // Only the first game server is used; getGameServers must return a non-null list.
        if (!servers.isEmpty()) {
            LoginOnlineResponse.GameServersEntity server = servers.get(0);
            setGateHost(server.getIp(), server.getPort());
        }
        // Only an activate value of 1 marks the account activated; any other value stores false.
        setActivated(loginInfo.getActivate() == 1);
    }

    public void setImToken(String token) {
        imToken = token;
        saveImToken(token);
    }

    public void setGateHost(String host, int port) {
        this.gateHost = host;
        this.gatePort = port;
        saveGateHost();
    }

    public void setActivated(boolean activated) {
        // Stores the given value.
        this.activated = activated;
        saveActivated();
    }

    /**
     * Preferences are read first and the file last, because loadVisitorIdFromFile compares against
     * the visitor id loaded from preferences.
     */
    public void load() {
        loadUserInfo();
        loadPomeloToken();
        loadGateHost();
        loadActivated();
        loadVisitorUserId();
        loadImToken();
        loadVisitorIdFromFile();
    }

    public void setPomeroToken(String token) {
        this.pomeloToken = token;
        savePomeloToken();
    }

    public String getImToken() {
        return imToken;
    }

    public UserSimple getUserInfo() {
        return userInfo;
    }

    public long getUserId() {
        if (userInfo == null)
            return 0;
        return userInfo.getUserId();
    }

    public boolean isLoginReady() {
        // A non-empty nickname is required, and the UserSimple built in handleLogin sets only the
        // user id.
        return userInfo != null && !StringUtils.isEmpty(userInfo.getNickName()) && gateHost != null && gatePort != 0;
    }

    /**
     * 是否可连接到服务器
     * 1,token不能为空
     * 2,游客id有效或userId大于0
     * 3,网关服务器不为空
     */
    public boolean isConnectable() {
        // Example: token "abc", visitor id 0, user id 42 and gate "h":8080 give true. A visitor id
        // of exactly 1000000000 also passes here (>=), while isVisitor needs more than that.
        return !StringUtils.isEmpty(getPomeloToken())
                && (visitorUserId >= 1000000000 || (userInfo != null && userInfo.getUserId() > 0))
                && gateHost != null && gatePort != 0;
    }

    public boolean isVisitor() {
        // A session is a visitor only when the stored user's id equals the visitor id.
        return userInfo != null && visitorUserId == userInfo.getUserId() && visitorUserId > 1000000000;
    }

    public String getDisplayName() {
        // Both a missing user and a visitor get the localized visitor_name string instead of a
        // nickname.
        if (userInfo == null || isVisitor()) {
            Context app = AppContext.getApplication();
            return app.getString(Resource.StringRes.visitor_name);
        } else
            return userInfo.getNickName();
    }

    /**
     * visitorUserId is left untouched, so it survives logout in memory, in preferences and in the
     * .vid file.
     */
    public void logout() {
        saveHasLogin(false);
        clearUserInfo();
        clearPomeloToken();
        clearGateHost();
        deactivate();
        clearImToken();
    }

    public String getGateHost() {
        return gateHost;
    }

    public int getGatePort() {
        return gatePort;
    }

    public String getPomeloToken() {
        return pomeloToken;
    }

    public long getRetentionHours() {
        return retentionHours;
    }

    public long getVisitorUserId() {
        return visitorUserId;
    }

    /**
     * IM stays off until a login has marked the account activated, and again after logout.
     */
    public boolean isImDisabled() {
        return !activated;
    }

    /**
     * Replacing the user goes through setUserInfo, so the blank record is persisted and the
     * visitor id is re-saved.
     */
    public void resetUserInfo() {
        setUserInfo(new UserSimple());
    }
}
