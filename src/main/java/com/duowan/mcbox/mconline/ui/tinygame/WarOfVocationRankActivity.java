/*
 * Shows a paged leaderboard with a week/month toggle, plus a header with the signed-in user's own
 * standing. onCreate wires the views, the adapter and the listeners, fills the header with
 * placeholders, then calls refresh. Each loadRanking call sends two requests: one for a page of
 * the ranking and one for the user's own rank. Both are handled on the main thread. The shared
 * fields rankType, offset and lastCount drive paging. offset also tells the adapter whether to
 * replace its rows or append to them. Tapping a row opens the box detail for that entry's boxId.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.WarVocationRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MyWarVocationRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.WarVocationRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WarOfVocationRankActivity extends BaseActivity {

    private LinearLayout cancelBtn;
    private XListView rankList;
    private LoadingLayout loadingLayout;

    private ImageView avatarView;
    private TextView myMainInfo;
    private TextView nameView;
    private Button weekRankButton;
    private Button monthRankButton;
    private TextView myBattleScore;

    // 1：周榜，2：月榜
    private int rankType = 1;

    /**
     * Number of rows received so far for the current tab. It is the start position sent with the
     * next page request, and it goes back to 0 when the tab changes.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Size of the most recent page. It starts at pageSize so the first load-more is allowed to
     * send a request.
     */
    private int lastCount = pageSize;

    private WarVocationRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_vovation_rank);
        findViews();
        adapter = new WarVocationRankAdapter(this);
        rankList.setAdapter(adapter);

        bindListeners();

        // Fills the header with the "no rank" text and a score of 0 until the own-rank request
        // answers.
        bindMyInfo(null);

        refresh();
    }

    private void bindListeners() {
        cancelBtn.setOnClickListener(this::onBackClicked);
        loadingLayout.setOnRetryClickListener(this::onRetryClicked);

        // Only load-more paging is used; pull-to-refresh is turned off and its callback below is
        // empty.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onLoadMore() {
                // A page shorter than pageSize means the server has nothing further. For example,
                // pages of 20 then 7 leave lastCount at 7, so the next pull stops here, disables
                // load-more and shows a toast.
                if (lastCount < pageSize) {
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.show(R.string.no_more_room);
                } else {
                    loadRanking();
                }
            }

            @Override
            public void onRefresh() {
            }
        });

        //item点击跳转事件
        rankList.setOnItemClickListener(this::onItemClicked);

        weekRankButton.setOnClickListener(this::onWeekRankClicked);

        monthRankButton.setOnClickListener(this::onMonthRankClicked);
    }

    void onBackClicked(View v) {
        finish();
    }

    void onRetryClicked(View v) {
        refresh();
    }

    void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The position from the listener is one higher than the adapter index, so it is shifted
        // back before the lookup. Position 1 maps to adapter item 0.
        BoxDetailLauncher.launch(this, ((WarVocationRankInfo) adapter.getItem(position - 1)).boxId);
    }

    void onWeekRankClicked(View view) {
        // Tapping the tab that is already active does nothing, so the list is not reloaded.
        if (rankType != 1) {
            weekRankButton.setBackgroundResource(R.drawable.week_rank_btn_check);
            monthRankButton.setBackgroundResource(R.drawable.month_rank_btn_uncheck);
            rankType = 1;
            // Resetting offset to 0 makes the next onRankLoaded replace the adapter's rows instead
            // of appending the new tab's data to the old one. Resetting lastCount allows load-more
            // again.
            offset = 0;
            lastCount = pageSize;
            refresh();

            // Load-more may have been disabled when the previous tab reached its end, so it is
            // turned back on here.
            rankList.setPullLoadEnable(true);
        }
    }

    void onMonthRankClicked(View view) {
        if (rankType != 2) {
            weekRankButton.setBackgroundResource(R.drawable.week_rank_btn_uncheck);
            monthRankButton.setBackgroundResource(R.drawable.month_rank_btn_check);
            rankType = 2;
            offset = 0;
            lastCount = pageSize;
            refresh();

            rankList.setPullLoadEnable(true);
        }
    }

    private void findViews() {
        cancelBtn = ((LinearLayout) findViewById(R.id.cancel_btn));
        rankList = ((XListView) findViewById(R.id.lv_rank_list));
        loadingLayout = ((LoadingLayout) findViewById(R.id.ll_loading));
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myMainInfo = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        weekRankButton = (Button) findViewById(R.id.bt_week_rank);
        monthRankButton = (Button) findViewById(R.id.bt_month_rank);
        myBattleScore = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    /**
     * Used for the first load, for retry and for tab switches. It does not reset offset itself;
     * the tab handlers do that before calling it.
     */
    private void refresh() {
        loadingLayout.c();
        loadRanking();
    }

    private void loadRanking() {
        // Requests one page for the current rankType starting at offset. The work runs on
        // AsyncTask.SERIAL_EXECUTOR, so these requests run one after another, and the result is
        // delivered on the main thread.
        addSubscription(ServerApi2.request(WarVocationRankRsp.class, 13, rankType, offset, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onRankLoaded, this::onRankError));

        // The user's own rank is requested again with every page, including each load-more.
        loadMyRank();
    }

    void onRankLoaded(WarVocationRankRsp warVocationRankRsp) {
        if (warVocationRankRsp.code == 200) {
            loadingLayout.d();
            // addData must run before offset is advanced below, because the adapter checks offset
            // == 0 to decide between replacing and appending.
            adapter.addData(warVocationRankRsp.data);
            // For example, offset 20 with a page of 20 rows becomes 40, which is the start sent by
            // the next loadRanking.
            offset = offset + warVocationRankRsp.data.size();
            lastCount = warVocationRankRsp.data.size();
            rankList.stopLoadMore();
        } else {
            // On a non-200 code, offset and lastCount are left as they were, so a retry requests
            // the same page again.
            loadingLayout.b();
        }
    }

    void onRankError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    private void loadMyRank() {
        // Sends only the rankType, with no paging; the result goes to the header only.
        addSubscription(ServerApi2.request(MyWarVocationRankRsp.class, 13, rankType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyWarVocationRankRsp warVocationRankRsp) {
        bindMyInfo(warVocationRankRsp.data);
    }

    void onMyRankError(Throwable e) {
        bindMyInfo(null);
    }

    /**
     * The avatar comes from the account's URL when a user exists and the URL is non-empty.
     * Otherwise the bundled default is shown. Both are circle-cropped. A null rankInfo, as on
     * first show or after a failed request, shows "no rank" for both role and rank and 0 for
     * score.
     */
    private void bindMyInfo(WarVocationRankInfo rankInfo) {
        if (AccountManager.getInstance().getUser() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUser().getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getUser().getAvatarUrl())
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatarView);
        }

        nameView.setText(AccountManager.getInstance().getNickName());

        int score;
        String role;
        String rankStr;
        if (rankInfo != null) {
            role = rankInfo.role != null ? rankInfo.role : getString(R.string.no_rank);
            // A rank of 0 is shown as the "no rank" text, not as the number 0.
            rankStr = rankInfo.rank == 0 ? getString(R.string.no_rank) : String.valueOf(rankInfo.rank);
            score = rankInfo.score;
        } else {
            role = getString(R.string.no_rank);
            rankStr = getString(R.string.no_rank);
            score = 0;
        }
        // The header line puts role in the first %s and rank in the second.
        myMainInfo.setText(String.format(Locale.getDefault(), "常用职业:%s | 排名:%s",
                role, rankStr));
        myBattleScore.setText(String.valueOf(score));
    }

    class WarVocationRankAdapter extends com.zhy.a.a.a_2<WarVocationRankInfo> {

        WarVocationRankAdapter(Context context) {
            super(context, R.layout.item_war_of_vocation_rank, new ArrayList());
        }

        void addData(List<WarVocationRankInfo> data) {
            // Replaces the inherited d when this is the first page, otherwise appends to it. The
            // list passed in on a replace is used directly.
            if (offset == 0) {
                this.d = data;
            } else {
                this.d.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, WarVocationRankInfo warVocationRankInfo, int position) {
            TextView rankNum = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatar = (ImageView) holder.a(R.id.iv_avatar);
            TextView name = (TextView) holder.a(R.id.tv_name);
            TextView battlePoint = (TextView) holder.a(R.id.tv_battle_point);
            TextView vocationRank = (TextView) holder.a(R.id.tv_most_used_vocation);

            // Ranks 1 to 3 get their own badge and role colour. Every branch sets both the badge
            // and the colour, so whatever the row showed before is overwritten.
            if (warVocationRankInfo.rank == 1) {
                rankNum.setBackgroundResource(R.drawable.rank_1);
                vocationRank.setTextColor(Color.parseColor("#ef4968"));
            } else if (warVocationRankInfo.rank == 2) {
                rankNum.setBackgroundResource(R.drawable.rank_2);
                vocationRank.setTextColor(Color.parseColor("#e77052"));
            } else if (warVocationRankInfo.rank == 3) {
                rankNum.setBackgroundResource(R.drawable.rank_3);
                vocationRank.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNum.setBackgroundResource(R.drawable.rank_common);
                vocationRank.setTextColor(Color.WHITE);
            }

            rankNum.setText(String.valueOf(warVocationRankInfo.rank));

            Picasso.with(WarOfVocationRankActivity.this).load(warVocationRankInfo.avatarUrl)
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatar);
            name.setText(warVocationRankInfo.nickName);
            battlePoint.setText(String.valueOf(warVocationRankInfo.score));
            vocationRank.setText(warVocationRankInfo.role);

            // vipType 1 gets the gold name and label, 2 gets the grey label with a white name, and
            // any other value clears the label.
            if (warVocationRankInfo.vipType == 1) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label), null);
                name.setTextColor(getResources().getColor(R.color.gold_map));
            } else if (warVocationRankInfo.vipType == 2) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label_glay), null);
                name.setTextColor(getResources().getColor(R.color.white));
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                name.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }
}
