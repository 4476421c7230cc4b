/*
 * Wraps a ListView of player scores backed by a ScoreListAdapter; SanGuoScoreDetail holds one per
 * faction. The constructor inflates the layout, finds the list view and attaches a new adapter,
 * and setData replaces the rows.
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
import android.widget.ListView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;

import java.util.List;

public class SanGuoScoreList extends FrameLayout {

    private ListView playerScoreList = null;
    private ScoreListAdapter adapter = null;

    public SanGuoScoreList(Context context) {
        super(context);
        initViews();
    }

    public SanGuoScoreList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SanGuoScoreList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SanGuoScoreList(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // The null root drops the layout root's own params, so these wrap-content params size the
        // child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.sanguo_score_list, null),
                new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));

        bindViews();
        // Must follow bindViews, because it needs playerScoreList to be found before attaching the
        // adapter.
        setUpAdapter();

    }

    private void bindViews() {
        playerScoreList = (ListView) findViewById(R.id.player_score_lv);
    }

    private void setUpAdapter() {
        adapter = new ScoreListAdapter(getContext());
        playerScoreList.setAdapter(adapter);
    }

    /**
     * Each call replaces the shown rows with list, and the notify is needed afterwards or the
     * ListView keeps drawing the old rows.
     */
    public void setData(List<SanGuoGameState2.PlayerResult> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }
}
