/*
 * Stand-in for the Netcraft game's multi-line text box (com.next.netcraft.ui.MultiLineEditor), a
 * part of the game's library that is not in this checkout: one EditText per activity, laid over
 * the game's picture at the place the game asks for. Every change of its text goes to the game
 * (NCNativeActivity.putMultlineEditetResult).
 */
package com.next.netcraft.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.next.netcraft.NCNativeActivity;

import java.util.HashMap;
import java.util.Map;

public class MultiLineEditor {
    private static final Map<Activity, MultiLineEditor> editors = new HashMap<>();

    private final EditText editText;
    private boolean settingText;

    private MultiLineEditor(Activity activity) {
        editText = new EditText(activity);
        editText.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) {
                    NCNativeActivity.putMultlineEditetResult(s.toString());
                }
            }
        });
        activity.addContentView(editText, new FrameLayout.LayoutParams(0, 0));
    }

    public static synchronized MultiLineEditor getInstance(Activity activity) {
        MultiLineEditor editor = editors.get(activity);
        if (editor == null) {
            editor = new MultiLineEditor(activity);
            editors.put(activity, editor);
        }
        return editor;
    }

    /** Takes every box off its activity. */
    public static synchronized void releaseAll() {
        for (MultiLineEditor editor : editors.values()) {
            ViewGroup parent = (ViewGroup) editor.editText.getParent();
            if (parent != null) {
                parent.removeView(editor.editText);
            }
        }
        editors.clear();
    }

    public void setVisible(boolean visible) {
        editText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setArea(int x, int y, int w, int h) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        editText.setLayoutParams(params);
    }

    /** The game's text, without handing it back to the game. x is the text's left inset. */
    public void setEditText(int lines, float x, String text, float textSize, int maxCharWidth) {
        editText.setMaxLines(lines);
        editText.setPadding(Math.round(x), 0, 0, 0);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setMaxWidth(maxCharWidth);
        setCurrentEditText(text);
    }

    public void setCurrentEditText(String text) {
        settingText = true;
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        settingText = false;
    }
}
