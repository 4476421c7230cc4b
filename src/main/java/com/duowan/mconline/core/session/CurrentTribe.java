/*
 * The fields are static and volatile, so a value set on one thread is seen by the next read on any
 * other. Name and id are set separately, and they read null and 0 until first set.
 */
package com.duowan.mconline.core.session;

/**
 * The tribe whose screens the user is in (the detail screen sets it), for the screens opened from
 * there.
 */
public class CurrentTribe {
    private static volatile String name;
    private static volatile long id;

    public static String getName() {
        return name;
    }

    public static void setName(String tribeName) {
        name = tribeName;
    }

    public static long getId() {
        return id;
    }

    public static void setId(long tribeId) {
        id = tribeId;
    }
}
