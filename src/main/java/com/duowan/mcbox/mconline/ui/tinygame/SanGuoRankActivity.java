/*
 * Shows a paged ranking fetched through ServerApi2 with the constant 18, switchable between week
 * (rankType 1) and month (rankType 2). The header holds per-camp kill counts and the signed-in
 * user's own score, role and rank. onCreate binds views and listeners, fills the header with
 * placeholders and calls loadData. Every load, including each load-more, goes through requestAll,
 * which sends the camp, list and own-rank requests together. offset grows by each page's row
 * count, load-more stops after a page shorter than pageSize, and a period change resets paging so
 * the next page replaces the list; list replies for an outdated period or offset are ignored.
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
import com.duowan.mcbox.serverapi.netgen.bean.SanGuoRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MySanGuoRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SanGuoCampRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SanGuoRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SanGuoRankActivity extends BaseActivity {
    private LinearLayout cancelBtn;
    private XListView rankList;
    private LoadingLayout loadingLayout;

    private ImageView avatarView;
    private TextView myInfoView;
    private TextView nameView;
    private TextView weiKillView;
    private TextView shuKillView;
    private TextView wuKillView;
    private TextView battleScoreView;

    private Button weekButton;
    private Button monthButton;

    private SanGuoRankAdapter adapter;

    private int rankType = 1; // chart type 1: week, 2: month
    //分页
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Starts at pageSize so the first load-more is allowed. onLoadMore compares it with pageSize
     * to detect the last page.
     */
    private int lastPageSize = pageSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_san_guo_rank);
        bindViews();

        adapter = new SanGuoRankAdapter(this);
        rankList.setAdapter(adapter);
        bindListeners();

        // The header shows no_rank and a score of 0 until the own-rank reply arrives.
        showMyInfo(null);
        loadData();
    }

    private void bindListeners() {
        cancelBtn.setOnClickListener(this::onBackClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
        // Only load-more paging is used; pull-to-refresh is off and onRefresh is empty.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                //如果最后一页比pageSize小。说明没有数据了。不需要再去加载了。
                if (lastPageSize < pageSize) {
                    // Stops the footer and disables load-more, so no further request is made for
                    // this period until a period button re-enables it.
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.show(R.string.no_more_room);
                } else {
                    // Each load-more reruns all three requests, so camp kills and the user's rank
                    // are refreshed along with the next page.
                    requestAll();
                }
            }
        });
        rankList.setOnItemClickListener(this::onItemClick);
        weekButton.setOnClickListener(this::selectWeek);
        monthButton.setOnClickListener(this::selectMonth);
    }

    void onBackClick(View view) {
        finish();
    }

    void onRetryClick(View view) {
        loadData();
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BoxDetailLauncher.launch(this,((SanGuoRankInfo) adapter.getItem(position - 1)).boxId);
    }

    void selectWeek(View view) {
        // Tapping the period that is already selected does nothing, so paging is not reset.
        if (rankType != 1) {
            weekButton.setBackgroundResource(R.drawable.week_rank_btn_check);
            monthButton.setBackgroundResource(R.drawable.month_rank_btn_uncheck);
            rankType = 1;//周
            offset = 0;//改变类型重新计算
            lastPageSize = pageSize;
            loadData();
            // Re-enables load-more, which a short page of the other period may have turned off.
            rankList.setPullLoadEnable(true);
        }
    }

    void selectMonth(View view) {
        // Mirror of selectWeek for rankType 2; the reset must also happen before loadData.
        if (rankType != 2) {
            weekButton.setBackgroundResource(R.drawable.week_rank_btn_uncheck);
            monthButton.setBackgroundResource(R.drawable.month_rank_btn_check);
            rankType = 2;//月
            offset = 0;//改变类型重新计算
            lastPageSize = pageSize;
            loadData();
            rankList.setPullLoadEnable(true);
        }
    }

    /**
     * Binds SanGuoRankInfo rows to item_base_san_guo views. Like the list paging, it reads the
     * activity's offset to choose between replacing and appending.
     */
    class SanGuoRankAdapter extends com.zhy.a.a.a_2<SanGuoRankInfo> {

        SanGuoRankAdapter(Context context) {
            super(context, R.layout.item_base_san_guo, new ArrayList<SanGuoRankInfo>());
        }

        void setData(List<SanGuoRankInfo> data) {
            // offset is still 0 for a period's first page, because onRankLoaded advances it only
            // after this call. The response's own list object is assigned to d.
            if (offset == 0) {
                this.d = data;
            } else {
                // Later pages are added after the rows already held, keeping the server's order.
                this.d.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, SanGuoRankInfo item, int position) {
            TextView rankNumView = (TextView) holder.a(R.id.tv_rank_num);
            ImageView item_avatar = (ImageView) holder.a(R.id.iv_avatar);
            TextView item_name = (TextView) holder.a(R.id.tv_name);
            TextView item_point = (TextView) holder.a(R.id.tv_point);
            TextView item_role = (TextView) holder.a(R.id.tv_most_used);

            // Ranks 1 to 3 get their own badge and role-text colour, and all others get the common
            // badge and white. Each branch sets both, so an earlier binding of the same view
            // leaves nothing behind.
            if (item.rank == 1) {
                rankNumView.setBackgroundResource(R.drawable.rank_1);
                item_role.setTextColor(Color.parseColor("#ef4968"));
            } else if (item.rank == 2) {
                rankNumView.setBackgroundResource(R.drawable.rank_2);
                item_role.setTextColor(Color.parseColor("#e77052"));
            } else if (item.rank == 3) {
                rankNumView.setBackgroundResource(R.drawable.rank_3);
                item_role.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNumView.setBackgroundResource(R.drawable.rank_common);
                item_role.setTextColor(Color.WHITE);
            }
            rankNumView.setText(String.valueOf(item.rank));
            Picasso.with(SanGuoRankActivity.this).load(item.avatarUrl).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0f, 4, Color.WHITE)).into(item_avatar);
            item_name.setText(item.nickName);
            // Score and role are shown as received. The role text keeps the tier colour chosen
            // above.
            item_point.setText(String.valueOf(item.score));
            item_role.setText(item.role);
            //VIP等级
            if(item.vipType==1){//vip
                // vipType 1 gives the gold label and a gold name, and 2 gives the grey label and a
                // white name. Any other value removes the right-hand drawable and sets white.
                item_name.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.vip_float_label),null);
                item_name.setTextColor(getResources().getColor(R.color.gold_map));
            }else if(item.vipType==2){
                item_name.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.vip_float_label_glay),null);
                item_name.setTextColor(getResources().getColor(R.color.white));
            }else{//无VIP
                item_name.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                item_name.setTextColor(getResources().getColor(R.color.white));
            }

        }
    }


    /**
     * Must run right after setContentView, before the adapter, listeners and showMyInfo use these
     * fields.
     */
    private void bindViews() {
        cancelBtn = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myInfoView = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        battleScoreView = (TextView) findViewById(R.id.tv_my_battle_score);
        weiKillView = (TextView) findViewById(R.id.kill_count_wei_tv);
        shuKillView = (TextView) findViewById(R.id.kill_count_shu_tv);
        wuKillView = (TextView) findViewById(R.id.kill_count_wu_tv);
        weekButton = (Button) findViewById(R.id.week_rank_btn);
        monthButton = (Button) findViewById(R.id.month_rank_btn);
    }

    private void loadData() {
        // Calls c on the loading layout, then sends all three requests. Used at start, on a period
        // switch and on retry.
        loadingLayout.c();
        requestAll();
    }

    private void requestAll() {
        // The three requests are independent. Their replies can arrive in any order, and each one
        // updates only its own views.
        requestCamps();
        requestRankList();
        requestMyRank();
    }

    private void requestCamps() {
        // The camp request carries no period or offset, and its failures are only logged. The kill
        // counts then keep whatever text they had.
        addSubscription(ServerApi2.request(SanGuoCampRsp.class, 18)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCampsLoaded, throwable -> throwable.printStackTrace()));
    }

    void onCampsLoaded(SanGuoCampRsp resp) {
        // Needs code 200 and a non-null map; otherwise the kill counts are left unchanged.
        if (resp.code == 200 && resp.data != null) {
            // The keys are copied into a list and each is passed to showCampKills. With no
            // subscribeOn, Observable.from emits on the thread that calls subscribe. That is the
            // main thread here, because this callback is observed there, so the setText calls run
            // on it.
            rx.Observable.from(new ArrayList<>(resp.data.keySet()))
                    .map(camp -> showCampKills(resp, camp))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe();

        }
    }

    /**
     * Returns true only so the method can serve as the map function. A key that matches none of
     * the three fixed camp names is ignored.
     */
    Boolean showCampKills(SanGuoCampRsp resp, String camp) {
        if (camp.equals("魏国")) {
            weiKillView.setText(resp.data.get(camp));
        } else if (camp.equals("蜀国")) {
            shuKillView.setText(resp.data.get(camp));
        } else if (camp.equals("吴国")) {
            wuKillView.setText(resp.data.get(camp));
        }
        return true;
    }

    private void requestRankList() {
        // Captures the period and offset at send time, so the reply can be compared with the state
        // when it arrives.
        final int requestType = rankType;
        final int requestOffset = offset;
        // Arguments are the constant 18, the period, the start row and the page size. The call
        // runs on AsyncTask's serial executor with results on the main thread.
        addSubscription(ServerApi2.request(SanGuoRankRsp.class, 18, rankType, offset, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A page is applied only while the period and offset are unchanged since it
                    // was sent. For example, after switching to month the pending week page is
                    // dropped.
                    if (requestType == rankType && requestOffset == offset) {
                        onRankLoaded(resp);
                    }
                }, this::onRankError));
    }

    void onRankLoaded(SanGuoRankRsp resp) {
        // Any code other than 200 is handled like a failure.
        if (resp.code == 200) {
            loadingLayout.d();
            adapter.setData(resp.data);
            // offset moves only after setData has read it. For example, a first page of 20 rows
            // sets offset to 20; a next page of 8 sets 28 and lastPageSize to 8, which ends
            // load-more.
            offset = offset + resp.data.size();
            lastPageSize = resp.data.size();
            rankList.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }

    void onRankError(Throwable throwable) {
        // Logs the error, then calls b on the loading layout, as a non-200 code does.
        throwable.printStackTrace();
        loadingLayout.b();
    }

    private void requestMyRank() {
        // Uses the same constant and the current period. Its reply fills the header whenever it
        // arrives.
        addSubscription(ServerApi2.request(MySanGuoRankRsp.class, 18, rankType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MySanGuoRankRsp resp) {
        showMyInfo(resp.data);
    }

    void onMyRankError(Throwable throwable) {
        // On failure the header falls back to the no_rank placeholders and a score of 0.
        showMyInfo(null);
    }

    private void showMyInfo(SanGuoRankInfo info) {
        // Uses the signed-in user's avatar URL when a user exists and the URL is non-empty,
        // otherwise the default drawable. Both paths go through CircleTransform.
        if (AccountManager.getInstance().getCurrentUser() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getCurrentUser().getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getCurrentUser().getAvatarUrl()).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0f, 4, Color.WHITE)).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default).transform(new CircleTransform(0f, 4, Color.WHITE)).into(avatarView);
        }
        nameView.setText(AccountManager.getInstance().getNickName());
        String role;
        String rank;
        int score;
        if (info != null) {
            // A null role and a rank of 0 fall back to no_rank independently. For example, rank 5
            // with a null role shows no_rank for the role and 5 for the rank.
            role = info.role != null ? info.role : getString(R.string.no_rank);
            rank = info.rank == 0 ? getString(R.string.no_rank) : String.valueOf(info.rank);
            score = info.score;
        } else {
            role = getString(R.string.no_rank);
            rank = getString(R.string.no_rank);
            // Without data the score shows 0 rather than a dash.
            score = 0;
        }
        // Fills the fixed template's two %s slots with the role, then the rank, formatted under
        // the default locale.
        myInfoView.setText(String.format(Locale.getDefault(), "常用兵种:%s | 排名:%s", role, rank));
        battleScoreView.setText(String.valueOf(score));
    }
}
