/*
 * A footer view whose behaviour is driven from outside. setState swaps between the hint and the
 * progress bar, setBottomMargin stretches the content as the user pulls, and hide and show
 * collapse or restore it. All sizing acts on the inner content view, not on this LinearLayout.
 */
package com.zaltalix.voicechat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalix.voicechat.R;

/**
 * The load-more footer of {@link XListView}. Pulling up at the bottom grows its bottom margin.
 * States: 0 normal, 1 ready (released now it loads), 2 loading.
 */
public class XListViewFooter extends LinearLayout {

    private final View contentView;
    private final View progressBar;
    private final TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        // Inflated without a root, so the XML root's own layout parameters are dropped. It is then
        // added full width and wrapping its height.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inner view whose margin and height all the sizing methods change.
        contentView = layout.findViewById(R.id.xlistview_footer_content);
        progressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Only state 2 shows the progress bar, and it hides the hint while it does.
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        hintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        // Any state other than 1, including 2 and unknown values, gets the normal hint text.
        hintView.setText(state == 1 ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    public void setBottomMargin(int height) {
        // A negative height is ignored, so the margin never goes below its last value.
        if (height < 0) {
            return;
        }
        // The cast needs contentView's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        // Returns the margin last set, which the pull logic reads to know how far the footer is
        // stretched.
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    /**
     * Collapses the footer to no height, so a list that cannot load more shows no footer row.
     */
    public void hide() {
        // Neither hide nor show touches the bottom margin, so any stretch left from a pull stays.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Restoring WRAP_CONTENT lets the content size itself again after hide().
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.VISIBLE);
    }
}
