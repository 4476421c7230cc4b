/*
 * Carries the player list of a room across process boundaries. A hand-written Parcelable writes
 * the code, then the player count, then each player's id and name. The Parcel constructor must
 * read them back in exactly that order. A mismatch shifts every later value.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the player-list query of a room: the answer code and the players in the room.
 * Parcelable, as the float service hands it to the overlay.
 */
public class GamePlayersInfo implements Parcelable {
    private int code = 0;
    private List<Player> players = new ArrayList<>();

    public GamePlayersInfo() {
    }

    /**
     * The read order must match writeToParcel: code, count, then id and name for each player.
     */
    protected GamePlayersInfo(Parcel in) {
        code = in.readInt();
        // The count written before the players tells the loop how many pairs to read. For example,
        // 2 gives two id and name reads.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            Player p = new Player();
            // The outer class can set Player's private fields because Java grants nested-class
            // access. Player has no setters of its own.
            p.id = in.readInt();
            p.name = in.readString();
            players.add(p);
        }
    }

    /**
     * Android finds this static CREATOR by name to rebuild the object, so it must stay public
     * static final.
     */
    public static final Creator<GamePlayersInfo> CREATOR = new Creator<GamePlayersInfo>() {
        @Override
        public GamePlayersInfo createFromParcel(Parcel in) {
            return new GamePlayersInfo(in);
        }

        @Override
        public GamePlayersInfo[] newArray(int size) {
            return new GamePlayersInfo[size];
        }
    };

    public int getCode() {
        return code;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller change what is parcelled.
     */
    public List<Player> getPlayers() {
        return players;
    }

    /**
     * The list must not be null when the object is parcelled, because writeToParcel calls size()
     * on it.
     */
    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        // The size goes first so the reader knows the count before the entries.
        dest.writeInt(players.size());
        for (Player p : players) {
            dest.writeInt(p.id);
            dest.writeString(p.name);
        }
    }

    public static class Player {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
