/*
 * Holder whose final city list starts empty and is only ever filled.
 */
package com.duowan.mcbox.zaltalix.ui.city;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities under one index letter.
 */
class LetterGroup {
    String letter;
    final List<CityItem> cities = new ArrayList<CityItem>();
}
