/*
 * Shows the red-blue game rules in a scrollable text view, with buttons to go back, open the
 * ranking list or start creating a game.
 */
package com.duowan.mcbox.zaltalix.ui.tinygame;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateRedBlueActivity;
import com.duowan.zaltalix.core.probe.StatReporter;

public class RedBlueRuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_blue_rule);
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.red_blue_rule_desc_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((Button) findViewById(R.id.create_red_blue_game_btn)).setOnClickListener(v -> onCreateGameClick(v));
        ((LinearLayout) findViewById(R.id.ll_rank_list)).setOnClickListener(v -> onRankListClick(v));
    }

    void onRankListClick(View view) {
        // The open is reported before the ranking list starts. This screen stays underneath, so
        // back returns here.
        StatReporter.onOpenRankList();
        startActivity(new Intent(RedBlueRuleActivity.this, RedBlueRankListActivity.class));
    }

    void onCreateGameClick(View view) {
        startActivity(new Intent(RedBlueRuleActivity.this, CreateRedBlueActivity.class));
        // The rule screen is finished, so backing out of game creation does not return to it.
        finish();
    }

    void onBackClick(View view) {
        finish();
    }
}
