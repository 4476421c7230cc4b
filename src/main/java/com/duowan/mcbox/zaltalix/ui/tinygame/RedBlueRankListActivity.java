/*
 * Shows a paged leaderboard that switches between a weekly and a monthly ranking, with the
 * signed-in user's own rank in a header. onCreate wires views, the adapter and listeners, fills
 * the header with placeholders and calls reload. loadRankData asks for one page at offset
 * loadedCount and refreshes the personal rank alongside it. Page responses come back on the main
 * thread and pass through onRankLoaded, which fills the adapter and advances the paging state. The
 * fields rankType, loadedCount and lastLoadCount are shared by the tab buttons, load-more and the
 * response handlers, and the tab handlers reset them before reloading.
 */
package com.duowan.mcbox.zaltalix.ui.tinygame;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.GameRankApi;
import com.duowan.mcbox.serverapi.netgen.rsp.GameRank;
import com.duowan.mcbox.serverapi.netgen.rsp.GameRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.PersonalGameRankRsp;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RedBlueRankListActivity extends BaseActivity {
    private LinearLayout cancelBtn;
    private XListView rankList;
    private RankAdapter rankAdapter;
    private LoadingLayout loadingLayout;
    private ImageView avatarView;
    private TextView rankText;
    private TextView matchesText;
    private TextView nameText;
    private Button weekRankBtn;
    private Button monthRankBtn;

    // 1 = weekly ranking, 2 = monthly ranking
    private int rankType = 1;
    /**
     * Rows already in the list, used as the offset of the next page request. Zero also tells
     * updateData to replace the list instead of appending.
     */
    private int loadedCount = 0;
    private int pageSize = 20;
    /**
     * Row count of the latest page. It starts equal to pageSize so the first load-more is allowed.
     */
    private int lastLoadCount = pageSize;

    /**
     * Formats a ratio as a percentage with two decimals, for example 0.5 becomes "50.00%".
     */
    private DecimalFormat percentFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_blue_rank_list);
        findViews();
        rankAdapter = new RankAdapter(this);
        rankList.setAdapter(rankAdapter);
        setListeners();

        percentFormat = new DecimalFormat("#.00%");
        // Fills the avatar and name and shows dashes until the personal rank arrives.
        showMyRank(null);
        reload();
    }

    private void setListeners() {
        cancelBtn.setOnClickListener(v -> onBackClick(v));
        loadingLayout.setOnRetryClickListener(v -> onRetryClick(v));

        // Only load-more paging is used, so pull-to-refresh stays off.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // a page shorter than the page size means there is nothing more to load
                if (lastLoadCount < pageSize) {
                    // Load-more is switched off here, and only a tab switch turns it back on.
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.showToast(R.string.no_more_room);
                    return;
                }
                loadRankData();
            }
        });

        weekRankBtn.setOnClickListener(v -> onWeekClick(v));

        monthRankBtn.setOnClickListener(v -> onMonthClick(v));
    }

    private void findViews() {
        cancelBtn = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        rankText = (TextView) findViewById(R.id.tv_rank);
        matchesText = (TextView) findViewById(R.id.tv_matches);
        nameText = (TextView) findViewById(R.id.tv_name);
        weekRankBtn = (Button) findViewById(R.id.bt_week_rank);
        monthRankBtn = (Button) findViewById(R.id.bt_month_rank);
    }

    private void reload() {
        loadingLayout.c();
        loadRankData();
    }

    private void loadRankData() {
        Observable<GameRankRsp> gameRankObservable = GameRankApi.getGameRank(rankType, 12, loadedCount, pageSize);
        // The tab and offset are captured at request time so the callback can compare them with
        // the state when the response arrives.
        final int requestType = rankType;
        final int requestOffset = loadedCount;
        // Page requests are subscribed on AsyncTask.SERIAL_EXECUTOR, so they run one after
        // another, and results are handled on the main thread.
        addSubscription(gameRankObservable.subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(rankRsp -> {
                    // A response for another tab or an older offset no longer matches the list.
                    if (requestType == rankType && requestOffset == loadedCount) {
                        onRankLoaded(rankRsp);
                    }
                }, this::onRankError));
        // The personal rank is fetched again with every page request, load-more included.
        loadMyRank();
    }

    private void loadMyRank() {
        addSubscription((GameRankApi.getMyGameRank(rankType, 12)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    private void showMyRank(GameRank gameRank) {
        Picasso.with(RedBlueRankListActivity.this).load(AccountManager.getInstance().getCurrentUser().getAvatarUrl()).placeholder
                (R.drawable.avarta_default).transform(new CircleTransform(0, 4, Color.WHITE)).into(avatarView);
        nameText.setText(AccountManager.getInstance().getNickName());
        if (gameRank != null) {
            // The win rate is win divided by matches as a float. For example, 3 wins in 4 matches
            // is shown as "75.00%"; with no matches a dash placeholder is shown.
            rankText.setText(String.format(getString(R.string.my_rank_detail), String.valueOf(gameRank.matches), gameRank.matches == 0 ? "- -" : percentFormat.format((float) gameRank.win / gameRank.matches)));
            // A rank of 0 shows the no-rank text. Note that matchesText receives the rank
            // position, while rankText receives matches and win rate.
            if (gameRank.rank == 0) {
                matchesText.setText(R.string.no_rank);
            } else {
                matchesText.setText(String.valueOf(gameRank.rank));
            }
        } else {
            // Used both before any data arrives and when the personal rank request fails.
            rankText.setText(String.format(getString(R.string.my_rank_detail), "- -", "- -"));
            matchesText.setText(R.string.no_rank);
        }
    }

    void onBackClick(View view) {
        finish();
    }

    void onRetryClick(View view) {
        reload();
    }

    void onRankError(Throwable throwable) {
        throwable.printStackTrace();
        loadingLayout.b();
    }

    void onWeekClick(View view) {
        // Clicking the tab that is already selected does nothing. Otherwise the offset and
        // lastLoadCount are reset so the next page replaces the list and load-more works again.
        if (rankType != 1) {
            weekRankBtn.setBackgroundResource(R.drawable.week_rank_btn_check);
            monthRankBtn.setBackgroundResource(R.drawable.month_rank_btn_uncheck);
            rankType = 1;
            loadedCount = 0;
            lastLoadCount = pageSize;
            reload();
            rankList.setPullLoadEnable(true);
        }
    }

    void onMyRankError(Throwable throwable) {
        showMyRank(null);
    }

    void onMyRankLoaded(PersonalGameRankRsp personalGameRankRsp) {
        showMyRank(personalGameRankRsp.data);
    }

    void onRankLoaded(GameRankRsp rankRsp) {
        // Only code 200 counts as success. Otherwise loadedCount is left unchanged, so a retry
        // asks for the same offset.
        if (rankRsp.code == 200) {
            loadingLayout.d();
            // This must run before loadedCount is advanced, because updateData checks loadedCount
            // == 0 to choose between replacing and appending.
            rankAdapter.updateData(rankRsp.data);
            loadedCount += rankRsp.data.size();
            // For example, pages of 20 and then 7 rows give loadedCount 27 and lastLoadCount 7.
            // Since 7 < 20, the next load-more stops instead of requesting more.
            lastLoadCount = rankRsp.data.size();
            rankList.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }

    void onMonthClick(View view) {
        if (rankType != 2) {
            weekRankBtn.setBackgroundResource(R.drawable.week_rank_btn_uncheck);
            monthRankBtn.setBackgroundResource(R.drawable.month_rank_btn_check);
            rankType = 2;
            loadedCount = 0;
            lastLoadCount = pageSize;
            reload();
            rankList.setPullLoadEnable(true);
        }
    }

    /**
     * List adapter over GameRank rows that starts empty and is filled through updateData.
     */
    class RankAdapter extends CommonAdapter<GameRank> {

        RankAdapter(Context context) {
            super(context, R.layout.item_red_blue_rank, new ArrayList<>());
        }

        @Override
        protected void convert(ViewHolder holder, GameRank gameRank, int position) {
            TextView rankNumText = holder.getView(R.id.tv_rank_num);
            ImageView avatar = holder.getView(R.id.iv_avatar);
            TextView name = holder.getView(R.id.tv_name);
            TextView count = holder.getView(R.id.tv_play_count);
            TextView rate = holder.getView(R.id.tv_win_rate);
            // The top three ranks get their own badge and win-rate color. Each branch sets both,
            // so a recycled row never keeps the styling of a previous rank.
            if (gameRank.rank == 1) {
                rankNumText.setBackgroundResource(R.drawable.rank_1);
                rate.setTextColor(Color.parseColor("#ef4968"));
            } else if (gameRank.rank == 2) {
                rankNumText.setBackgroundResource(R.drawable.rank_2);
                rate.setTextColor(Color.parseColor("#e77052"));
            } else if (gameRank.rank == 3) {
                rankNumText.setBackgroundResource(R.drawable.rank_3);
                rate.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNumText.setBackgroundResource(R.drawable.rank_common);
                rate.setTextColor(Color.WHITE);
            }
            rankNumText.setText(String.valueOf(gameRank.rank));
            Picasso.with(RedBlueRankListActivity.this).load(gameRank.avatarUrl).placeholder
                    (R.drawable.avarta_default).transform(new CircleTransform(0, 4, Color.WHITE)).into(avatar);
            name.setText(gameRank.nickName);
            count.setText(String.valueOf(gameRank.matches));
            // The win rate is win divided by matches, computed as a float.
            rate.setText(percentFormat.format((float) gameRank.win / gameRank.matches));
        }


        void updateData(List<GameRank> newData) {
            // The first page of a tab replaces the rows and later pages are appended.
            // notifyDataSetChanged then redraws the list.
            if (loadedCount == 0) {
                mDatas = newData;
            } else {
                mDatas.addAll(newData);
            }
            notifyDataSetChanged();
        }
    }
}
