/*
 * The constructor copies TinyGameRegistry's games once into a list, filled alongside the names
 * that back the adapter, so a row's position indexes both. A tap stores that game's type,
 * dismisses and then calls the listener; show() re-marks the checked row from selectedType each
 * time it opens.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The mini-game type a theme room plays, out of the lobby's mini-games: a tap hands the type to
 * the listener and closes the dialog; the type last set as selected is checked.
 */
public class GameTypeDialog extends Dialog {
    private final List<TinyGame> games = new ArrayList<>();
    private final ListView list;
    private Action1<Integer> listener;
    /**
     * -1 until set or tapped; if no game has this type, show leaves every row unchecked.
     */
    private int selectedType = -1;

    public GameTypeDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_option_list);
        ((TextView) findViewById(R.id.option_title_tv)).setText(R.string.room_game_type);
        List<String> names = new ArrayList<>();
        // Read only here, so the rows stay as they were when the dialog was built.
        for (TinyGame game : TinyGameRegistry.getAll()) {
            games.add(game);
            names.add(game.getName());
        }
        list = (ListView) findViewById(R.id.option_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position maps back to games because both lists were filled in the same loop, in
            // the same order.
            selectedType = games.get(position).getType();
            dismiss();
            if (listener != null) {
                listener.call(selectedType);
            }
        });
    }

    /**
     * Takes effect at the next show.
     */
    public void setSelectedType(int type) {
        selectedType = type;
    }

    public void setOnTypeSelectedListener(Action1<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Every row is set, not just the match, to clear a check left by an earlier tap; e.g. with
        // games of types 1, 2, 3 and selectedType 2, only row 1 ends checked.
        for (int i = 0; i < games.size(); i++) {
            list.setItemChecked(i, games.get(i).getType() == selectedType);
        }
        super.show();
    }
}
