/*
 * Holds an announcement response: an int code and a DataEntity with msg, id and a version that
 * starts at 0.
 */
package com.duowan.mcbox.serverapi.netgen;

public class AnnouncementRsp {

    public int code;
    public DataEntity data;


    public static class DataEntity {
        public String msg;
        public String id;
        public int version = 0;
    }
}
