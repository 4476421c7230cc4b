/*
 * Holds download statistics for one object: identifiers, day, week, month and total counters,
 * per-day text records for week and month, and two timestamps, and McResource keeps one as statDl.
 * Values are only stored and returned; nothing here derives weekCount from weekRecord or
 * totalCount from the other counters, so they agree only if whoever sets them makes them agree.
 * toString prints all twelve fields, quoting the two record strings.
 */
package com.duowan.zaltalix.core.model.mcresource;

public class McStatDl {
    private int id;                     // id
    private int objectType;             // 对象类型,0:资源;其它待定
    private int platformType;           // 所属平台类型,0:游戏;1:盒子;2:网站
    private int objectId;               // 对象id
    /**
     * dayCount, weekCount and totalCount are longs here, while monthCount is an int and tops out
     * at 2147483647.
     */
    private long dayCount;              // 当天统计,从sys_value表获取
    private long weekCount;             // 当周总统计
    private long totalCount;            // 总数据
    /**
     * Stored as raw text; for a week of 3,0,5,1,2,4,6 nothing here sums it to 21 or checks that
     * seven values are present.
     */
    private String weekRecord;          // 每天数据,格式:"xx,xx,xx,xx,xx,xx,xx"
    /**
     * recordDate and createTime are raw longs; no unit is applied here, and unset values read 0.
     */
    private long recordDate;            // 日期
    private long createTime;            // 创建时间
    /**
     * Unlike the other counters this is an int, and it is set and read independently of
     * monthRecord.
     */
    private int monthCount;
    /**
     * Kept as raw text like weekRecord, with no parsing or length check.
     */
    private String monthRecord;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public long getDayCount() {
        return dayCount;
    }

    public void setDayCount(long dayCount) {
        this.dayCount = dayCount;
    }

    public long getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(long weekCount) {
        this.weekCount = weekCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public String getWeekRecord() {
        return weekRecord;
    }

    public void setWeekRecord(String weekRecord) {
        this.weekRecord = weekRecord;
    }

    public long getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    public String getMonthRecord() {
        return monthRecord;
    }

    public void setMonthRecord(String monthRecord) {
        this.monthRecord = monthRecord;
    }

    @Override
    public String toString() {
        return "McStatDl{" +
                "id=" + id +
                ", objectType=" + objectType +
                ", platformType=" + platformType +
                ", objectId=" + objectId +
                ", dayCount=" + dayCount +
                ", weekCount=" + weekCount +
                ", totalCount=" + totalCount +
                ", weekRecord='" + weekRecord + '\'' +
                ", recordDate=" + recordDate +
                ", createTime=" + createTime +
                ", monthCount=" + monthCount +
                ", monthRecord='" + monthRecord + '\'' +
                '}';
    }
}
