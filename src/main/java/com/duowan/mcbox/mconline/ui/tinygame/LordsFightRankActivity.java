/*
 * Shows a paged leaderboard with week and month tabs, plus a header row for the signed-in user.
 * onCreate wires the views and listeners, fills the header with defaults, then calls refresh,
 * which cancels any pending list request and starts requestRank. Each requestRank asks for one
 * page of pageSize entries starting at loadedCount for the current rankType, and also refetches
 * the user's own entry; both replies are handled on the main thread. loadedCount, lastPageCount
 * and rankType are the shared paging state: tab clicks reset it, onRankLoaded advances it, and the
 * load-more listener reads it to decide whether another page is worth requesting.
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
import com.duowan.mcbox.serverapi.netgen.bean.LordsFightRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.LordsFightRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.MyLordsFightRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LordsFightRankActivity extends BaseActivity {

    private LinearLayout cancelLayout;

    private XListView rankList;

    private LoadingLayout loadingLayout;

    private ImageView avatarView;

    private TextView myMainInfo;

    private TextView nameView;

    private TextView myBattleScore;

    private Button weekRankButton;

    private Button monthRankButton;

    private LordsFightRankAdapter adapter;

    /**
     * Number of entries received so far on the current tab. It is sent as the offset of the next
     * page and read by the adapter to choose between replacing and appending rows; tab switches
     * reset it to 0.
     */
    private int loadedCount = 0;

    private int pageSize = 20;

    /**
     * Size of the most recent page. Starting it at pageSize lets the first load-more go through
     * before any page has arrived; after a page of 7, the check 7 < 20 stops further requests.
     */
    private int lastPageCount = pageSize;

    /**
     * The chosen tab (1 = week, 2 = month). Each new screen starts on the week tab, matching the
     * buttons' layout default look.
     */
    private int rankType = 1;

    /**
     * Latest list request, kept so that refresh can cancel it before a new tab's first page is
     * requested.
     */
    private rx.Subscription rankSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lordsfight_rank);
        initViews();
        adapter = new LordsFightRankAdapter(this);

        rankList.setAdapter(adapter);

        setListeners();

        // Fills the header with the no-rank defaults so it is not blank while the own-rank request
        // is pending.
        showMyInfo(null);

        refresh();

    }

    private void setListeners() {
        cancelLayout.setOnClickListener(this::onCancelClick);
        loadingLayout.setOnRetryClickListener(this::onReloadClick);
        // Only loading more at the bottom is used, which is why onRefresh below is empty.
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
                    // Ends the loading state that the pull started and turns pull-load off, so
                    // further pulls stop repeating the toast until a tab switch turns it back on.
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.show(R.string.no_more_room);
                } else {
                    // The last page was full, so ask for the next one at offset loadedCount; the
                    // new page is appended to the rows already shown.
                    requestRank();
                }
            }
        });

        rankList.setOnItemClickListener(this::onItemClick);

        weekRankButton.setOnClickListener(this::onWeekTabClick);

        monthRankButton.setOnClickListener(this::onMonthTabClick);

    }

    void onCancelClick(View v) {
        this.finish();
    }

    void onReloadClick(View v) {
        refresh();
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is the list position minus one, so position 1 opens the first entry's
        // box.
        BoxDetailLauncher.launch(this, ((LordsFightRankInfo) adapter.getItem(position - 1)).boxId);
    }

    void onWeekTabClick(View v) {
        // Clicking the tab that is already chosen does nothing, so the list is not reloaded.
        // Switching swaps both button backgrounds, resets paging so the adapter replaces its rows
        // and the first load-more is allowed again, and re-enables pull-load because onLoadMore
        // may have turned it off on the other tab.
        if (rankType != 1) {
            weekRankButton.setBackgroundResource(R.drawable.week_rank_btn_check);
            monthRankButton.setBackgroundResource(R.drawable.month_rank_btn_uncheck);
            rankType = 1;
            loadedCount = 0;
            lastPageCount= pageSize;
            refresh();
            rankList.setPullLoadEnable(true);
        }
    }

    void onMonthTabClick(View v) {
        // Same steps as onWeekTabClick, for rankType 2.
        if (rankType != 2) {
            weekRankButton.setBackgroundResource(R.drawable.week_rank_btn_uncheck);
            monthRankButton.setBackgroundResource(R.drawable.month_rank_btn_check);
            rankType = 2;
            loadedCount = 0;
            lastPageCount= pageSize;
            refresh();
            rankList.setPullLoadEnable(true);
        }
    }

    private void initViews() {
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myMainInfo = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        myBattleScore = (TextView) findViewById(R.id.tv_my_battle_score);
        weekRankButton = (Button) findViewById(R.id.bt_week_rank);
        monthRankButton = (Button) findViewById(R.id.bt_month_rank);
    }

    private void refresh() {
        if (rankSubscription != null) {
            rankSubscription.unsubscribe();
        }
        loadingLayout.c();
        requestRank();
    }

    private void requestRank() {
        // Asks for pageSize entries from offset loadedCount, so with loadedCount 40 the request
        // covers entries 40 to 59. The request is subscribed on AsyncTask.SERIAL_EXECUTOR and its
        // results are observed on the main thread, since the callbacks update views.
        rankSubscription = ServerApi2.fetchRankList(LordsFightRankRsp.class, 20, rankType, loadedCount, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRankLoaded, this::onRankError);
        addSubscription(rankSubscription);
        // The user's own entry is fetched again with every page, load-more pages included, for the
        // current rankType.
        requestMyRank();
    }

    void onRankLoaded(LordsFightRankRsp rsp) {
        // Only code 200 counts as success; any other code leaves the paging state untouched, so a
        // retry asks for the same offset.
        if (rsp.code == 200) {
            loadingLayout.d();
            // updateData must run before loadedCount is advanced, because it checks loadedCount ==
            // 0 to tell a tab's first page from a later one.
            adapter.updateData(rsp.data);
            loadedCount += rsp.data.size();
            // A page of 20 keeps load-more active; a shorter page, such as 12, makes the next
            // onLoadMore stop.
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
        addSubscription(ServerApi2.fetchMyRank(MyLordsFightRankRsp.class, 20, rankType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyLordsFightRankRsp rsp) {
        showMyInfo(rsp.data);
    }

    void onMyRankError(Throwable error) {
        // A failed own-rank request falls back to the same defaults shown at start-up.
        showMyInfo(null);
    }

    private void showMyInfo(LordsFightRankInfo myRankInfo) {
        // The account's avatar is used only when a user is signed in and its URL is non-empty;
        // otherwise the bundled default image is loaded. Both paths apply the same circular
        // transform.
        if (AccountManager.getInstance().getUser() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUser().getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getUser().getAvatarUrl()).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        }
        nameView.setText(AccountManager.getInstance().getNickName());

        String mainRole;
        String rank;
        int fightPoint;
        if (myRankInfo != null) {

            mainRole = myRankInfo.role;
            // A rank of 0 is shown as the no-rank text rather than as the number 0.
            rank = myRankInfo.rank == 0 ? getString(R.string.no_rank) : String.valueOf(myRankInfo.rank);
            fightPoint = myRankInfo.score;
        } else {
            mainRole = getString(R.string.no_rank);
            rank = getString(R.string.no_rank);
            fightPoint = 0;
        }
        // Role and rank share one line through the pattern's two %s slots, while the score goes to
        // its own view.
        myMainInfo.setText(String.format(Locale.getDefault(), "常用角色:%s | 排名:%s", mainRole, rank));
        myBattleScore.setText(String.valueOf(fightPoint));
    }

    /**
     * Row adapter for the leaderboard. It starts with an empty list and reads the activity's
     * loadedCount to decide whether an incoming page replaces or extends the rows.
     */
    class LordsFightRankAdapter extends com.zhy.a.a.a_2<LordsFightRankInfo> {

        LordsFightRankAdapter(Context context) {
            super(context, R.layout.lordsfight_rank_list_item, new ArrayList<>());
        }

        void updateData(List<LordsFightRankInfo> battleRankInfoList) {
            if (loadedCount == 0) {
                // First page of a tab: the received list is taken in place of the old rows, which
                // drops the previous tab's entries.
                this.d = battleRankInfoList;
            } else {
                // Later pages are added after the rows already shown.
                this.d.addAll(battleRankInfoList);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, LordsFightRankInfo battleRankInfo, int position) {
            TextView rankNum = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avarta = (ImageView) holder.a(R.id.iv_avatar);
            TextView name = (TextView) holder.a(R.id.tv_name);
            TextView point = (TextView) holder.a(R.id.tv_point);
            TextView mostUsed = (TextView) holder.a(R.id.tv_most_used);
            // Ranks 1 to 3 each get their own badge and role colour; any other rank, 0 included,
            // gets the common badge and white text. Every branch sets both properties, so no row
            // keeps a setting from an earlier branch.
            if (battleRankInfo.rank == 1) {
                rankNum.setBackgroundResource(R.drawable.rank_1);
                mostUsed.setTextColor(Color.parseColor("#ef4968"));
            } else if (battleRankInfo.rank == 2) {
                rankNum.setBackgroundResource(R.drawable.rank_2);
                mostUsed.setTextColor(Color.parseColor("#e77052"));
            } else if (battleRankInfo.rank == 3) {
                rankNum.setBackgroundResource(R.drawable.rank_3);
                mostUsed.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNum.setBackgroundResource(R.drawable.rank_common);
                mostUsed.setTextColor(Color.WHITE);
            }
            rankNum.setText(String.valueOf(battleRankInfo.rank));

            // Row avatars use the same placeholder and circular transform as the header.
            Picasso.with(LordsFightRankActivity.this).load(battleRankInfo.avatarUrl).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avarta);
            name.setText(battleRankInfo.nickName);
            point.setText(String.valueOf(battleRankInfo.score));
            mostUsed.setText(String.valueOf(battleRankInfo.role));

            // vipType 1 adds the label drawable with a gold name, 2 adds the grey label with a
            // white name, and any other value clears the drawable and uses white. Each branch sets
            // both the drawable and the colour.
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
