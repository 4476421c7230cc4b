/*
 * Players-in-game response parcelled as code followed by the GamePlayerInfo list; desc is not
 * written.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

public class GamePlayersInfoRsp extends BaseRsp implements Parcelable {
    public List<GamePlayerInfo> players = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    public GamePlayersInfoRsp() {
    }

    /**
     * This does not call super.writeToParcel, so only code and the list go out, and a reader must
     * not expect desc before them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeList(this.players);
    }

    /**
     * Refills an existing instance from a parcel in the same order as the Parcel constructor,
     * replacing players with a new list.
     */
    public void readFromParcel(Parcel source) {
        this.code = source.readInt();
        this.players = new ArrayList<GamePlayerInfo>();
        source.readList(this.players, getClass().getClassLoader());
    }

    protected GamePlayersInfoRsp(Parcel in) {
        this.code = in.readInt();
        this.players = new ArrayList<GamePlayerInfo>();
        // Element classes are loaded with this class's loader.
        in.readList(this.players, getClass().getClassLoader());
    }

    public static final Parcelable.Creator<GamePlayersInfoRsp> CREATOR = new Parcelable.Creator<GamePlayersInfoRsp>() {
        @Override
        public GamePlayersInfoRsp createFromParcel(Parcel source) {
            return new GamePlayersInfoRsp(source);
        }

        @Override
        public GamePlayersInfoRsp[] newArray(int size) {
            return new GamePlayersInfoRsp[size];
        }
    };
}
