/*
 * Holds one room player's id, game name, nickname part and three role flags; both names start
 * empty rather than null, so the panel can show them before they are set.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * A player as the room panel lists them: id, game name and the nickname part of the name
 * ("game name,nickname"), and whether the player hosts, is the local player or a friend.
 */
public class PlayerInfo {
    private int id;
    private String name = "";
    /**
     * Holds the part after the comma of "game name,nickname" and is what getNickName returns.
     */
    private String nameSuffix = "";
    private boolean owner;
    private boolean self;
    private boolean friend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The nickname part of the player's name. */
    public String getNickName() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    /**
     * Reads the owner flag that setOwner sets.
     */
    public boolean isHost() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
