/*
 * Turns the mini-games' player changes into McGameAgent.callNative calls, and parses the one
 * answer it reads back, a player's position. Items pass through encode before they reach the core,
 * so the add, remove and armor calls share one text format. Location is the immutable form used to
 * teleport, while PlayerInfo and Position are filled field by field from a parsed answer.
 */
package com.duowan.mconline.core.jni;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.model.wov.Item;

/**
 * The local player in the game world, as the mini-games change him: items, armor, potion effects,
 * skin and where he stands; and where the other players of the world stand (the host's world
 * knows them all). An item goes to the core as "id:count:damage:name:color:enchants", the enchants
 * as "id/level" joined by commas.
 */
public class PlayerJni {

    /** A place in the world and the way a player there faces. */
    public static class Location {
        public final int x;
        public final int y;
        public final int z;
        public final int yaw;

        public Location(int x, int y, int z, int yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    public static class Position {
        public int x;
        public int y;
        public int z;
    }

    /** A player in the world: his position and facing. */
    public static class PlayerInfo {
        public String clientId;
        public Position position;
        public int yaw;
    }

    /** The player of the room with that client id as the world has him, or null when he is not in it. */
    public static PlayerInfo getPlayerInfo(String clientId) {
        // The core knows a player by game name, not client id, so the client id is mapped through
        // PlayerManager first.
        String name = PlayerManager.getInstance().getPlayer(clientId).gameName;
        String[] p = McGameAgent.getInstance().callNative("getPlayerPosition", name);
        // Fewer than four values means the world holds no such player. Otherwise four numbers are
        // expected, x, y, z and yaw, and a non-numeric one throws NumberFormatException.
        if (p.length < 4) {
            return null;
        }
        PlayerInfo info = new PlayerInfo();
        info.clientId = clientId;
        info.position = new Position();
        info.position.x = Integer.parseInt(p[0]);
        info.position.y = Integer.parseInt(p[1]);
        info.position.z = Integer.parseInt(p[2]);
        info.yaw = Integer.parseInt(p[3]);
        return info;
    }

    public static void teleport(Location l) {
        // Coordinates and yaw go as four separate arguments, in the same order getPlayerInfo reads
        // them back.
        McGameAgent.getInstance().callNative("teleport", l.x, l.y, l.z, l.yaw);
    }

    public static void addItem(Item item) {
        McGameAgent.getInstance().callNative("addItem", encode(item));
    }

    public static void removeItem(Item item) {
        McGameAgent.getInstance().callNative("removeItem", encode(item));
    }

    public static void clearItems() {
        McGameAgent.getInstance().callNative("clearItems");
    }

    public static void setArmor(int slot, Item item) {
        // Uses the same item text as addItem, with slot passed as a separate argument.
        McGameAgent.getInstance().callNative("setArmor", slot, encode(item));
    }

    public static void clearArmor() {
        McGameAgent.getInstance().callNative("clearArmor");
    }

    public static void addEffect(String effectName, int duration, int amplifier) {
        McGameAgent.getInstance().callNative("addEffect", effectName, duration, amplifier);
    }

    public static void clearEffects() {
        McGameAgent.getInstance().callNative("clearEffects");
    }

    /** Dresses the local player in a skin; slot is the skin's geometry (or "url" for a picture). */
    public static void setSkin(String slot, String skin) {
        McGameAgent.getInstance().callNative("setSkin", slot, skin);
    }

    public static void resetSkin() {
        McGameAgent.getInstance().callNative("resetSkin");
    }

    public static void spawnMob(String type) {
        McGameAgent.getInstance().callNative("spawnMob", type);
    }

    public static void clearMobs() {
        McGameAgent.getInstance().callNative("clearMobs");
    }

    static String encode(Item item) {
        StringBuilder enchants = new StringBuilder();
        // A null enchant list gives an empty last field, so the item text keeps six fields.
        if (item.enchants != null) {
            for (Enchant e : item.enchants) {
                // The comma goes before every enchant but the first, so none leads or trails.
                enchants.append(enchants.length() == 0 ? "" : ",").append(e.id).append('/').append(e.level);
            }
        }
        // Example: id 5, count 2, damage 0, no name or color, and enchants 16/1 and 19/2 give
        // "5:2:0:::16/1,19/2". A null name or color becomes an empty field, not "null".
        return item.id + ":" + item.count + ":" + item.damage + ":" + (item.customName == null ? "" : item.customName)
                + ":" + (item.color == null ? "" : item.color) + ":" + enchants;
    }
}
