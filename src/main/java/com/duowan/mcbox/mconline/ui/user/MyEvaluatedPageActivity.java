/*
 * Shows the signed-in user's rating page: the like percentage and like count taken from the "rank"
 * and "like" extras, plus a report count fetched from the server. The report line first shows 0,
 * is replaced by the server total when ReportRequests answers, and is hidden if the request fails.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.report.model.BeReportCount;
import rx.android.schedulers.AndroidSchedulers;

public class MyEvaluatedPageActivity extends BaseActivity {
    private String rank;
    private int likeCount;
    private TextView unlikeCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluated_page);
        // The extras are read before showStats, which formats them into the text views.
        readIntent();
        showStats();
        setListeners();
        loadReportCount();
    }

    private void readIntent() {
        Intent intent = getIntent();
        likeCount = intent.getIntExtra("like", 0);
        rank = intent.getStringExtra("rank");
    }

    private void showStats() {
        ((TextView) findViewById(R.id.like_percentage)).setText(String.format(getString(R.string.like_percentage), rank));
        ((TextView) findViewById(R.id.like_count)).setText(String.format(getString(R.string.like_count), likeCount));
        ((TextView) findViewById(R.id.title)).setText(R.string.player_evaluation);
        // Bound here, before loadReportCount starts, because both request callbacks use this view.
        unlikeCountView = (TextView) findViewById(R.id.unlike_count);
        showUnlikeCount(0);
    }

    private void setListeners() {
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCloseClick);
    }

    void onCloseClick(View view) {
        finish();
    }

    private void loadReportCount() {
        addSubscription(ReportRequests.getBeReportCount(AccountManager.getInstance().getUserId()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReportCountLoaded, this::onReportCountError));
    }

    /**
     * data.total is the value shown in the my_report_desc format in place of the initial 0.
     */
    void onReportCountLoaded(BeReportCount count) {
        showUnlikeCount(count.data.total);
    }

    void onReportCountError(Throwable e) {
        unlikeCountView.setVisibility(View.GONE);
    }

    /**
     * Also makes the view visible again in case an earlier error hid it.
     */
    private void showUnlikeCount(int count) {
        unlikeCountView.setVisibility(View.VISIBLE);
        unlikeCountView.setText(String.format(getString(R.string.my_report_desc), count));
    }
}
