/*
 * Carries an owner and a player record, each with the same five int counters, and passes both
 * through an Android Parcel. The outer writer nests each record with writeParcelable, which
 * records the record's class name. The outer Parcel constructor reads the records back in the same
 * order, using that class's loader.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户游戏数据
 */
public class UserGameDataInfo implements Parcelable {

    /**
     * Either record may be null. writeParcelable writes a null marker for it, and readParcelable
     * returns null again.
     */
    public OwnerEntity owner;
    public PlayerEntity player;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Owner is written before player, which is the order the Parcel constructor reads them in.
        // Swapping only one side would assign an OwnerEntity to the player field and fail with a
        // ClassCastException.
        dest.writeParcelable(this.owner, flags);
        dest.writeParcelable(this.player, flags);
    }

    public UserGameDataInfo() {
    }

    protected UserGameDataInfo(Parcel in) {
        // The class loader lets the Parcel find the nested class named in the stream; the default
        // loader may not see app classes.
        this.owner = in.readParcelable(OwnerEntity.class.getClassLoader());
        this.player = in.readParcelable(PlayerEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserGameDataInfo> CREATOR = new Parcelable.Creator<UserGameDataInfo>() {
        @Override
        public UserGameDataInfo createFromParcel(Parcel source) {
            return new UserGameDataInfo(source);
        }

        @Override
        public UserGameDataInfo[] newArray(int size) {
            return new UserGameDataInfo[size];
        }
    };

    /**
     * Its only declared constructor is the protected Parcel one, so outside this package and its
     * subclasses, instances come from CREATOR or from reflection.
     */
    public static class PlayerEntity implements Parcelable {

        public int roomTimes;
        public int roomSecs;
        public int totalJoinRoom;
        public int successJoinRoom;
        public int successRate;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These five ints must stay in step with the Parcel constructor below. A new field has
            // to be added at the same position in both.
            dest.writeInt(this.roomTimes);
            dest.writeInt(this.roomSecs);
            dest.writeInt(this.totalJoinRoom);
            dest.writeInt(this.successJoinRoom);
            dest.writeInt(this.successRate);
        }

        protected PlayerEntity(Parcel in) {
            this.roomTimes = in.readInt();
            this.roomSecs = in.readInt();
            this.totalJoinRoom = in.readInt();
            this.successJoinRoom = in.readInt();
            this.successRate = in.readInt();
        }

        public static final Parcelable.Creator<PlayerEntity> CREATOR = new Parcelable.Creator<PlayerEntity>() {
            @Override
            public PlayerEntity createFromParcel(Parcel source) {
                return new PlayerEntity(source);
            }

            @Override
            public PlayerEntity[] newArray(int size) {
                return new PlayerEntity[size];
            }
        };
    }

    /**
     * Same layout as PlayerEntity but a separate class, so a stream written for one cannot be read
     * as the other.
     */
    public static class OwnerEntity implements Parcelable {

        public int roomTimes;
        public int roomSecs;
        public int totalJoinRoom;
        public int successJoinRoom;
        public int successRate;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.roomTimes);
            dest.writeInt(this.roomSecs);
            dest.writeInt(this.totalJoinRoom);
            dest.writeInt(this.successJoinRoom);
            dest.writeInt(this.successRate);
        }

        protected OwnerEntity(Parcel in) {
            this.roomTimes = in.readInt();
            this.roomSecs = in.readInt();
            this.totalJoinRoom = in.readInt();
            this.successJoinRoom = in.readInt();
            this.successRate = in.readInt();
        }

        public static final Parcelable.Creator<OwnerEntity> CREATOR = new Parcelable.Creator<OwnerEntity>() {
            @Override
            public OwnerEntity createFromParcel(Parcel source) {
                return new OwnerEntity(source);
            }

            @Override
            public OwnerEntity[] newArray(int size) {
                return new OwnerEntity[size];
            }
        };
    }
}
