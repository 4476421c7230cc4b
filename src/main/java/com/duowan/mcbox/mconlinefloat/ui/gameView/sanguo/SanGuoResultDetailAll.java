/*
 * Shows the end-of-game score tables for all three teams. Every constructor inflates the layout
 * and looks up one SanGuoResultList per team, so setData can be called straight after
 * construction. setData passes each team's scores to its list along with whether that team won.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameResult;

public class SanGuoResultDetailAll extends FrameLayout {

    private SanGuoResultList weiResultList = null;
    private SanGuoResultList shuResultList = null;
    private SanGuoResultList wuResultList = null;


    public SanGuoResultDetailAll(Context context) {
        super(context);
        addLayoutView();
    }

    public SanGuoResultDetailAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLayoutView();
    }

    public SanGuoResultDetailAll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addLayoutView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SanGuoResultDetailAll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addLayoutView();
    }

    private void addLayoutView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.sanguo_relsult_all_layer, null);
        addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindResultLists();
    }

    private void bindResultLists() {
        weiResultList = (SanGuoResultList) findViewById(R.id.score_wei_lv);
        shuResultList = (SanGuoResultList) findViewById(R.id.score_shu_lv);
        wuResultList = (SanGuoResultList) findViewById(R.id.score_wu_lv);
    }

    public void setData(SanGuoGameResult data) {
        // winnerTeam 1 marks Wei, 2 Shu and 3 Wu; with winnerTeam 2 only the Shu list gets true,
        // and any other value marks no list as the winner.
        weiResultList.setResult(data.weiScores, data.winnerTeam == 1);
        shuResultList.setResult(data.shuScores, data.winnerTeam == 2);
        wuResultList.setResult(data.wuScores, data.winnerTeam == 3);
    }
}
