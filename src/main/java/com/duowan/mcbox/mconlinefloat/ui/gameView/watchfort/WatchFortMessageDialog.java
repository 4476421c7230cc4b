/*
 * Shows one text, such as the player's kills in a row, as the only row of a ChoiceDialog with an
 * empty title; each setMessageText call replaces the row.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/** A message to the local player during the game (his kills in a row), under a title. */
class WatchFortMessageDialog extends ChoiceDialog {

    WatchFortMessageDialog(Context context) {
        super(context, "", Collections.emptyList());
    }

    void setMessageText(String text) {
        setRows(Collections.singletonList(text));
    }
}
