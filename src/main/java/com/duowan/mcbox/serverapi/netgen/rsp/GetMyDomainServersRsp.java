/*
 * Holds the server's list of domain servers for the current user. Each entry is a `DataBean` that
 * can cross Android component boundaries as a `Parcel`. Its Parcel constructor and `writeToParcel`
 * handle the same 18 fields in the same order, so adding, removing or reordering a field must be
 * done in both places at once.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetMyDomainServersRsp extends BaseRsp {

    /**
     * One entry per server. It stays null if the response carries no list.
     */
    public List<DataBean> data;

    /**
     * Implements `Parcelable` so that one server entry can be passed on its own, for example
     * inside `PrepareDomainGameRsp`.
     */
    public static class DataBean implements Parcelable {

        public int sid;
        public String serverName = "";
        public String ownerName;
        public String avatarUrl;
        public int creatorId;
        public int ownerId;
        public String creatorName;
        public int status;
        public String gameVer;
        public String udpIp;
        public int udpPort;
        public String ip;
        public int port;
        public int curPlayers;
        /**
         * The defaults for `maxPlayers`, `gameMode`, `serverName` and `iamOwner` apply only to
         * beans built with the no-arg constructor. The Parcel constructor overwrites every field.
         */
        public int maxPlayers = 10;
        public int gameMode = 0;
        //gameStatus  1- 镜像准备中,2- 镜像加载中,3- 镜像已准备好,9- 游戏结束中,10- 游戏结束
        public int gameStatus;
        public boolean iamOwner = false;

        public DataBean() {}

        /**
         * Reads fields positionally, in exactly the order `writeToParcel` writes them. One
         * mismatch shifts every later read and corrupts the bean. `readString` returns null where
         * null was written, so `serverName` can end up null despite its default.
         */
        protected DataBean(Parcel in) {
            sid = in.readInt();
            serverName = in.readString();
            ownerName = in.readString();
            avatarUrl = in.readString();
            creatorId = in.readInt();
            ownerId = in.readInt();
            creatorName = in.readString();
            status = in.readInt();
            gameVer = in.readString();
            udpIp = in.readString();
            udpPort = in.readInt();
            ip = in.readString();
            port = in.readInt();
            curPlayers = in.readInt();
            maxPlayers = in.readInt();
            gameMode = in.readInt();
            gameStatus = in.readInt();
            // The boolean travels as a single byte: any nonzero value reads back as true, to match
            // the 1/0 written below.
            iamOwner = in.readByte() != 0;
        }

        /**
         * Lets Android rebuild beans from a `Parcel`, one at a time or as arrays.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(sid);
            dest.writeString(serverName);
            dest.writeString(ownerName);
            dest.writeString(avatarUrl);
            dest.writeInt(creatorId);
            dest.writeInt(ownerId);
            dest.writeString(creatorName);
            dest.writeInt(status);
            dest.writeString(gameVer);
            dest.writeString(udpIp);
            dest.writeInt(udpPort);
            dest.writeString(ip);
            dest.writeInt(port);
            dest.writeInt(curPlayers);
            dest.writeInt(maxPlayers);
            dest.writeInt(gameMode);
            dest.writeInt(gameStatus);
            dest.writeByte((byte) (iamOwner ? 1 : 0));
        }
    }
}
