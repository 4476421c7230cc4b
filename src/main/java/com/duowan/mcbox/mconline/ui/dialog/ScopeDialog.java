/*
 * Shows the screen's scope items as a single-choice list and writes the user's pick back into
 * those same item objects, which the dialog keeps without copying. showDialog (or prepare) checks
 * the rows from each item's selected flag before showing. A tap goes through choose, which sets
 * exactly one flag, records whether any flag moved, and closes. The screen learns of the close
 * through its dismiss listener, then reads the items and the changed flag.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Which players a room to create is open to. The list is the screen's own: a tap marks that item
 * selected (and no other) and closes the dialog, and the screen then reads the items. The dialog
 * remembers whether the user ever changed the choice it opened with.
 */
public class ScopeDialog extends Dialog {

    /** One scope; its number is read under several names by the screens. */
    public static class ScopeItem {
        public final int id;
        public final int type;
        public final int value;
        public final int mode;
        public final int scopeType;
        public final int scopeId;
        public final int scope;
        public final String label;
        public final String title;
        public final String name;
        public boolean selected;

        public ScopeItem(int scope, String label, boolean selected) {
            this.id = scope;
            this.type = scope;
            this.value = scope;
            this.mode = scope;
            this.scopeType = scope;
            this.scopeId = scope;
            this.scope = scope;
            this.label = label;
            this.title = label;
            this.name = label;
            this.selected = selected;
        }
    }

    /**
     * The screen's own list; choose writes the selected flags into it, so the screen sees them
     * without a callback.
     */
    private final List<ScopeItem> items;
    private final ListView list;
    /**
     * Set by choose once any flag moves and never cleared, so it stays true even if the user later
     * picks the original item again.
     */
    private boolean changed;

    public ScopeDialog(Context context, ArrayList<ScopeItem> items) {
        super(context, R.style.dialog);
        this.items = items;
        setContentView(R.layout.dialog_option_list);
        ((TextView) findViewById(R.id.option_title_tv)).setText(R.string.room_scope_title);
        list = (ListView) findViewById(R.id.option_list);
        // Labels are copied once here, so later label changes on the items do not reach the rows.
        List<String> labels = new ArrayList<>();
        for (ScopeItem item : items) {
            labels.add(item.label);
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        list.setOnItemClickListener((parent, view, position, id) -> choose(position));
    }

    private void choose(int position) {
        for (int i = 0; i < items.size(); i++) {
            // Example: items A (selected) and B; tapping B flips both flags and sets changed,
            // while tapping A again flips none and leaves changed as it was.
            if (items.get(i).selected != (i == position)) {
                changed = true;
            }
            items.get(i).selected = i == position;
        }
        dismiss();
    }

    public void showDialog() {
        // Syncs the rows' checks with the items' flags first, since the screen may have changed
        // the flags while the dialog was hidden.
        for (int i = 0; i < items.size(); i++) {
            list.setItemChecked(i, items.get(i).selected);
        }
        show();
    }

    /** Whether the user has changed the scope since the screen opened. */
    public boolean isChanged() {
        return changed;
    }

    /**
     * isModified, isUserChanged, isScopeChanged and isSelectionChanged all return the same flag as
     * isChanged.
     */
    public boolean isModified() {
        return changed;
    }

    public boolean isUserChanged() {
        return changed;
    }

    public boolean isScopeChanged() {
        return changed;
    }

    public boolean isSelectionChanged() {
        return changed;
    }

    public boolean isVipScopeSelected() {
        return changed;
    }

    public boolean hasAllPlayers() {
        return changed;
    }

    public void prepare() {
        showDialog();
    }

    /**
     * Each of these four setters replaces the dialog's single dismiss listener, so only the last
     * one registered runs.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setOnDismissCallback(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setDismissCallback(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setOnCloseListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** Closes the dialog with its screen. */
    public void destroy() {
        dismiss();
    }

    public void release() {
        dismiss();
    }
}
