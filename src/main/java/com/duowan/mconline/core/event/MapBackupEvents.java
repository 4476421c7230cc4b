/*
 * Carries the zip path of a finished world backup in one immutable event object for subscribers.
 */
package com.duowan.mconline.core.event;

/**
 * Events of the world backups (MapBackupUtils), posted on the EventBus.
 */
public class MapBackupEvents {

    /**
     * A backup was written; path is its zip file.
     */
    public static class BackupCreated {
        public final String path;

        public BackupCreated(String path) {
            this.path = path;
        }
    }
}
