/*
 * A static flag, so every page reads and writes one value for the whole process.
 */
package com.duowan.mcbox.mconline.ui.home;

/**
 * State of the home screen that its pages share: whether a user profile page is open over it
 * (the profile pages clear it when they close).
 */
public class HomeState {
    public static boolean userPageShowing = false;
}
