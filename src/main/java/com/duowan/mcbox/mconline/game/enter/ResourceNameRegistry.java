/*
 * Process-wide map from integer resource IDs to names, held in one eagerly created instance. put
 * replaces any earlier name for the same ID, and get returns null for an ID never registered.
 */
package com.duowan.mcbox.mconline.game.enter;

import java.util.Map;
import java.util.TreeMap;

/**
 * 管理资源ID和名字的对应
 */
public class ResourceNameRegistry {

    private static ResourceNameRegistry instance = new ResourceNameRegistry();

    private Map<Integer, String> names = new TreeMap<Integer, String>();

    private ResourceNameRegistry() {
    }

    public static ResourceNameRegistry getInstance() {
        return instance;
    }

    /**
     * 根据字符串ID，获取字符串名字
     */
    public String get(int stringId) {
        return names.get(stringId);
    }

    /**
     * 缓存资源ID和资源名字，方便获取
     */
    public void put(int id, String name) {
        names.put(id, name);
    }

}
