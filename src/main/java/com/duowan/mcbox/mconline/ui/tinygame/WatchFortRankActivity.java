/*
 * Shows a paged leaderboard for a single fixed ranking, plus a header with the signed-in user's
 * own standing. onCreate wires the views, the adapter and the listeners, fills the header with
 * placeholders, and calls refresh. Each loadRanking call requests a page of rows and the user's
 * own rank, and both are handled on the main thread. offset and lastCount drive paging, and offset
 * == 0 tells the adapter to replace its rows rather than append. Tapping a row opens the box
 * detail for that entry's boxId.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.WatchFortRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MyWatchFortRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.WatchFortRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WatchFortRankActivity extends BaseActivity {

    private LinearLayout cancelBtn;
    private XListView rankList;
    private LoadingLayout loadingLayout;

    private ImageView avatarView;
    private TextView myMainInfo;
    private TextView nameView;
    private TextView myBattleScore;

    /**
     * Count of rows received so far. It is sent as the start of the next page request, and nothing
     * here resets it.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Set to pageSize at start so the first load-more sends a request.
     */
    private int lastCount = pageSize;

    private WatchFortRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_fort_rank);
        findViews();
        adapter = new WatchFortRankAdapter(this);
        rankList.setAdapter(adapter);

        bindListeners();

        // Shows "no rank" and a score of 0 in the header until the own-rank request answers.
        bindMyInfo(null);

        refresh();
    }

    private void bindListeners() {
        cancelBtn.setOnClickListener(this::onBackClicked);
        loadingLayout.setOnRetryClickListener(this::onRetryClicked);

        // Pull-to-refresh is off; rows are added only through load-more.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onLoadMore() {
                // Paging ends once a page comes back shorter than pageSize. For example, pages of
                // 20 then 12 leave lastCount at 12, so the next pull disables load-more and shows
                // a toast instead of requesting.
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
    }

    void onBackClicked(View v) {
        finish();
    }

    void onRetryClicked(View v) {
        refresh();
    }

    void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The listener's position is one past the adapter index, so position 1 reads adapter item
        // 0.
        BoxDetailLauncher.launch(this, ((WatchFortRankInfo) adapter.getItem(position - 1)).boxId);
    }

    private void findViews() {
        cancelBtn = ((LinearLayout) findViewById(R.id.cancel_btn));
        rankList = ((XListView) findViewById(R.id.lv_rank_list));
        loadingLayout = ((LoadingLayout) findViewById(R.id.ll_loading));
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myMainInfo = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        myBattleScore = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    /**
     * Used for the first load and for retry. Because offset is not reset, a retry after a failed
     * later page asks for that same page.
     */
    private void refresh() {
        loadingLayout.c();
        loadRanking();
    }

    private void loadRanking() {
        // The ranking request sends the fixed values 14 and 3 with offset and pageSize. It runs on
        // the serial AsyncTask executor and the result is delivered on the main thread.
        addSubscription(ServerApi2.request(WatchFortRankRsp.class, 14, 3, offset, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onRankLoaded, this::onRankError));

        // The own-rank request is sent again with every page load.
        loadMyRank();
    }

    void onRankLoaded(WatchFortRankRsp warVocationRankRsp) {
        if (warVocationRankRsp.code == 200) {
            loadingLayout.d();
            // The rows are added before offset is advanced, so the first response sees offset 0
            // and replaces the rows rather than appending.
            adapter.addData(warVocationRankRsp.data);
            // For example, offset 20 plus a page of 12 gives 32 for the next request.
            offset = offset + warVocationRankRsp.data.size();
            lastCount = warVocationRankRsp.data.size();
            rankList.stopLoadMore();
        } else {
            // On a non-200 code, offset and lastCount stay unchanged.
            loadingLayout.b();
        }
    }

    void onRankError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    private void loadMyRank() {
        // Sends the same fixed values without paging; only the header uses the result.
        addSubscription(ServerApi2.request(MyWatchFortRankRsp.class, 14, 3)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyWatchFortRankRsp warVocationRankRsp) {
        bindMyInfo(warVocationRankRsp.data);
    }

    void onMyRankError(Throwable e) {
        bindMyInfo(null);
    }

    /**
     * The account avatar is used when a user exists with a non-empty URL, otherwise the default
     * drawable, circle-cropped either way. A null role or a rank of 0 shows the "no rank" text,
     * and a null rankInfo also sets the score to 0.
     */
    private void bindMyInfo(WatchFortRankInfo rankInfo) {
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
            rankStr = rankInfo.rank == 0 ? getString(R.string.no_rank) : String.valueOf(rankInfo.rank);
            score = rankInfo.score;
        } else {
            role = getString(R.string.no_rank);
            rankStr = getString(R.string.no_rank);
            score = 0;
        }
        // The first %s holds the role and the second holds the rank text.
        myMainInfo.setText(String.format(Locale.getDefault(), "常用英雄:%s | 排名:%s",
                role, rankStr));
        myBattleScore.setText(String.valueOf(score));
    }

    class WatchFortRankAdapter extends com.zhy.a.a.a_2<WatchFortRankInfo> {

        WatchFortRankAdapter(Context context) {
            // Rows reuse the item_war_of_vocation_rank layout.
            super(context, R.layout.item_war_of_vocation_rank, new ArrayList());
        }

        void addData(List<WatchFortRankInfo> data) {
            // A zero offset means this is the first page, so the inherited d is replaced by the
            // incoming list; later pages are appended to it.
            if (offset == 0) {
                this.d = data;
            } else {
                this.d.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, WatchFortRankInfo watchFortRankInfo, int position) {
            TextView rankNum = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatar = (ImageView) holder.a(R.id.iv_avatar);
            TextView name = (TextView) holder.a(R.id.tv_name);
            TextView battlePoint = (TextView) holder.a(R.id.tv_battle_point);
            TextView vocationRank = (TextView) holder.a(R.id.tv_most_used_vocation);

            // Ranks 1 to 3 get distinct badges and role colours, and every other rank gets the
            // common badge with white text. Each branch sets both values so nothing carries over
            // from the row's earlier content.
            if (watchFortRankInfo.rank == 1) {
                rankNum.setBackgroundResource(R.drawable.rank_1);
                vocationRank.setTextColor(Color.parseColor("#ef4968"));
            } else if (watchFortRankInfo.rank == 2) {
                rankNum.setBackgroundResource(R.drawable.rank_2);
                vocationRank.setTextColor(Color.parseColor("#e77052"));
            } else if (watchFortRankInfo.rank == 3) {
                rankNum.setBackgroundResource(R.drawable.rank_3);
                vocationRank.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNum.setBackgroundResource(R.drawable.rank_common);
                vocationRank.setTextColor(Color.WHITE);
            }

            rankNum.setText(String.valueOf(watchFortRankInfo.rank));

            Picasso.with(WatchFortRankActivity.this).load(watchFortRankInfo.avatarUrl)
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0, 4, Color.WHITE))
                    .into(avatar);
            name.setText(watchFortRankInfo.nickName);
            battlePoint.setText(String.valueOf(watchFortRankInfo.score));
            vocationRank.setText(watchFortRankInfo.role);

            // vipType 1 shows the gold name with a label, 2 a grey label with a white name, and
            // any other value clears the label and uses white.
            if (watchFortRankInfo.vipType == 1) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label), null);
                name.setTextColor(getResources().getColor(R.color.gold_map));
            } else if (watchFortRankInfo.vipType == 2) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label_glay), null);
                name.setTextColor(getResources().getColor(R.color.white));
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                name.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }
}
