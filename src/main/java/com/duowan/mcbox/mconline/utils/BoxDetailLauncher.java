package com.duowan.mcbox.mconline.utils;

/**
 * Opens the screens behind a user, a tribe or a mini-game from the lists that show them (a
 * player's profile by box id, a mini-game's create screen by type). Each member is added here by
 * the piece of work that brings its screen into the build.
 */
public class BoxDetailLauncher {
}
