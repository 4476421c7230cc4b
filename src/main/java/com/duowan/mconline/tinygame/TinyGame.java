/*
 * An immutable value, built only by TinyGameRegistry through the package-private constructor. It
 * holds two numeric identities, a product id, and string and drawable resource ids. getName and
 * getGameVersion turn the name resource into text on each call, while getTitle returns the
 * resource id itself. getMapResourceId reuses the type.
 */
package com.duowan.mconline.tinygame;

/**
 * One mini-game as the lobby knows it. Two numbers name it: its type, the lobby's own id that
 * the screens pass as the "type" / map type extra and under which its maps are kept, and its
 * game type, the room mode the game-logic server and the overlay know the game by (the room's
 * gameMode, and the rank type of its leaderboard). Its id is the product that unlocks it.
 */
public class TinyGame {
    private final int type;
    private final int gameType;
    private final int id;
    private final int nameRes;
    private final int overviewRes;
    private final int introductionRes;
    private final int ruleRes;
    private final int titleBgRes;

    /**
     * Package-private, so games come only from the registry, which derives gameType from type.
     */
    TinyGame(int type, int gameType, int id, int nameRes, int overviewRes,
             int introductionRes, int ruleRes, int titleBgRes) {
        this.type = type;
        this.gameType = gameType;
        this.id = id;
        this.nameRes = nameRes;
        this.overviewRes = overviewRes;
        this.introductionRes = introductionRes;
        this.ruleRes = ruleRes;
        this.titleBgRes = titleBgRes;
    }

    public int getType() {
        return type;
    }

    /** The room mode of the game on the server. */
    public int getGameType() {
        return gameType;
    }

    /** The game's name, which a room of the game carries as its description. */
    public String getGameVersion() {
        return getName();
    }

    /** The id of the product that unlocks the game. */
    public int getId() {
        return id;
    }

    /** The category of the game's maps in the map resources. */
    public int getMapResourceId() {
        return type;
    }

    /** No game of the lobby is held back from a launcher that is not allowed to start it. */
    public boolean isRestricted() {
        return false;
    }

    public String getName() {
        // Resolved through AppContext on every call, not cached.
        return com.duowan.zaltalix.util.AppContext.getString2(nameRes);
    }

    public int getTitle() {
        return nameRes;
    }

    public int getOverview() {
        return overviewRes;
    }

    public int getIntroduction() {
        return introductionRes;
    }

    public int getRule() {
        return ruleRes;
    }

    public int getTitleBgRes() {
        return titleBgRes;
    }
}
