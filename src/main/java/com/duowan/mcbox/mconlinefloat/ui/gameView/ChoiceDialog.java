/*
 * Inflates a titled dialog whose rows are plain strings; callers attach a pick action and,
 * optionally, a close action, and both setters return the dialog so calls can be chained. The
 * close button starts hidden and appears only once onClose is called.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;

import java.util.List;

import rx.functions.Action1;

/**
 * A mini-game's list to pick one of (a hero, a role, a team) or to read (the scores at the end),
 * with a button that closes it when it has one.
 */
public class ChoiceDialog extends Dialog {

    private final ListView list;
    private final TextView title;

    public ChoiceDialog(Context context, String title, List<String> rows) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.game_choice_dialog, null);
        this.title = (TextView) view.findViewById(R.id.choice_title_tv);
        this.title.setText(title);
        list = (ListView) view.findViewById(R.id.choice_list);
        setRows(rows);
        // Hidden here, so lists that must be picked from or only read have no close button unless
        // onClose asks for one.
        view.findViewById(R.id.choice_close_btn).setVisibility(View.GONE);
        setContentView(view);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setRows(List<String> rows) {
        // A new adapter each time replaces all rows; positions passed to the pick action index the
        // list given last.
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.game_choice_item, R.id.choice_name_tv, rows));
    }

    /** A tap on a row gives its position. */
    public ChoiceDialog onPick(Action1<Integer> pick) {
        // Picking does not dismiss the dialog; the pick action must close it if needed.
        list.setOnItemClickListener((parent, v, position, id) -> pick.call(position));
        return this;
    }

    /** Shows the close button, which dismisses the dialog and then runs closed. */
    public ChoiceDialog onClose(Runnable closed) {
        // Found through the dialog itself, which works because the constructor has already called
        // setContentView.
        View close = findViewById(R.id.choice_close_btn);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> {
            dismiss();
            closed.run();
        });
        return this;
    }
}
