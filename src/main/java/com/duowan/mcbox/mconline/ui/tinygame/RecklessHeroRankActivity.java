/*
 * Shows one paged leaderboard, plus a header row for the signed-in user. onCreate wires the views
 * and listeners, fills the header with defaults, then calls refresh to request the first page.
 * Every requestRank passes the fixed arguments 15 and 3, asks for pageSize entries from offset
 * loadedCount, and also refetches the user's own entry. onRankLoaded, on the main thread, hands
 * each page to the adapter and advances loadedCount and lastPageCount, which the load-more
 * listener reads to decide whether to fetch again.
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
import com.duowan.mcbox.serverapi.netgen.bean.RecklessHeroRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MyRecklessHeroRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.RecklessHeroRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecklessHeroRankActivity extends BaseActivity {

    private LinearLayout cancelLayout;

    private XListView rankList;

    private LoadingLayout loadingLayout;

    private ImageView avatarView;

    private TextView myMainInfo;

    private TextView nameView;

    private TextView myBattleScore;

    private RecklessHeroRankAdapter adapter;

    /**
     * Entries received so far. It is sent as the offset of the next page, and its value 0 tells
     * the adapter to replace rather than append.
     */
    private int loadedCount = 0;

    private int pageSize = 20;

    /**
     * Size of the most recent page. Starting at pageSize lets the first load-more pass the check
     * before any reply has arrived.
     */
    private int lastPageCount = pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reckless_hero_rank);
        initViews();
        adapter = new RecklessHeroRankAdapter(this);

        rankList.setAdapter(adapter);

        setListeners();

        // Shows the no-rank defaults in the header until the own-rank reply arrives.
        showMyInfo(null);

        refresh();
    }

    private void setListeners() {
        cancelLayout.setOnClickListener(this::onCancelClick);
        loadingLayout.setOnRetryClickListener(this::onReloadClick);
        // Only bottom load-more is used, so onRefresh is left empty.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // a page shorter than pageSize means there is nothing more to load
                if (lastPageCount < pageSize) {
                    // Ends the pull's loading state and disables pull-load, so later pulls do
                    // nothing more for this screen.
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.show(R.string.no_more_room);
                } else {
                    // The last page was full, so fetch the next one from offset loadedCount and
                    // append it.
                    requestRank();
                }
            }
        });

        rankList.setOnItemClickListener(this::onItemClick);

    }

    void onCancelClick(View v) {
        this.finish();
    }

    void onReloadClick(View v) {
        refresh();
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one past the adapter index; position 1 opens the first entry's box.
        BoxDetailLauncher.launch(this, ((RecklessHeroRankInfo) adapter.getItem(position - 1)).boxId);
    }

    private void initViews() {
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myMainInfo = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        myBattleScore = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    private void refresh() {
        loadingLayout.c();
        requestRank();
    }

    private void requestRank() {
        // Offset loadedCount and size pageSize: after two full pages the request asks for entries
        // 40 to 59. Results are observed on the main thread because the callbacks update views.
        addSubscription(ServerApi2.fetchRankList(RecklessHeroRankRsp.class, 15, 3, loadedCount, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRankLoaded, this::onRankError));
        // The own entry is refreshed with every page request, not only the first.
        requestMyRank();
    }

    void onRankLoaded(RecklessHeroRankRsp rsp) {
        // Any code other than 200 leaves the paging state as it was, so a retry requests the same
        // offset again.
        if (rsp.code == 200) {
            loadingLayout.d();
            // Must run before loadedCount grows: updateData relies on loadedCount == 0 to spot the
            // first page.
            adapter.updateData(rsp.data);
            loadedCount += rsp.data.size();
            // A page shorter than pageSize, for example 9, makes the next onLoadMore stop instead
            // of requesting.
            lastPageCount = rsp.data.size();
            rankList.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }

    void onRankError(Throwable error) {
        error.printStackTrace();
        loadingLayout.b();
    }

    private void requestMyRank() {
        addSubscription(ServerApi2.fetchMyRank(MyRecklessHeroRankRsp.class, 15, 3)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyRecklessHeroRankRsp rsp) {
        showMyInfo(rsp.data);
    }

    void onMyRankError(Throwable error) {
        // On failure the header returns to the start-up defaults.
        showMyInfo(null);
    }

    private void showMyInfo(RecklessHeroRankInfo myRankInfo) {
        // The account's avatar is loaded only when a user is signed in with a non-empty URL;
        // otherwise the bundled default is used, with the same circular transform.
        if (AccountManager.getInstance().getUser() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUser()
                .getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getUser().getAvatarUrl()).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        }
        nameView.setText(AccountManager.getInstance().getNickName());

        String mainSkill;
        String rank;
        int fightPoint;
        if (myRankInfo != null) {
            // A null skill and a rank of 0 are each shown as the no-rank text.
            mainSkill = myRankInfo.skill != null ? myRankInfo.skill : getString(
                    R.string.no_rank);
            rank = myRankInfo.rank == 0 ? getString(R.string.no_rank) : String
                    .valueOf(myRankInfo.rank);
            fightPoint = myRankInfo.score;
        } else {
            mainSkill = getString(R.string.no_rank);
            rank = getString(R.string.no_rank);
            fightPoint = 0;
        }
        // Skill and rank fill the pattern's two %s slots; the score is shown separately.
        myMainInfo.setText(String.format(Locale.getDefault(), "常用技能:%s | 排名:%s",
                mainSkill, rank));
        myBattleScore.setText(String.valueOf(fightPoint));
    }

    /**
     * Row adapter that starts empty and uses the activity's loadedCount to decide whether a page
     * replaces or extends the rows.
     */
    class RecklessHeroRankAdapter extends com.zhy.a.a.a_2<RecklessHeroRankInfo> {

        RecklessHeroRankAdapter(Context context) {
            super(context, R.layout.item_reckless_hero_rank, new ArrayList<>());
        }

        void updateData(List<RecklessHeroRankInfo> battleRankInfoList) {
            if (loadedCount == 0) {
                // First page: the received list takes the place of any rows shown before.
                this.d = battleRankInfoList;
            } else {
                // Later pages go after the rows already shown.
                this.d.addAll(battleRankInfoList);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, RecklessHeroRankInfo battleRankInfo, int position) {
            TextView rankNum = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avarta = (ImageView) holder.a(R.id.iv_avatar);
            TextView name = (TextView) holder.a(R.id.tv_name);
            TextView point = (TextView) holder.a(R.id.tv_reckless_point);
            TextView mostUsedSkill = (TextView) holder.a(R.id.tv_most_used_skill);
            // Ranks 1 to 3 get their own badge and skill colour; every other rank gets the common
            // badge and white text. Each branch sets both properties.
            if (battleRankInfo.rank == 1) {
                rankNum.setBackgroundResource(R.drawable.rank_1);
                mostUsedSkill.setTextColor(Color.parseColor("#ef4968"));
            } else if (battleRankInfo.rank == 2) {
                rankNum.setBackgroundResource(R.drawable.rank_2);
                mostUsedSkill.setTextColor(Color.parseColor("#e77052"));
            } else if (battleRankInfo.rank == 3) {
                rankNum.setBackgroundResource(R.drawable.rank_3);
                mostUsedSkill.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNum.setBackgroundResource(R.drawable.rank_common);
                mostUsedSkill.setTextColor(Color.WHITE);
            }
            rankNum.setText(String.valueOf(battleRankInfo.rank));

            // Row avatars use the header's placeholder and circular transform.
            Picasso.with(RecklessHeroRankActivity.this).load(battleRankInfo.avatarUrl).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avarta);
            name.setText(battleRankInfo.nickName);
            point.setText(String.valueOf(battleRankInfo.score));
            mostUsedSkill.setText(battleRankInfo.skill);

            // vipType 1 shows the label with a gold name, 2 the grey label with a white name, and
            // any other value no label and white text; each branch sets both the drawable and the
            // colour.
            if (battleRankInfo.vipType == 1) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label), null);
                name.setTextColor(getResources().getColor(R.color.gold_map));
            } else if (battleRankInfo.vipType == 2) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.vip_float_label_glay), null);
                name.setTextColor(getResources().getColor(R.color.white));
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                name.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }
}
