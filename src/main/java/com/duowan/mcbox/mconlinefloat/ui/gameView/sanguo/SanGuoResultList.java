/*
 * Shows one side's final player score list together with a win or defeat marker. The constructor
 * inflates the layout, binds the list and the state label, and attaches a ScoreListAdapter.
 * setResult then replaces the adapter's rows and switches the label between an icon-only win state
 * and a text-only defeat state.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;

import java.util.List;

public class SanGuoResultList extends FrameLayout {

    private ListView playerScoreList = null;
    private ScoreListAdapter adapter = null;
    private TextView resultStateTv = null;

    public SanGuoResultList(Context context) {
        super(context);
        initViews();
    }

    public SanGuoResultList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SanGuoResultList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SanGuoResultList(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // The null root drops the layout root's own params, so these wrap-content params size the
        // child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.sanguo_result_list, null),
                new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));

        bindViews();
        // Must run after bindViews, because it attaches the adapter to the ListView found there.
        setUpAdapter();

    }

    private void bindViews() {
        playerScoreList = (ListView) findViewById(R.id.player_score_lv);
        resultStateTv = (TextView) findViewById(R.id.result_state_tv);
    }

    private void setUpAdapter() {
        adapter = new ScoreListAdapter(getContext());
        playerScoreList.setAdapter(adapter);
    }

    public void setResult(List<SanGuoGameState2.PlayerResult> list, boolean isWin) {
        adapter.setData(list);
        // Without this notify, the ListView keeps drawing the rows it had before setData.
        adapter.notifyDataSetChanged();
        if (isWin) {
            // The win state shows only the icon, so any earlier text is cleared.
            resultStateTv.setText("");
            Drawable winIcon = getResources().getDrawable(R.drawable.sg_win_icon);
            // setCompoundDrawables draws the icon at its current bounds, so the bounds are set to
            // its minimum size here; otherwise it would not appear.
            winIcon.setBounds(0, 0, winIcon.getMinimumWidth(), winIcon.getMinimumHeight());
            resultStateTv.setCompoundDrawables(winIcon, null, null, null);
            resultStateTv.setTextColor(Color.parseColor("#FFC000"));
        } else {
            resultStateTv.setText("败北");
            // Removes a win icon left from an earlier setResult on the same view, so it does not
            // sit beside the defeat text.
            resultStateTv.setCompoundDrawables(null, null, null, null);
            resultStateTv.setTextColor(Color.parseColor("#FFFFFF"));

        }
    }

}
