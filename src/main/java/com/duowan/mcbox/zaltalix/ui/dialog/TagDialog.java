/*
 * setTags() keeps the caller's list and shows it in a multiple-choice list, one row per item in
 * the same order, so row i always stands for items.get(i). confirm() writes each row's check back
 * into that list. A list passed again to a new dialog therefore reopens with the earlier picks.
 */
package com.duowan.mcbox.zaltalix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.bean.TagItem;

import java.util.List;

/**
 * Picks one or more of a server's tags: the rows show the given items checked as they are
 * selected; OK marks them in the items and tells the listener the picked names joined by "," and
 * the id of the last one (0 when none is picked).
 */
public class TagDialog extends Dialog {

    public interface OnTagSelectedListener {
        void onSelected(String text, int id);
    }

    private final ListView listView;
    private List<TagItem> items;
    private OnTagSelectedListener listener;

    public TagDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_tag_select);
        listView = (ListView) findViewById(R.id.tag_select_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.tag_select_ok_btn).setOnClickListener(v -> confirm());
    }

    /**
     * Package-private so that subclasses such as GameVerDialog can set their own heading.
     */
    void setHeading(String title) {
        ((TextView) findViewById(R.id.tag_select_title)).setText(title);
    }

    public void setTags(List<TagItem> tags) {
        items = tags;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_multiple_choice);
        for (TagItem item : tags) {
            adapter.add(item.name);
        }
        listView.setAdapter(adapter);
        for (int i = 0; i < tags.size(); i++) {
            // Rows start checked from each item's selected flag.
            listView.setItemChecked(i, tags.get(i).selected);
        }
    }

    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }

    private void confirm() {
        StringBuilder text = new StringBuilder();
        int lastId = 0;
        for (int i = 0; i < items.size(); i++) {
            TagItem item = items.get(i);
            item.selected = listView.isItemChecked(i);
            if (item.selected) {
                // E.g. checked A (id 3) and C (id 7) give "A,C" and 7; a comma goes only between
                // names.
                text.append(text.length() == 0 ? "" : ",").append(item.name);
                lastId = item.id;
            }
        }
        if (listener != null) {
            listener.onSelected(text.toString(), lastId);
        }
        dismiss();
    }
}
