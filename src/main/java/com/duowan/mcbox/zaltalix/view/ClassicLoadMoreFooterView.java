/*
 * A footer view built from a tip text, a progress bar and a success icon, which its overrides
 * show, hide or relabel. While the view is being dragged, the tip text switches once the drag
 * distance reaches a height read from dimension resources. Another state shows a loading text with
 * the progress bar, and a later one swaps the progress bar for the success icon.
 */
package com.duowan.mcbox.zaltalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;

public class ClassicLoadMoreFooterView extends com.aspsine.swipetoloadlayout.c_2 {

    private ImageView successIcon;
    private TextView tipText;
    private ProgressBar progressBar;
    /**
     * Pixel threshold that selects between the two drag tip texts.
     */
    private int footerHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are bound only after inflation, so the overrides below need the layout to be
        // inflated first or they hit null fields.
        tipText = (TextView) findViewById(R.id.tvLoadMore);
        successIcon = (ImageView) findViewById(R.id.ivSuccess);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void b() {
        successIcon.setVisibility(View.GONE);
    }

    @Override
    public void a(int yScrolled, boolean isComplete, boolean automatic) {
        // Only acts while not complete; yScrolled is negated before the comparison, so with
        // footerHeight 120, yScrolled -150 gives 150 >= 120 and the first text, while -80 gives
        // the second.
        if (!isComplete) {
            successIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            if (-yScrolled >= footerHeight) {
                tipText.setText("\u91ca\u653e\u4ee5\u52a0\u8f7d\u66f4\u591a");
            } else {
                tipText.setText("\u4e0a\u5566\u52a0\u8f7d\u66f4\u591a");
            }
        }
    }

    @Override
    public void a() {
        tipText.setText("\u52a0\u8f7d\u4e2d");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {
        // Replaces the progress bar with the success icon.
        progressBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void e() {
        successIcon.setVisibility(View.GONE);
    }


}
