/*
 * A header whose visible size is the container's height, which the caller sets as the user pulls.
 * setState picks the progress bar's visibility, the hint text and, in custom mode, the hint
 * colour. Every setter re-applies the current state, so a new text or colour shows at once. The
 * texts and colours merge into maps keyed by state 0–2.
 */
package com.zaltalix.voicechat.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltalix.voicechat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The pull-to-refresh header of {@link XListView}. Its container is as tall as the pull (the
 * "visiable height"); the content inside keeps its own height, which XListView measures. States:
 * 0 normal, 1 ready (released now it refreshes), 2 refreshing. Custom texts and colours are keyed
 * by state and replace the default hints once setCustom(true) is set.
 */
public class XListViewHeader extends LinearLayout {

    private final LinearLayout container;
    private final TextView hintView;
    private final ProgressBar progressBar;
    /**
     * The last state applied, so the setters below can redraw it.
     */
    private int state = 0;
    private boolean custom;
    private final Map<Integer, String> texts = new HashMap<>();
    private final Map<Integer, Integer> textColors = new HashMap<>();

    public XListViewHeader(Context context) {
        super(context);
        // The container starts at height 0, so the header takes no space until it is pulled.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Inflated without a root and added with the zero-height params.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        // Gravity is set to bottom so the container sits against the header's lower edge.
        setGravity(Gravity.BOTTOM);
        // Lookups run on this view, which finds them only because the container was added first.
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        // Applies state 0 only after both child views are found, since setState uses them.
        setState(0);
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
        setState(state);
    }

    public void setHeadViewTexts(Map<Integer, String> texts) {
        // putAll merges, so states missing from the new map keep their earlier custom texts.
        this.texts.putAll(texts);
        setState(state);
    }

    public void setHeadViewTextColors(Map<Integer, Integer> colors) {
        textColors.putAll(colors);
        setState(state);
    }

    public void setHeadViewTextColors(int color) {
        // Applies the colour to all three states, 0, 1 and 2.
        for (int s = 0; s <= 2; s++) {
            textColors.put(s, color);
        }
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
        // A custom text is used only for states that have one. Other states fall back to the
        // default string.
        if (custom && texts.containsKey(state)) {
            hintView.setText(texts.get(state));
        } else if (state == 1) {
            hintView.setText(R.string.xlistview_header_hint_ready);
        } else if (state == 2) {
            hintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            hintView.setText(R.string.xlistview_header_hint_normal);
        }
        // When no colour is set for the state, or custom is off, the hint keeps whatever colour it
        // last had.
        if (custom && textColors.containsKey(state)) {
            hintView.setTextColor(textColors.get(state));
        }
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Clamps negative heights to 0. For example, -20 leaves the header collapsed.
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height last set, starting at 0.
        return container.getLayoutParams().height;
    }
}
