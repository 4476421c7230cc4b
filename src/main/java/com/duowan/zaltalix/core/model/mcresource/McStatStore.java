/*
 * Holds favourite statistics for one object with the same twelve fields as McStatDl, and
 * McResource keeps one as statStore. The difference is type: dayCount, weekCount and totalCount
 * are ints here, so each ranges up to 2147483647, and copying from McStatDl's long counters needs
 * a narrowing cast. Setters store values unchecked and nothing is derived from the record strings.
 * toString prints all twelve fields.
 */
package com.duowan.zaltalix.core.model.mcresource;

public class McStatStore {
    private int id;                     // id
    private int objectType;             // 对象类型,0:资源;其它待定
    private int platformType;           // 所属平台类型,0:游戏;1:盒子;2:网站
    private int objectId;               // 对象id
    /**
     * A value beyond int range cannot pass through these setters; a caller holding a long must
     * narrow it, and (int) 3000000000L becomes -1294967296.
     */
    private int dayCount;              // 当天统计,从sys_value表获取
    private int weekCount;             // 当周总统计
    private int totalCount;            // 总数据
    /**
     * Raw text such as 1,0,2,0,0,3,1 for a week; weekCount is not computed from it, so a stored 7
     * and this record's sum of 7 agree only if set that way.
     */
    private String weekRecord;          // 每天数据,格式:"xx,xx,xx,xx,xx,xx,xx"
    /**
     * recordDate and createTime stay longs, unlike the counters; no unit is applied here.
     */
    private long recordDate;            // 日期
    private long createTime;            // 创建时间
    /**
     * monthCount and monthRecord behave like the weekly pair and are likewise not derived from
     * each other.
     */
    private int monthCount;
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

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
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
        return "McStatStore{" +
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
