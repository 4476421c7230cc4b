/*
 * Only an empty EntityData holder type is declared, nested in an otherwise empty class.
 */
package com.duowan.groundhog.mctools.archive.io;

/**
 * Converts a world's entity data. Callers use only the result type, EntityData, which
 * EntityDataLoadListener receives once loading has finished.
 */
public class EntityDataConverter {

    public static class EntityData {
    }
}
