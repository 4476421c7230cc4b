/*
 * Describes one tribe as a Realm object that can also be packed into an Android Parcel: id, name,
 * owner, grade, location, member counts, status, timestamps, and an illegal value with its
 * message. Every public getter and setter delegates to the matching realmGet$/realmSet$ method,
 * and only those methods touch the fields. The parcel writer and the protected Parcel constructor
 * walk the same nineteen values in the same order. Short fields pass through int, and Date fields
 * pass through epoch milliseconds, with -1 standing for null.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.TribeInfoRealmProxyInterface;

import java.util.Date;

/**
 * The fields are private, so all access goes through the getters below and, beneath them, through
 * the realmGet$/realmSet$ overrides at the end of the class.
 */
public class TribeInfo extends RealmObject implements Parcelable, TribeInfoRealmProxyInterface {
    /**
     * The tribe id is a long, parcelled with writeLong and read back with readLong.
     */
    private long id;
    private String name;
    private String icon;
    private String description;
    private long ownerId;
    private String ownerName;
    /**
     * Stored as a short but written to the Parcel as an int and narrowed back on reading, so
     * values in the short range come back exact.
     */
    private short grade;
    private String typeIds;//权限ID组包含的权限类型id
    private String tagIds;
    private String province;
    private String city;
    private int memberTotal;
    private short status;//0部族状态正常，1部族已删除，2冻结
    /**
     * Either timestamp may be null; the parcel code carries null as -1 milliseconds.
     */
    private Date createAt;
    private Date updateAt;
    private int limitTotal;

    /**
     * These last three fields are also written last in the Parcel, after limitTotal.
     */
    private int category;
    private int illegal;
    private String illegalMsg;

    /**
     * Each getter/setter pair forwards to the proxy-interface accessor instead of the field, so an
     * override of realmGet$/realmSet$ sees every access made through this public API.
     */
    public int getIllegal() {
        return realmGet$illegal();
    }

    public void setIllegal(int illegal) {
        realmSet$illegal(illegal);
    }

    public String getIllegalMsg() {
        return realmGet$illegalMsg();
    }

