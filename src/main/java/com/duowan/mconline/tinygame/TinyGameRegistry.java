/*
 * A static table filled once at class load. Each add call builds a TinyGame from a type, a product
 * id and four string resources, sets gameType to type + 12 and gives every game the same title
 * background. Lookups by type go straight to the map, with get and getConfig as aliases of
 * getByType; lookup by product id scans the values. The LinkedHashMap keeps insertion order, so
 * getAll lists games from type 0 to 10.
 */
package com.duowan.mconline.tinygame;

import com.duowan.mcbox.mconline.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mini-games of the lobby, by their type (the default of each create screen's "type" extra)
 * and by the id of the product that unlocks them. A game's room mode on the server is its type
 * plus 12, red versus blue (type 0) being the first one.
 */
public class TinyGameRegistry {

    /**
     * Keyed by type. A second game with the same type would replace the first but keep its place
     * in the order.
     */
    private static final Map<Integer, TinyGame> GAMES = new LinkedHashMap<>();

    static {
        add(0, 481, R.string.tiny_game_red_blue, R.string.tiny_game_red_blue_overview, R.string.tiny_game_red_blue_intro, R.string.tiny_game_red_blue_rule);
        add(1, 482, R.string.tiny_game_war_of_vocation, R.string.tiny_game_war_of_vocation_overview, R.string.tiny_game_war_of_vocation_intro, R.string.tiny_game_war_of_vocation_rule);
        add(2, 483, R.string.tiny_game_watch_fort, R.string.tiny_game_watch_fort_overview, R.string.tiny_game_watch_fort_intro, R.string.tiny_game_watch_fort_rule);
        add(3, 484, R.string.tiny_game_reckless_hero, R.string.tiny_game_reckless_hero_overview, R.string.tiny_game_reckless_hero_intro, R.string.tiny_game_reckless_hero_rule);
        add(4, 485, R.string.tiny_game_base_war, R.string.tiny_game_base_war_overview, R.string.tiny_game_base_war_intro, R.string.tiny_game_base_war_rule);
        add(5, 486, R.string.tiny_game_assassin, R.string.tiny_game_assassin_overview, R.string.tiny_game_assassin_intro, R.string.tiny_game_assassin_rule);
        add(6, 487, R.string.tiny_game_san_guo, R.string.tiny_game_san_guo_overview, R.string.tiny_game_san_guo_intro, R.string.tiny_game_san_guo_rule);
        add(7, 488, R.string.tiny_game_theme, R.string.tiny_game_theme_overview, R.string.tiny_game_theme_intro, R.string.tiny_game_theme_rule);
        add(8, 489, R.string.tiny_game_lords_fight, R.string.tiny_game_lords_fight_overview, R.string.tiny_game_lords_fight_intro, R.string.tiny_game_lords_fight_rule);
        // The endless game's product id is the one its intro screen names (EndlessDescActivity).
        add(9, 496, R.string.tiny_game_endless, R.string.tiny_game_endless_overview, R.string.tiny_game_endless_intro, R.string.tiny_game_endless_rule);
        // Type 10 takes 490, the id after type 8's, because type 9 uses 496.
        add(10, 490, R.string.tiny_game_tnt, R.string.tiny_game_tnt_overview, R.string.tiny_game_tnt_intro, R.string.tiny_game_tnt_rule);
    }

    private static void add(int type, int id, int name, int overview, int introduction, int rule) {
        // For example, type 4 gets gameType 16 and product id 485.
        GAMES.put(type, new TinyGame(type, type + 12, id, name, overview, introduction, rule, R.drawable.tiny_game_title_bg));
    }

    /** The game of that type, or null. */
    public static TinyGame getByType(int type) {
        return GAMES.get(type);
    }

    public static TinyGame get(int type) {
        return getByType(type);
    }

    public static TinyGame getConfig(int type) {
        return getByType(type);
    }

    /** Every game, by type. */
    public static java.util.Collection<TinyGame> getAll() {
        // The map's live values view, not a copy; removing through it changes the registry.
        return GAMES.values();
    }

    /** The game that the product id unlocks, or null. */

    public static TinyGame getById(int id) {
        // A linear scan over the eleven games; the first match wins, and an id that no game
        // carries gives null.
        for (TinyGame game : GAMES.values()) {
            if (game.getId() == id) {
                return game;
            }
        }
        return null;
    }
}
