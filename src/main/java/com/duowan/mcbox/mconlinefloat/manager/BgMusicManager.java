/*
 * Keeps the current music mode and forwards music and sound requests to the game core by name.
 * Every music path goes through setMode, so the stored mode always matches the last mode sent to
 * playMusic.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.content.Context;

import com.duowan.zaltalix.core.McGameAgent;

/**
 * A mini-game's sound over the game: its background music in a mode (the game's scene) and its
 * short effects by number. The game plays them (the core's playMusic and playSound).
 */
public class BgMusicManager {

    private static final BgMusicManager INSTANCE = new BgMusicManager();

    private int mode;

    public static BgMusicManager getInstance() {
        return INSTANCE;
    }

    /** The music of the room, from the start. */
    public void init(Context context) {
        // Starts over at mode 0 and sends it to the game.
        setMode(0);
    }

    public void play(Context context) {
        // Sends the stored mode again; right after init that is 0.
        setMode(mode);
    }

    /** The music of a scene (a kingdom's victory...). */
    public void play(int mode) {
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        McGameAgent.getInstance().callNative("playMusic", mode);
    }

    public int getMode() {
        return mode;
    }

    public void playEffect(int effect) {
        // Effects leave the stored mode untouched.
        McGameAgent.getInstance().callNative("playSound", effect);
    }
}
