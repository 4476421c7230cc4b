/*
 * Shows a paged leaderboard from ServerApi2.requestRank, called with the fixed argument 22 and
 * rankType. A header shows the signed-in user's avatar, nickname, most used skill, rank and score.
 * Both reload and each pull-to-load-more call loadRankPage, which asks for pageSize entries
 * starting at loadedCount and also refetches the user's own rank. onRankLoaded appends the page
 * through RankAdapter and advances loadedCount. lastPageCount keeps the last page's size, so
 * load-more stops once a page comes back shorter than pageSize. Tapping a row opens the box detail
 * for that entry's boxId.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.TntRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MyTntRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TntRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TntRankActivity extends BaseActivity {
    /**
     * Static, so every instance shares it; it is sent with both the rank-list and the own-rank
     * request.
     */
    private static int rankType = 3;
    private TntRankActivity.RankAdapter rankAdapter;
    /**
     * Offset of the next page to request; RankAdapter.appendRanks also reads it to tell the first
     * page from later ones.
     */
    private int loadedCount = 0;
    private int pageSize = 20;
    /**
     * Starts at pageSize so the first load-more is not refused before any page has arrived.
     */
    private int lastPageCount = pageSize;
    private XListView rankList;
    private LoadingLayout loadingLayout;
    private View cancelView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView myInfoView;
    private TextView myScoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnt_rank);
        bindViews();

        rankAdapter = new RankAdapter(this);
        rankList.setAdapter(rankAdapter);

        bindListeners();
        // The header is filled with placeholders first, so name and avatar show before the
        // own-rank response.
        showMyInfo(null);
        reload();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this::onCancelClick);

        loadingLayout.setOnRetryClickListener(this::onRetryClick);

        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // A short page marks the end. With pageSize 20, pages of 20 and then 7 set
                // lastPageCount to 7, so the next pull shows the toast and turns load-more off.
                if (lastPageCount < pageSize) {
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.showShort(R.string.no_more_room);
                } else {
                    loadRankPage();
                }
            }
        });

        rankList.setOnItemClickListener(this::onRankItemClick);
    }

    void onCancelClick(View v) {
        finish();
    }

    void onRetryClick(View v) {
        reload();
    }

    void onRankItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before the adapter lookup, so position 1 maps
        // to the first rank entry.
        TntRankInfo info = (TntRankInfo) rankAdapter.getItem(position - 1);
        BoxDetailLauncher.openBoxDetail(this, info.boxId);
    }

    private void bindViews() {
        cancelView = findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myInfoView = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        myScoreView = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    private void reload() {
        // Used both at start and on retry; it requests from the current loadedCount, so a retry
        // asks again for the page that failed.
        loadingLayout.c();
        loadRankPage();
    }

    private void loadRankPage() {
        // Rank requests are subscribed on AsyncTask.SERIAL_EXECUTOR, so they run one after another
        // there, and results are delivered on the main thread.
        addSubscription(ServerApi2.requestRank(
                TntRankRsp.class,
                22,
                rankType,
                loadedCount,
                pageSize)
                .subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRankLoaded, this::onRankError));
        // The own-rank request is started alongside each page request, not after it, so the header
        // refreshes on every page load.
        loadMyRank();
    }

    void onRankLoaded(TntRankRsp resp) {
        // A non-200 code is handled like a thrown error, and loadedCount is left unchanged so the
        // same offset is asked again.
        if (resp.code == 200) {
            loadingLayout.d();
            rankAdapter.appendRanks(resp.data);
            // loadedCount grows only after appendRanks, so appendRanks still sees 0 while the
            // first page is handled.
            loadedCount += resp.data.size();
            lastPageCount = resp.data.size();
            rankList.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }

    void onRankError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    private void loadMyRank() {
        addSubscription(ServerApi2.requestMyRank(
                MyTntRankRsp.class,
                22,
                rankType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyTntRankRsp resp) {
        showMyInfo(resp.data);
    }

    void onMyRankError(Throwable e) {
        // A failed own-rank request resets the header to the placeholder texts and a score of 0.
        showMyInfo(null);
    }

    private void showMyInfo(TntRankInfo my) {
        // The user's avatar URL is used only when user info exists and the URL is not empty;
        // otherwise the default drawable is loaded through the same circle transform.
        if (AccountManager.getInstance().getUserInfo() != null
                && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUserInfo().getAvatarUrl())) {
            Picasso.with(this)
                    .load(AccountManager.getInstance().getUserInfo().getAvatarUrl())
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatarView);
        } else {
            Picasso.with(this)
                    .load(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatarView);
        }
        nameView.setText(AccountManager.getInstance().getNickName());
        int score;
        String mostUsed;
        String rank;
        if (my != null) {
            mostUsed = my.skill;
            // A rank of 0 is shown with the no-rank text instead of the number.
            rank = my.rank == 0 ? getString(R.string.no_rank) : String.valueOf(my.rank);
            score = my.score;
        } else {
            mostUsed = getString(R.string.no_rank);
            rank = getString(R.string.no_rank);
            score = 0;
        }
        myInfoView.setText(String.format(Locale.getDefault(), "常用能力:%s | 排名:%s", mostUsed, rank));
        myScoreView.setText(String.valueOf(score));
    }

    class RankAdapter extends com.zhy.a.a.a_2<TntRankInfo> {

        RankAdapter(Context context) {
            super(context, R.layout.tnt_rank_list_item, new ArrayList<TntRankInfo>());
        }

        void appendRanks(List<TntRankInfo> ranks) {
            // The first page replaces the held list outright; each later page is added to it, and
            // the list is then redrawn.
            if (loadedCount == 0) {
                this.d = ranks;
            } else {
                this.d.addAll(ranks);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, TntRankInfo item, int pos) {
            TextView rankNumView = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatarView = (ImageView) holder.a(R.id.iv_avatar);
            TextView nameView = (TextView) holder.a(R.id.tv_name);
            TextView pointView = (TextView) holder.a(R.id.tv_point);
            TextView mostUsedView = (TextView) holder.a(R.id.tv_most_used);

            // Ranks 1 to 3 get their own badge and skill colour; any other rank gets the common
            // badge and white text.
            if (item.rank == 1) {
                rankNumView.setBackgroundResource(R.drawable.rank_1);
                mostUsedView.setTextColor(Color.parseColor("#ef4968"));
            } else if (item.rank == 2) {
                rankNumView.setBackgroundResource(R.drawable.rank_2);
                mostUsedView.setTextColor(Color.parseColor("#e77052"));
            } else if (item.rank == 3) {
                rankNumView.setBackgroundResource(R.drawable.rank_3);
                mostUsedView.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNumView.setBackgroundResource(R.drawable.rank_common);
                mostUsedView.setTextColor(Color.WHITE);
            }
            rankNumView.setText(String.valueOf(item.rank));
            Picasso.with(TntRankActivity.this)
                    .load(item.avatarUrl)
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatarView);
            nameView.setText(item.nickName);
            pointView.setText(String.valueOf(item.score));
            mostUsedView.setText(String.valueOf(item.skill));

            // vipType 1 gets a gold name with the VIP label, type 2 the grey label with a white
            // name, and any other type no label.
            if (item.vipType == 1) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label), null);
                nameView.setTextColor(getResources().getColor(R.color.gold_map));
            } else if (item.vipType == 2) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label_glay), null);
                nameView.setTextColor(getResources().getColor(R.color.white));
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                nameView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }
}
