// Stand-in for the part of the game's native core that the mini-games' overlay reaches: the
// local player's inventory, armor, effects and skin, the positions of the players in the world,
// the mobs spawned in it. A plain stand-in: no world is simulated. GameCore hands it the commands
// below and it keeps the state they leave; the game's own happenings (a player killed, hit, or
// walking somewhere) are put in from outside, as the world would, and reported back through the
// callback class like the core's other reports.
//   addItem <item> / removeItem <item> / clearItems         the local player's inventory
//   setArmor <slot> <item> / clearArmor                     the armor worn
//   addEffect <name> <duration> <amplifier> / clearEffects  potion effects
//   setSkin <slot> <skin> / resetSkin                       the local player's skin
//   teleport <x> <y> <z> <yaw>                              moves the local player
//   getPlayerPosition <name>                                x, y, z, yaw; nothing when absent
//   spawnMob <type> / clearMobs                             mobs spawned in the world
//   playMusic <mode> / playSound <effect>                   the mini-game's music and effects
//   setNameTag <text> / setGameRunning <bool> / respawn     the player's tag, a match on, a respawn
// An item is "id:count:damage:name:color:enchants" as PlayerJni writes it; removeItem takes
// the first of the same id and name.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameWorld {

    private static final String[] NONE = new String[0];

    private static final List<String> inventory = new ArrayList<String>();
    private static final Map<Integer, String> armor = new TreeMap<Integer, String>();
    private static final List<String> effects = new ArrayList<String>();
    private static final List<String> mobs = new ArrayList<String>();
    private static String skin = "";
    private static String music = "";
    private static String nameTag = "";
    private static boolean gameRunning;
    private static int respawns;
    private static final List<String> sounds = new ArrayList<String>();
    private static final Map<String, int[]> positions = new TreeMap<String, int[]>();

    private GameWorld() {
    }

    static boolean handles(String command) {
        switch (command) {
            case "addItem":
            case "removeItem":
            case "clearItems":
            case "setArmor":
            case "clearArmor":
            case "addEffect":
            case "clearEffects":
            case "setSkin":
            case "resetSkin":
            case "teleport":
            case "getPlayerPosition":
            case "spawnMob":
            case "clearMobs":
            case "playMusic":
            case "playSound":
            case "setNameTag":
            case "setGameRunning":
            case "respawn":
                return true;
            default:
                return false;
        }
    }

    static synchronized String[] apply(String[] args, String localName) {
        switch (args[0]) {
            case "addItem":
                inventory.add(args[1]);
                break;
            case "removeItem":
                removeItem(args[1]);
                break;
            case "clearItems":
                inventory.clear();
                break;
            case "setArmor":
                armor.put(Integer.parseInt(args[1]), args[2]);
                break;
            case "clearArmor":
                armor.clear();
                break;
            case "addEffect":
                effects.add(args[1] + ":" + args[2] + ":" + args[3]);
                break;
            case "clearEffects":
                effects.clear();
                break;
            case "setSkin":
                skin = args[1] + ":" + args[2];
                break;
            case "resetSkin":
                skin = "";
                break;
            case "teleport":
                positions.put(localName, new int[]{Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                        Integer.parseInt(args[3]), Integer.parseInt(args[4])});
                break;
            case "getPlayerPosition": {
                int[] p = positions.get(args[1]);
                return p == null ? NONE : new String[]{String.valueOf(p[0]), String.valueOf(p[1]),
                        String.valueOf(p[2]), String.valueOf(p[3])};
            }
            case "spawnMob":
                mobs.add(args[1]);
                break;
            case "clearMobs":
                mobs.clear();
                break;
            case "playMusic":
                music = args[1];
                break;
            case "playSound":
                sounds.add(args[1]);
                break;
            case "setNameTag":
                nameTag = args[1];
                break;
            case "setGameRunning":
                gameRunning = Boolean.parseBoolean(args[1]);
                break;
            case "respawn":
                respawns++;
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
        return NONE;
    }

    /** The first item of the same id and name goes (as the game matches an item). */
    private static void removeItem(String item) {
        String[] wanted = item.split(":", -1);
        for (int i = 0; i < inventory.size(); i++) {
            String[] have = inventory.get(i).split(":", -1);
            if (have[0].equals(wanted[0]) && have[3].equals(wanted[3])) {
                inventory.remove(i);
                return;
            }
        }
    }

    /** A player (by his name in the world) walks to a place. */
    public static synchronized void moveTo(String name, int x, int y, int z, int yaw) {
        positions.put(name, new int[]{x, y, z, yaw});
    }

    /** One player kills another (names in the world), as the game reports it. */
    public static void playerKilled(String killer, String victim) {
        GameCore.report("onPlayerKilled", killer, victim);
    }

    /** One player hits another. */
    public static void playerAttacked(String attacker, String victim) {
        GameCore.report("onPlayerAttacked", attacker, victim);
    }

    /** A player dies by the world (falling, a blast...), killer unknown. */
    public static void playerDied(String victim) {
        GameCore.report("onPlayerKilled", "", victim);
    }

    /** The local player died (the game tells his own overlay). */
    public static void localPlayerDied() {
        GameCore.report("onPlayerDied");
    }

    /** A player came back into the world after a death (the host's game tells). */
    public static void playerRespawned(String name) {
        GameCore.report("onPlayerRespawn", name);
    }

    /** A player strikes a block (its id) of the world. */
    public static void attackBlock(String name, int blockId) {
        GameCore.report("onAttackBlock", name, String.valueOf(blockId));
    }

    /** A player's mob kills a monster, or a player does. */
    public static void mobKilled(String killer, String mob) {
        GameCore.report("onMobKilled", killer, mob);
    }

    static synchronized void clear() {
        inventory.clear();
        armor.clear();
        effects.clear();
        mobs.clear();
        skin = "";
        positions.clear();
        music = "";
        sounds.clear();
        nameTag = "";
        gameRunning = false;
        respawns = 0;
    }

    static synchronized void snapshot(Map<String, String> s) {
        s.put("inventory", inventory.toString());
        s.put("armor", armor.toString());
        s.put("effects", effects.toString());
        s.put("skin", skin);
        s.put("mobs", mobs.toString());
        s.put("music", music);
        s.put("sounds", sounds.toString());
        s.put("nameTag", nameTag);
        s.put("gameRunning", String.valueOf(gameRunning));
        s.put("respawns", String.valueOf(respawns));
        StringBuilder p = new StringBuilder();
        for (Map.Entry<String, int[]> e : positions.entrySet()) {
            int[] v = e.getValue();
            p.append(p.length() == 0 ? "" : ",").append(e.getKey()).append('@').append(v[0]).append('/')
                    .append(v[1]).append('/').append(v[2]);
        }
        s.put("positions", p.toString());
    }
}
