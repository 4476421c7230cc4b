/*
 * Keeps pick state in the TagItem objects themselves, so the list passed in is the model that
 * callers read afterwards. getView binds each item to a text cell whose click goes to onItemClick.
 * That method either changes the flags or opens the input dialog, whose confirm calls addTag. Both
 * paths end in changed, which redraws the grid and recounts. Set the listener before the first
 * tap: it is called only after a change, never when it is set.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.InputDialog;
import com.duowan.mcbox.zaltalix.bean.TagItem;

import java.util.List;

import rx.functions.Action1;

/**
 * A grid of tribe types or tags to pick. With singleChoice 1 (types) a tap picks that item alone;
 * with 0 (tags) a tap turns the item on or off, and the last item, the add button, asks for a tag
 * of the user's own, which is added picked. The count listener hears the number picked after each
 * change. A grid that is not editable ignores taps.
 */
public class TribeTagAdapter extends BaseAdapter {
    private final Context context;
    private final List<TagItem> items;
    private final boolean singleChoice;
    /**
     * Starts true, so a grid takes taps until setEditable(false) is called.
     */
    private boolean editable = true;
    private Action1<Integer> countListener;

    public TribeTagAdapter(Context context, List<TagItem> items, int singleChoice) {
        this.context = context;
        this.items = items;
        // Any value other than 1 gives multi choice.
        this.singleChoice = singleChoice == 1;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnTagCountChangeListener(Action1<Integer> listener) {
        this.countListener = listener;
    }

    /**
     * Shares one slot with setOnTagCountChangeListener, so whichever of the two is called last
     * wins.
     */
    public void setOnSelectCountChangeListener(Action1<Integer> listener) {
        setOnTagCountChangeListener(listener);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TagItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An item is the add button either through its flag or by being custom with no name. In both
     * cases it shows as "+", is never drawn selected and is never counted.
     */
    private static boolean isAddButton(TagItem item) {
        return item.addButton || (item.custom && item.name == null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_grid_select_item, parent, false));
        TagItem item = items.get(position);
        view.setText(isAddButton(item) ? "+" : item.name);
        view.setSelected(item.selected && !isAddButton(item));
        // The click handler captures this item and is replaced on each bind, so a recycled cell
        // acts on the item it now shows.
        view.setOnClickListener(v -> onItemClick(item));
        return view;
    }

    void onItemClick(TagItem item) {
        if (!editable) {
            return;
        }
        if (isAddButton(item)) {
            // The dialog caps a custom tag at six characters; its confirm goes to addTag.
            new InputDialog(context, "").setHint(context.getString(R.string.select_tribe_tag_tip)).setMaxLength(6)
                    .setOnConfirmListener(this::addTag).show();
            return;
        }
        // Single choice clears every flag, the add button's included, then sets the tapped item.
        // Tapping the picked item again keeps it picked, whereas multi choice toggles it off.
        if (singleChoice) {
            for (TagItem other : items) {
                other.selected = false;
            }
            item.selected = true;
        } else {
            item.selected = !item.selected;
        }
        changed();
    }

    void addTag(String name) {
        // A blank or whitespace-only name is dropped, with no redraw and no count call. A name
        // that is already present is not checked for and is added again.
        if (name.trim().isEmpty()) {
            return;
        }
        TagItem tag = new TagItem();
        tag.name = name.trim();
        tag.custom = true;
        tag.selected = true;
        // The new tag goes before the last item so the add button stays at the end. With [a, b,
        // +], the tag goes to index 2, giving [a, b, new, +]. On an empty list, max(0, -1) keeps
        // the index at 0.
        items.add(Math.max(0, items.size() - 1), tag);
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        if (countListener != null) {
            // The count skips add-button items. With a and b picked among [a, b, c, +], the
            // listener receives 2.
            int count = 0;
            for (TagItem item : items) {
                count += item.selected && !isAddButton(item) ? 1 : 0;
            }
            countListener.call(count);
        }
    }
}
