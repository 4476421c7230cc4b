/*
 * Fills three score lists, one per faction, from a single game state. The constructor inflates a
 * layout that must contain SanGuoScoreList views under the three ids bound below. setData then
 * hands each list its own faction's results, and each list refreshes its own adapter.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;

public class SanGuoScoreDetail extends FrameLayout {

    private SanGuoScoreList weiList = null;
    private SanGuoScoreList shuList = null;
    private SanGuoScoreList wuList = null;

    public SanGuoScoreDetail(Context context) {
        super(context);
        initViews();
    }

    public SanGuoScoreDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SanGuoScoreDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SanGuoScoreDetail(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // The null root drops the layout root's own params, so these wrap-content params size the
        // inflated child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.sanguo_score_detail_layer, null),
                new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));

        bindViews();

    }

    private void bindViews() {
        // These casts assume each id names a SanGuoScoreList in the inflated layout; any other
        // view type throws ClassCastException during construction.
        weiList = (SanGuoScoreList) findViewById(R.id.score_wei_lv);
        shuList = (SanGuoScoreList) findViewById(R.id.score_shu_lv);
        wuList = (SanGuoScoreList) findViewById(R.id.score_wu_lv);
    }

    /**
     * Each call replaces the rows of all three lists: wei, shu and wu results go to their matching
     * lists, and a null gameState throws before any list changes.
     */
    public void setData(SanGuoGameState2 gameState) {
        weiList.setData(gameState.weiResults);
        shuList.setData(gameState.shuResults);
        wuList.setData(gameState.wuResults);
    }

}
