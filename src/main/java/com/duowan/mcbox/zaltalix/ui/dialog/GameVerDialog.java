/*
 * Reuses TagDialog unchanged, only with the game-version heading. Its setters just forward, so the
 * listener gets the picked version names joined by "," and the last one's id.
 */
package com.duowan.mcbox.zaltalix.ui.dialog;

import android.content.Context;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.bean.TagItem;

import java.util.List;

/**
 * Picks the game versions a server runs, as TagDialog picks tags.
 */
public class GameVerDialog extends TagDialog {

    public GameVerDialog(Context context) {
        super(context);
        setHeading(context.getString(R.string.server_game_ver_title));
    }

    public void setGameVers(List<TagItem> gameVers) {
        setTags(gameVers);
    }

    public void setOnGameVerSelectedListener(OnTagSelectedListener listener) {
        setOnTagSelectedListener(listener);
    }
}
