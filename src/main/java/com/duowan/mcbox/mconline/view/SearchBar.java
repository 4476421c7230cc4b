/*
 * attach() must run first: it finds the views, wires the text watcher, the editor action and the
 * buttons to private handlers, and the setters that touch views need it. The listeners are only
 * stored in fields and read when an event happens, so they may be set before or after attach().
 * Clearing and cancelling go through reset(), which changes the text and so also reaches the text
 * listener.
 */
package com.duowan.mcbox.mconline.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.mcbox.mconline.R;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The search box at the top of a search screen (search_edit, search_btn, search_clear_btn and
 * search_cancel_btn, see view_search_bar). Every change of the text reports its length to the
 * text listener, so 0 means the box was emptied. The search button runs the button listener and
 * the keyboard's search key the search listener; a screen that set only one of them gets it from
 * both. The screens of several versions name the same listeners differently, so each name is kept.
 */
public class SearchBar {

    private EditText editText;
    private View searchButton;
    private View clearButton;
    private Action1<Integer> textListener;
    private Action0 buttonListener;
    private Action0 searchListener;
    private Action1<String> keywordListener;
    private Action0 clearListener;
    private Action0 cancelListener;

    public SearchBar attach(Activity activity) {
        // search_edit, search_btn and search_clear_btn must be in the layout; only the cancel
        // button is optional, as its null check shows.
        editText = (EditText) activity.findViewById(R.id.search_edit);
        searchButton = activity.findViewById(R.id.search_btn);
        clearButton = activity.findViewById(R.id.search_clear_btn);
        View cancelButton = activity.findViewById(R.id.search_cancel_btn);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the text after a change matters, so the other two watcher callbacks are
                // empty.
                onTextLengthChanged(s.length());
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(actionId, event));
        // With a button listener set, the button runs it; without one, it falls back to the search
        // listener.
        searchButton.setOnClickListener(v -> runSearch(buttonListener != null));
        clearButton.setOnClickListener(v -> onClear());
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onCancel());
        }
        // Starts hidden for an empty box; afterTextChanged shows it once text is typed.
        clearButton.setVisibility(View.GONE);
        return this;
    }

    public SearchBar init(Activity activity) {
        return attach(activity);
    }

    /**
     * For a search over data already on the device: the text listener searches while the user
     * types, so the search button is not shown.
     */
    public SearchBar useLocalSearch() {
        // The keyboard's search key still works, through the search listener or its fallback.
        searchButton.setVisibility(View.GONE);
        return this;
    }

    public SearchBar setHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public String getKeyword() {
        return getText();
    }

    public String getSearchKeyword() {
        return getText();
    }

    public SearchBar setText(String text) {
        editText.setText(text);
        // Puts the cursor at the end. setText also fires afterTextChanged, so the clear button and
        // the text listener follow the new text.
        editText.setSelection(editText.getText().length());
        return this;
    }

    public SearchBar setKeyword(String keyword) {
        return setText(keyword);
    }

    public SearchBar reset() {
        return setText("");
    }

    /**
     * The visibility for what a screen shows while nothing is searched: VISIBLE for an empty box.
     */
    public int getLabelVisibility() {
        // Text of only spaces counts as not empty here: "  " gives GONE.
        return getText().length() == 0 ? View.VISIBLE : View.GONE;
    }

    public SearchBar setOnTextStateListener(Action1<Integer> listener) {
        textListener = listener;
        return this;
    }

    public SearchBar setOnTextLengthChangeListener(Action1<Integer> listener) {
        return setOnTextStateListener(listener);
    }

    public SearchBar setOnTextCountListener(Action1<Integer> listener) {
        return setOnTextStateListener(listener);
    }

    public SearchBar setOnStateChangeListener(Action1<Integer> listener) {
        return setOnTextStateListener(listener);
    }

    public SearchBar setOnSearchListener(Action0 listener) {
        searchListener = listener;
        return this;
    }

    /**
     * The keyword form: the listener gets the text of the box.
     */
    public SearchBar setOnSearchListener(Action1<String> listener) {
        keywordListener = listener;
        // The text is read when the search runs, not when the listener is set. A lambda with no
        // parameter picks the Action0 overload, and one with a parameter picks this one.
        return setOnSearchListener(() -> keywordListener.call(getText()));
    }

    public SearchBar setOnSearchActionListener(Action0 listener) {
        return setOnSearchListener(listener);
    }

    public SearchBar setOnEditorSearchListener(Action0 listener) {
        return setOnSearchListener(listener);
    }

    public SearchBar setOnSearchButtonListener(Action0 listener) {
        buttonListener = listener;
        return this;
    }

    public SearchBar setOnSearchClickListener(Action0 listener) {
        return setOnSearchButtonListener(listener);
    }

    public SearchBar setOnRetryListener(Action0 listener) {
        // Sets the search button's listener, the same as setOnSearchButtonListener.
        return setOnSearchButtonListener(listener);
    }

    public SearchBar setOnClearListener(Action0 listener) {
        clearListener = listener;
        return this;
    }

    public SearchBar setOnCancelListener(Action0 listener) {
        cancelListener = listener;
        return this;
    }

    private void onTextLengthChanged(int length) {
        clearButton.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        if (textListener != null) {
            textListener.call(length);
        }
    }

    private boolean onEditorAction(int actionId, KeyEvent event) {
        // A hardware Enter sends a down and an up event; only the down counts, so one press
        // searches once.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
            // false leaves other editor actions to the EditText's default handling.
            return false;
        }
        // Falls back to the button listener only when no search listener is set: with only
        // setOnSearchButtonListener(x), the keyboard's search key runs x too.
        runSearch(searchListener == null);
        return true;
    }

    private void runSearch(boolean fromButtonListener) {
        // The keyboard is hidden even when no listener is set.
        hideKeyboard();
        Action0 listener = fromButtonListener ? buttonListener : searchListener;
        if (listener != null) {
            listener.call();
        }
    }

    private void onClear() {
        // reset() empties the box first, so the text listener gets 0 before the clear listener
        // runs.
        reset();
        if (clearListener != null) {
            clearListener.call();
        }
    }

    private void onCancel() {
        reset();
        hideKeyboard();
        if (cancelListener != null) {
            cancelListener.call();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
