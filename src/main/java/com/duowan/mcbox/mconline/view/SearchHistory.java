/*
 * init() must run first: it opens the preferences, builds the adapter over the keyword list and
 * loads the named history through switchHistory(). Every change to the list goes through save(),
 * which writes the whole list as a JSON array under the current name, refreshes the adapter and
 * reports the new size. Showing the panel is left to the caller's show(), which hides it while the
 * list is empty.
 */
package com.duowan.mcbox.mconline.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.SearchHistoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The panel of past search keywords on a search screen (search_history_rect with the list
 * search_history_lv and the button search_history_clear_btn, see view_search_history). Keywords
 * are kept per history name in the preferences, newest first, each once, at most MAX_COUNT.
 * Tapping one hands it to the item listener; the clear button empties the history.
 */
public class SearchHistory {

    /**
     * Keywords past this count are dropped from the oldest end.
     */
    static final int MAX_COUNT = 10;
    private static final String PREFS = "SearchHistory";

    private SharedPreferences prefs;
    private String name;
    private final List<String> keywords = new ArrayList<>();
    private SearchHistoryAdapter adapter;
    private View rect;
    private Action1<String> itemListener;
    private Action0 clearListener;
    private Action1<Integer> changeListener;
    private EditText searchEdit;

    public SearchHistory init(Activity activity, String historyName) {
        prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        rect = activity.findViewById(R.id.search_history_rect);
        ListView listView = (ListView) activity.findViewById(R.id.search_history_lv);
        // The adapter must exist before switchHistory() runs, since that method notifies it.
        adapter = new SearchHistoryAdapter(activity, keywords);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        activity.findViewById(R.id.search_history_clear_btn).setOnClickListener(v -> clear());
        searchEdit = (EditText) activity.findViewById(R.id.search_edit);
        switchHistory(historyName);
        return this;
    }

    /**
     * Shows the keywords kept under another name, as when a screen switches between player and
     * tribe search.
     */
    public SearchHistory switchHistory(String historyName) {
        name = historyName;
        // Cleared first, so keywords of the previous name never carry over; a name with nothing
        // stored reads as "[]" and gives an empty list. The panel's visibility is not updated
        // here.
        keywords.clear();
        try {
            JSONArray array = new JSONArray(prefs.getString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keywords.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a value that is no list counts as no history
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public SearchHistory show() {
        // An empty history keeps the panel hidden even when asked to show.
        rect.setVisibility(keywords.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public SearchHistory hide() {
        rect.setVisibility(View.GONE);
        return this;
    }

    public SearchHistory dismiss() {
        return hide();
    }

    /**
     * After a search from the screen's search box: records its keyword, unless the box is empty
     * (labelVisibility VISIBLE, as SearchBar.getLabelVisibility answers).
     */
    public SearchHistory update(int labelVisibility) {
        // searchEdit is null when the screen has no search_edit, and then nothing is recorded.
        if (labelVisibility != View.VISIBLE && searchEdit != null) {
            addKeyword(searchEdit.getText().toString());
        }
        return this;
    }

    /**
     * The listener gets the number of keywords kept after each change (0 once cleared).
     */
    public SearchHistory setOnHistoryChangeListener(Action1<Integer> listener) {
        changeListener = listener;
        return this;
    }

    public SearchHistory addKeyword(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return this;
        }
        // Moves an existing keyword to the front instead of duplicating it: [a, b, c] plus b gives
        // [b, a, c]. Matching is exact, so "Cat", "cat" and " cat" are three entries, since only
        // the blank check trims.
        keywords.remove(keyword);
        keywords.add(0, keyword);
        // With 10 kept, an eleventh new keyword pushes out the last, oldest one.
        while (keywords.size() > MAX_COUNT) {
            keywords.remove(keywords.size() - 1);
        }
        save();
        return this;
    }

    public SearchHistory addHistory(String keyword) {
        return addKeyword(keyword);
    }

    public SearchHistory addRecord(String keyword) {
        return addKeyword(keyword);
    }

    public SearchHistory setOnItemClickListener(Action1<String> listener) {
        itemListener = listener;
        return this;
    }

    public SearchHistory setOnItemSelectListener(Action1<String> listener) {
        return setOnItemClickListener(listener);
    }

    public SearchHistory setOnKeywordClickListener(Action1<String> listener) {
        return setOnItemClickListener(listener);
    }

    public SearchHistory setOnClearListener(Action0 listener) {
        clearListener = listener;
        return this;
    }

    private void onItemClick(int position) {
        if (itemListener != null) {
            itemListener.call(adapter.getKeyword(position));
        }
    }

    private void clear() {
        keywords.clear();
        // save() runs before the clear listener, so the change listener gets 0 first.
        save();
        hide();
        if (clearListener != null) {
            clearListener.call();
        }
    }

    private void save() {
        // apply() writes in the background, so the list is current in memory at once and on disk
        // shortly after.
        prefs.edit().putString(name, new JSONArray(keywords).toString()).apply();
        adapter.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.call(keywords.size());
        }
    }
}