    public void setIllegalMsg(String illegalMsg) {
        realmSet$illegalMsg(illegalMsg);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public long getOwnerId() {
        return realmGet$ownerId();
    }

    public void setOwnerId(long ownerId) {
        realmSet$ownerId(ownerId);
    }

    public String getOwnerName() {
        return realmGet$ownerName();
    }

    public void setOwnerName(String ownerName) {
        realmSet$ownerName(ownerName);
    }

    public short getGrade() {
        return realmGet$grade();
    }

    public void setGrade(short grade) {
        realmSet$grade(grade);
    }

    public String getTypeIds() {
        return realmGet$typeIds();
    }

    public void setTypeIds(String typeIds) {
        realmSet$typeIds(typeIds);
    }

    public String getTagIds() {
        return realmGet$tagIds();
    }

    public void setTagIds(String tagIds) {
        realmSet$tagIds(tagIds);
    }

    public String getProvince() {
        return realmGet$province();
    }

    public void setProvince(String province) {
        realmSet$province(province);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public int getMemberTotal() {
        return realmGet$memberTotal();
    }

    public void setMemberTotal(int memberTotal) {
        realmSet$memberTotal(memberTotal);
    }

    public short getStatus() {
        return realmGet$status();
    }

    public void setStatus(short status) {
        realmSet$status(status);
    }

    public Date getCreateAt() {
        return realmGet$createAt();
    }

    public void setCreateAt(Date createAt) {
        realmSet$createAt(createAt);
    }

    public Date getUpdateAt() {
        return realmGet$updateAt();
    }

    public void setUpdateAt(Date updateAt) {
        realmSet$updateAt(updateAt);
    }

    public int getLimitTotal() {
        return realmGet$limitTotal();
    }

    public void setLimitTotal(int limitTotal) {
        realmSet$limitTotal(limitTotal);
    }

    public int getCategory() {
        return realmGet$category();
    }

    public void setCategory(int category) {
        realmSet$category(category);
    }

    /**
     * Realm requires a public no-argument constructor on model classes. This one leaves numbers at
     * zero and strings and dates at null.
     */
    public TribeInfo() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. The Parcel constructor below must read the same
        // types in the same sequence, or every later field is read from the wrong position.
        dest.writeLong(this.realmGet$id());
        dest.writeString(this.realmGet$name());
        dest.writeString(this.realmGet$icon());
        dest.writeString(this.realmGet$description());
        dest.writeLong(this.realmGet$ownerId());
        dest.writeString(this.realmGet$ownerName());
        // Parcel offers no short writer, so grade and status go out as ints, and the reader casts
        // them back to short.
        dest.writeInt(this.realmGet$grade());
        dest.writeString(this.realmGet$typeIds());
        dest.writeString(this.realmGet$tagIds());
        dest.writeString(this.realmGet$province());
        dest.writeString(this.realmGet$city());
        dest.writeInt(this.realmGet$memberTotal());
        dest.writeInt(this.realmGet$status());
        // A null date is written as -1; otherwise its epoch milliseconds are written. For example,
        // a Date of 1000 ms is written as 1000 and rebuilt as new Date(1000).
        dest.writeLong(this.realmGet$createAt() != null ? this.realmGet$createAt().getTime() : -1);
        dest.writeLong(this.realmGet$updateAt() != null ? this.realmGet$updateAt().getTime() : -1);
        dest.writeInt(this.realmGet$limitTotal());
        dest.writeInt(this.realmGet$category());
        dest.writeInt(this.realmGet$illegal());
        dest.writeString(this.realmGet$illegalMsg());
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them, through the realmSet$
     * methods, so the same accessor path is used as everywhere else.
     */
    protected TribeInfo(Parcel in) {
        this.realmSet$id(in.readLong());
        this.realmSet$name(in.readString());
        this.realmSet$icon(in.readString());
        this.realmSet$description(in.readString());
        this.realmSet$ownerId(in.readLong());
        this.realmSet$ownerName(in.readString());
        // This narrowing cast keeps the value, because the int came from a short on the writing
        // side.
        this.realmSet$grade((short) in.readInt());
        this.realmSet$typeIds(in.readString());
        this.realmSet$tagIds(in.readString());
        this.realmSet$province(in.readString());
        this.realmSet$city(in.readString());
        this.realmSet$memberTotal(in.readInt());
        // Status is restored the same way as grade, by narrowing the int back to short.
        this.realmSet$status((short) in.readInt());
        long tmpCreateAt = in.readLong();
        // -1 is turned back into null, mirroring the writer; any other value becomes a Date at
        // that many milliseconds.
        this.realmSet$createAt(tmpCreateAt == -1 ? null : new Date(tmpCreateAt));
        long tmpUpdateAt = in.readLong();
        this.realmSet$updateAt(tmpUpdateAt == -1 ? null : new Date(tmpUpdateAt));
        this.realmSet$limitTotal(in.readInt());
        this.realmSet$category(in.readInt());
        this.realmSet$illegal(in.readInt());
        this.realmSet$illegalMsg(in.readString());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<TribeInfo> CREATOR = new Creator<TribeInfo>() {
        @Override
        public TribeInfo createFromParcel(Parcel source) {
            return new TribeInfo(source);
        }

        @Override
        public TribeInfo[] newArray(int size) {
            return new TribeInfo[size];
        }
    };

    /**
     * The realmGet$/realmSet$ methods below implement the proxy interface and are the only code
     * that reads or writes the fields directly.
     */
    @Override
    public int realmGet$category() {
        return category;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public Date realmGet$createAt() {
        return createAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public short realmGet$grade() {
        return grade;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$illegal() {
        return illegal;
    }

    @Override
    public String realmGet$illegalMsg() {
        return illegalMsg;
    }

    @Override
    public int realmGet$limitTotal() {
        return limitTotal;
    }

    @Override
    public int realmGet$memberTotal() {
        return memberTotal;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public String realmGet$ownerName() {
        return ownerName;
    }

    @Override
    public String realmGet$province() {
        return province;
    }

    @Override
    public short realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$tagIds() {
        return tagIds;
    }

    @Override
    public String realmGet$typeIds() {
        return typeIds;
    }

    @Override
    public Date realmGet$updateAt() {
        return updateAt;
    }

    /**
     * The setters only store the value; none of them checks ranges, nulls or the status codes
     * listed on the field.
     */
    @Override
    public void realmSet$category(int category) {
        this.category = category;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$createAt(Date createAt) {
        this.createAt = createAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$grade(short grade) {
        this.grade = grade;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$illegal(int illegal) {
        this.illegal = illegal;
    }

    @Override
    public void realmSet$illegalMsg(String illegalMsg) {
        this.illegalMsg = illegalMsg;
    }

    @Override
    public void realmSet$limitTotal(int limitTotal) {
        this.limitTotal = limitTotal;
    }

    @Override
    public void realmSet$memberTotal(int memberTotal) {
        this.memberTotal = memberTotal;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ownerId(long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void realmSet$ownerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public void realmSet$province(String province) {
        this.province = province;
    }

    @Override
    public void realmSet$status(short status) {
        this.status = status;
    }

    @Override
    public void realmSet$tagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    @Override
    public void realmSet$typeIds(String typeIds) {
        this.typeIds = typeIds;
    }

    @Override
    public void realmSet$updateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
