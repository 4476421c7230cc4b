/*
 * The constructor inflates the shared option-list layout and installs one item-click handler that
 * dismisses and then passes the tapped position to the current listener. The title, adapter and
 * listener come afterwards through chained setters, where each alias forwards to one real setter.
 * The dialog keeps no choice of its own: positions refer to whichever adapter was set last.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

import rx.functions.Action1;

/**
 * A titled list of one setting's choices on a create screen (game time, winners, mode): a tap
 * closes it and hands the listener the position tapped; the screen marks the choice in its adapter.
 */
public class OptionDialog extends Dialog {
    private final ListView list;
    /**
     * Null until set; a tap then only dismisses.
     */
    private Action1<Integer> listener;

    public OptionDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_option_list);
        list = (ListView) findViewById(R.id.option_list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Dismiss runs before the listener, so the listener sees the dialog already closed.
            dismiss();
            if (listener != null) {
                listener.call(position);
            }
        });
    }

    /**
     * Written straight to the view, so it works before or after show.
     */
    public OptionDialog setTitleText(String title) {
        ((TextView) findViewById(R.id.option_title_tv)).setText(title);
        return this;
    }

    public OptionDialog withTitle(String title) {
        return setTitleText(title);
    }

    /**
     * With a String argument Java picks this overload over Dialog.setTitle(CharSequence), so the
     * text goes to option_title_tv, not the window title.
     */
    public OptionDialog setTitle(String title) {
        return setTitleText(title);
    }

    public OptionDialog setAdapter(ListAdapter adapter) {
        return setOptionAdapter(adapter);
    }

    public OptionDialog setOptionAdapter(ListAdapter adapter) {
        // Each call replaces the adapter; the screen keeps its own adapter to mark the choice.
        list.setAdapter(adapter);
        return this;
    }

    public OptionDialog withAdapter(ListAdapter adapter) {
        return setOptionAdapter(adapter);
    }

    public OptionDialog setListAdapter(ListAdapter adapter) {
        return setOptionAdapter(adapter);
    }

    /** The list shows one choice as checked. */
    public OptionDialog singleChoice() {
        // Without this call the list keeps ListView's default, with no row shown as checked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return this;
    }

    public OptionDialog setOnOptionSelectedListener(Action1<Integer> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * withSelectListener, withOnItemSelectedListener and setOnItemSelectListener all forward here.
     */
    public OptionDialog withSelectListener(Action1<Integer> listener) {
        return setOnOptionSelectedListener(listener);
    }

    public OptionDialog withOnItemSelectedListener(Action1<Integer> listener) {
        return setOnOptionSelectedListener(listener);
    }

    public OptionDialog setOnItemSelectListener(Action1<Integer> listener) {
        return setOnOptionSelectedListener(listener);
    }
}
