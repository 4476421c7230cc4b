/*
 * Plain data holder with no behavior; both fields start null.
 */
package com.duowan.mcbox.zaltalix.ui.city;

/**
 * A city of the list, with the index letter it is grouped under.
 */
class CityItem {
    String name;
    String letter;
}
