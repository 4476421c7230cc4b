/*
 * Wraps the native game core. Every operation becomes a string array, with the operation name
 * first, passed to the native call method, and replies come back as string arrays. Building the
 * single instance loads the native libraries, registers CoreDispatcher's handlers and hands
 * Cpp2Jvm to native code so it can call back. The higher-level methods combine native calls with
 * launcher steps, such as writing the external server list or launching a world.
 */
package com.duowan.zaltalix.core;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.state.ExternalServerStore;
import com.duowan.mconline.core.GameState;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class McGameAgent {
    
    private McGameAgent() {
        // The libraries load in this order before any native method is used; setCallbackClass is
        // itself native, so it must come after loading.
        System.loadLibrary("mcnetwork");
        System.loadLibrary("substrate");
        System.loadLibrary("mccore");
        
        // Handlers are registered before native code learns of the callback class, so callbacks
        // that come right away find them.
        CoreDispatcher.getInstance().registerHandlers();
        
        setCallbackClass(Cpp2Jvm.class);
       
    }
    
    private native void setCallbackClass(Class<?> clazz);
    
    /**
     * Initialized when the class is first used, which runs the constructor and loads the
     * libraries.
     */
    private static McGameAgent instance = new McGameAgent();
    
    public native String[] call(String... args);
    
    private int startAsPlayer(int id, boolean skinVerify, String host, int port) {
        // The first reply element is parsed with toInt, so a reply that isn't a number yields 0.
        int createId = org.apache.commons.lang3.math.NumberUtils.toInt(callNative("startAsPlayer", id, skinVerify, host, port)[0]);
        com.a.a.b_2.a("====> nativeStartAsPlayer createId:%d  %s:%d", id, host, port);
        return createId;
    }
    
    public static McGameAgent getInstance() {
        return instance;
    }
    
    private void startAsHost(String host, int port) {
        com.a.a.b_2.a("====> nativeStartAsHost %s:%d", host, port);
        callNative("startAsHost", host, port);
    }
    
    private void init(int maxPlayers) {
        callNative("init", maxPlayers);
    }
    
    public void openSo(String path) {
        callNative("openSo", path);
    }
    
    public void setUdpHostPort(String host, int port) {
        callNative("setUdpHostPort", host, port);
    }
    
    public TreeMap<String, String> getPlayerList() {
        String[] ret = callNative("getPlayerList");
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The reply alternates key and value. The TreeMap sorts by key and keeps the last value of
        // a repeated key.
        for (int i = 0; i < ret.length; i += 2) {
            String key = ret[i];
            String value = ret[i + 1];
            map.put(key, value);
        }
        
        return map;
    }
    
    public void kickPlayer(int kickId) {
        callNative("kickOutPlayer", kickId);
    }
    
    public void patch(boolean hasSkin, int skinId) {
        callNative("patch", hasSkin, skinId);
    }
    
    public void recycle() {
        callNative("recycle");
    }
    
    public void remoteInit(boolean clientSideNetwork, boolean isEditor, int retryTimes) {
        callNative("remoteInit", clientSideNetwork, isEditor, retryTimes);
    }
    
    public void sendHandShake() {
        callNative("sendHandShake");
    }
    
    public void setMaxPlayerCount(int count) {
        callNative("setMaxPlayerCount", count);
    }
    
    public boolean startExternalServer(String title, int id, String host, int port) {
        // Skin verification is on only when a host is given.
        boolean skinVerify = StringUtils.isEmpty(host) ? false : true;
        int createId = startAsPlayer(id, skinVerify, host, port);
        
        ExternalServerStore store = new ExternalServerStore();
        store.removeByHost("127.0.0.1");
        
        // reset
        store = new ExternalServerStore("games/com.mojang/minecraftpe/external_server_.txt");
        store.delete().addServer(title, "127.0.0.1", String.format("%d", createId));
        
        return LaunchHelper.startOverlay(AppContext.getApplication(), skinVerify);
    }
    
    public void premove(int id) {
        callNative("premove", id);
    }
    
    public void playerHandshake(int value) {
        callNative("phandshake", value);
    }
    
    public void stop() {
        callNative("stop");
    }
    
    public void shutdown() {
        stop();
        LaunchHelper.setAutoLoadLevel(false);
    }
    
    public void startGame(int playerLimit) {
        // The limit is stored in GameState before native init receives it.
        GameState.getInstance().setPlayerLimit(playerLimit);
        init(playerLimit);
        LaunchHelper.setAutoLoadLevel(false);
        LaunchHelper.setServerVisible(true);
    }
    
    public void hostWorld(WorldItem world, String ip, int port, int limit) {
        startAsHost(ip, port);
        // Only a non-empty ip sets the mode passed to launchGame to true.
        boolean mode = StringUtils.isEmpty(ip) ? false : true;
        LaunchHelper.launchGame(AppContext.getApplication(), world, mode, limit);
    }
    
    public void pingPlayer(int id) {
        callNative("pping", id);
    }
    
    public String[] callNative(Object... args) {
        // Each argument becomes its String.valueOf text and null becomes an empty string, so
        // callNative("patch", true, 5) sends ["patch","true","5"].
        String[] res = new String[args.length];
        for (int i = 0; i < res.length; ++i) {
            if (args[i] == null) {
                res[i] = "";
            } else {
                res[i] = String.valueOf(args[i]);
            }
        }
        return call(res);
    }
    
}
