/*
 * Holds one tribe notice as a Realm-stored record that can also be passed between Android
 * components as a Parcelable. Every public getter and setter goes through a realmGet$ or realmSet$
 * accessor. The plain versions of those accessors here just read or write the backing field, so a
 * Realm proxy subclass can substitute database access. writeToParcel and the Parcel constructor
 * share one fixed field order. Both Dates travel as epoch milliseconds, with -1 standing for null.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.TribeNoticeRealmProxyInterface;

import java.util.Date;

public class TribeNotice extends RealmObject implements Parcelable, TribeNoticeRealmProxyInterface {

    /**
     * Twelve persisted fields; writeToParcel and the Parcel constructor handle them in this
     * declaration order, so adding or moving one means changing both methods in step.
     */
    private String id;
    private int fromBoxId;
    private int toBoxId;
    private int groupId;
    private int type;
    private int status;
    private Date createAt;
    private Date updateAt;
    private String errorDesc;
    private boolean read;
    private String pushData;
    private int operatorId;

    /**
     * Public no-argument constructor, which Realm needs to instantiate the class; every field
     * starts at its Java default.
     */
    public TribeNotice() {
    }

    /**
     * Reads through realmGet$id rather than the field so a managed Realm proxy can return the
     * stored value; the same pattern holds for every getter and setter below.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public int getFromBoxId() {
        return realmGet$fromBoxId();
    }

    public void setFromBoxId(int fromBoxId) {
        realmSet$fromBoxId(fromBoxId);
    }

    public int getToBoxId() {
        return realmGet$toBoxId();
    }

    public void setToBoxId(int toBoxId) {
        realmSet$toBoxId(toBoxId);
    }

    public int getGroupId() {
        return realmGet$groupId();
    }

    public void setGroupId(int groupId) {
        realmSet$groupId(groupId);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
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

    public String getErrorDesc() {
        return realmGet$errorDesc();
    }

    public void setErrorDesc(String errorDesc) {
        realmSet$errorDesc(errorDesc);
    }

    public boolean isRead() {
        return realmGet$read();
    }

    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public String getPushData() {
        return realmGet$pushData();
    }

    public void setPushData(String pushData) {
        realmSet$pushData(pushData);
    }

    public int getOperatorId() {
        return realmGet$operatorId();
    }

    public void setOperatorId(int operatorId) {
        realmSet$operatorId(operatorId);
    }

    /**
     * Rebuilds notices from a Parcel via the protected constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<TribeNotice> CREATOR = new Creator<TribeNotice>() {
        @Override
        public TribeNotice createFromParcel(Parcel in) {
            return new TribeNotice(in);
        }

        @Override
        public TribeNotice[] newArray(int size) {
            return new TribeNotice[size];
        }
    };

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads each value through its realmGet$ accessor, matching the getters, and writes the values
     * in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$id());
        dest.writeInt(realmGet$fromBoxId());
        dest.writeInt(realmGet$toBoxId());
        dest.writeInt(realmGet$groupId());
        dest.writeInt(realmGet$type());
        dest.writeInt(realmGet$status());
        // Dates go out as epoch milliseconds and a null Date is written as -1, so a notice with no
        // updateAt writes -1 in its place.
        dest.writeLong(realmGet$createAt() != null ? realmGet$createAt().getTime() : -1);
        dest.writeLong(realmGet$updateAt() != null ? realmGet$updateAt().getTime() : -1);
        dest.writeString(realmGet$errorDesc());
        // read travels as one byte: 1 for true, 0 for false.
        dest.writeByte(realmGet$read() ? (byte) 1 : (byte) 0);
        dest.writeString(realmGet$pushData());
        dest.writeInt(realmGet$operatorId());
    }

    /**
     * Restores a notice in writeToParcel's order; it assigns the fields directly instead of
     * through realmSet$, so the result is a plain unmanaged object.
     */
    protected TribeNotice(Parcel in) {
        this.id = in.readString();
        this.fromBoxId = in.readInt();
        this.toBoxId = in.readInt();
        this.groupId = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        long dCreateAt = in.readLong();
        // A stored -1 turns back into null; any other value becomes a Date at that millisecond, so
        // 1000 gives one second past the epoch.
        this.createAt = dCreateAt == -1 ? null : new Date(dCreateAt);
        long dUpdateAt = in.readLong();
        this.updateAt = dUpdateAt == -1 ? null : new Date(dUpdateAt);
        this.errorDesc = in.readString();
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel round-trips
        // exactly.
        this.read = in.readByte() != 0;
        this.pushData = in.readString();
        this.operatorId = in.readInt();
    }

    /**
     * Plain field accessors required by TribeNoticeRealmProxyInterface; for unmanaged objects they
     * are the real storage, and the getters and setters above depend on them.
     */
    @Override
    public Date realmGet$createAt() {
        return createAt;
    }

    @Override
    public String realmGet$errorDesc() {
        return errorDesc;
    }

    @Override
    public int realmGet$fromBoxId() {
        return fromBoxId;
    }

    @Override
    public int realmGet$groupId() {
        return groupId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$operatorId() {
        return operatorId;
    }

    @Override
    public String realmGet$pushData() {
        return pushData;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public int realmGet$toBoxId() {
        return toBoxId;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public Date realmGet$updateAt() {
        return updateAt;
    }

    @Override
    public void realmSet$createAt(Date createAt) {
        this.createAt = createAt;
    }

    @Override
    public void realmSet$errorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @Override
    public void realmSet$fromBoxId(int fromBoxId) {
        this.fromBoxId = fromBoxId;
    }

    @Override
    public void realmSet$groupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$operatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    @Override
    public void realmSet$pushData(String pushData) {
        this.pushData = pushData;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$toBoxId(int toBoxId) {
        this.toBoxId = toBoxId;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$updateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
