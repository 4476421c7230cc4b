/*
 * Shows a paged ranking fetched through ServerApi2 with the constant 12, switchable between week
 * (rankType 1) and month (rankType 2), plus a header holding the signed-in user's own entry.
 * onCreate binds views, installs the adapter and listeners, fills the header with placeholders,
 * then calls loadData, which requests the first page and the user's rank. Paging state lives in
 * offset, pageSize and lastPageSize. Each successful page advances offset by the rows received,
 * and load-more stops once a page comes back shorter than pageSize. Switching the period resets
 * that state and reloads from row 0, and list replies sent for a period or offset that is no
 * longer current are dropped.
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
import com.duowan.mcbox.serverapi.netgen.bean.RedBlueRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.MyRedBlueRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.RedBlueRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RedBlueRankActivity extends BaseActivity {
    private LinearLayout cancelBtn;
    private XListView rankList;
    private LoadingLayout loadingLayout;

    private TextView nameView;
    private TextView rankView;
    private TextView matchesView;
    private ImageView avatarView;
    private Button weekButton;
    private Button monthButton;

    private RedBlueRankAdapter adapter;

    private DecimalFormat percentFormat;
    private int rankType = 1; // chart type 1: week, 2: month
    /**
     * Number of ranking rows already received for the current period. It is sent as the request
     * offset and reset to 0 when the period changes. A value of 0 is also the signal setData uses
     * to replace the list rather than append to it.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Row count of the most recent page. It starts equal to pageSize so the first load-more is
     * allowed. Once a page returns fewer rows (say 7 of 20), onLoadMore stops requesting.
     */
    private int lastPageSize = pageSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_blue_rank);
        bindViews();

        adapter = new RedBlueRankAdapter(this);
        rankList.setAdapter(adapter);
        bindListeners();

        // The pattern multiplies by 100 and keeps two decimals, so 3 wins out of 4 matches (0.75)
        // prints as 75.00%.
        percentFormat = new DecimalFormat("#.00%");
        // Fills the header with dash and no-rank placeholders before any network reply arrives.
        showMyInfo(null);
        loadData();
    }

    private void bindListeners() {
        cancelBtn.setOnClickListener(this::onBackClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
        // Only load-more paging is used; pull-to-refresh is off and onRefresh does nothing.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh(){}
            @Override
            public void onLoadMore() {
                // A page shorter than pageSize marks the end of the data. The footer is stopped,
                // load-more is disabled and a toast is shown instead of sending another request.
                if(lastPageSize < pageSize){
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.show(R.string.no_more_room);
                }else{
                    // Goes straight to requestRank rather than loadData, so paging does not call c
                    // on the loading layout.
                    requestRank();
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
        BoxDetailLauncher.launch(this, ((RedBlueRankInfo) adapter.getItem(position - 1)).boxId);
    }

    void selectWeek(View view) {
        // Does nothing when week is already selected, so repeated taps neither reset paging nor
        // reload.
        if (rankType != 1) {
            weekButton.setBackgroundResource(R.drawable.week_rank_btn_check);
            monthButton.setBackgroundResource(R.drawable.month_rank_btn_uncheck);
            rankType = 1;
            // Paging state is reset before loadData. The request then starts at row 0, setData
            // replaces the previous period's rows, and onLoadMore sees a full lastPageSize again.
            offset = 0;
            lastPageSize = pageSize;
            loadData();
            // Load-more may have been disabled by a short last page of the other period, so it is
            // switched back on.
            rankList.setPullLoadEnable(true);
        }
    }

    void selectMonth(View view) {
        // Mirror of selectWeek for rankType 2, with the same reset order before loadData.
        if (rankType != 2) {
            weekButton.setBackgroundResource(R.drawable.week_rank_btn_uncheck);
            monthButton.setBackgroundResource(R.drawable.month_rank_btn_check);
            rankType = 2;
            offset = 0;
            lastPageSize = pageSize;
            loadData();
            rankList.setPullLoadEnable(true);
        }
    }

    /**
     * Binds RedBlueRankInfo rows to item_red_blue_rank views. Whether new data replaces or extends
     * the rows depends on the activity's offset field, so it is tied to the activity's paging
     * state.
     */
    class RedBlueRankAdapter extends com.zhy.a.a.a_2<RedBlueRankInfo> {

        RedBlueRankAdapter(Context context) {
            super(context, R.layout.item_red_blue_rank, new ArrayList<RedBlueRankInfo>());
        }

        void setData(List<RedBlueRankInfo> data) {
            // For the first page of a period offset is still 0, because onRankLoaded advances it
            // only after this call. The response's own list object is then assigned to d.
            if (offset == 0) {
                this.d = data;
            } else {
                // Later pages are appended after the rows already held, keeping the server's
                // order.
                this.d.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, RedBlueRankInfo item, int position) {
            TextView rankNumView = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatarImg = (ImageView) holder.a(R.id.iv_avatar);
            TextView nameView = (TextView) holder.a(R.id.tv_name);
            TextView matchesView = (TextView) holder.a(R.id.tv_play_count);
            TextView winRateView = (TextView) holder.a(R.id.tv_win_rate);

            // Ranks 1 to 3 get their own badge and win-rate colour, and every other rank gets the
            // common badge and white. Each branch sets both properties, so nothing from an earlier
            // binding of the same view carries over.
            if (item.rank == 1) {
                rankNumView.setBackgroundResource(R.drawable.rank_1);
                winRateView.setTextColor(Color.parseColor("#ef4968"));
            } else if (item.rank == 2) {
                rankNumView.setBackgroundResource(R.drawable.rank_2);
                winRateView.setTextColor(Color.parseColor("#e77052"));
            } else if (item.rank == 3) {
                rankNumView.setBackgroundResource(R.drawable.rank_3);
                winRateView.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNumView.setBackgroundResource(R.drawable.rank_common);
                winRateView.setTextColor(Color.WHITE);
            }
            rankNumView.setText(String.valueOf(item.rank));
            Picasso.with(RedBlueRankActivity.this).load(item.avatarUrl).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0f,4,Color.WHITE)).into(avatarImg);
            nameView.setText(item.nickName);
            matchesView.setText(String.valueOf(item.matches));
            // Win rate is win divided by matches as floats, formatted with percentFormat. For
            // example, 12 wins in 16 matches gives 0.75, shown as 75.00%.
            winRateView.setText(percentFormat.format(((float) item.win / (float) item.matches)));
            //VIP等级
            if(item.vipType==1){//vip
                // vipType 1 shows the gold label with a gold name, and 2 shows the grey label with
                // a white name. Any other value clears the right-hand drawable and sets white, so
                // a reused row loses a previous label.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.vip_float_label),null);
                nameView.setTextColor(getResources().getColor(R.color.gold_map));
            }else if(item.vipType==2){
                nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.vip_float_label_glay),null);
                nameView.setTextColor(getResources().getColor(R.color.white));
            }else{//无VIP
                nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                nameView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Must run right after setContentView and before the adapter and listeners are set up, because
     * those steps use these fields.
     */
    private void bindViews() {
        cancelBtn = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        rankView = (TextView) findViewById(R.id.tv_rank);
        matchesView = (TextView) findViewById(R.id.tv_matches);
        nameView = (TextView) findViewById(R.id.tv_name);
        weekButton = (Button) findViewById(R.id.bt_week_rank);
        monthButton = (Button) findViewById(R.id.bt_month_rank);
    }

    private void loadData() {
        // Calls c on the loading layout, then requests the current page. Used for the first load,
        // a period switch and the retry button.
        loadingLayout.c();
        requestRank();
    }

    private void requestRank() {
        // Captures the period and offset at send time, so the reply can be compared with the state
        // when it arrives.
        final int requestType = rankType;
        final int requestOffset = offset;
        // Arguments are the constant 12, the period, the start row and the page size. The call
        // runs on AsyncTask's serial executor and its results are delivered on the main thread.
        addSubscription(ServerApi2.request(RedBlueRankRsp.class, 12, rankType, offset, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A reply is applied only if neither the period nor the offset has changed
                    // since it was sent. For example, after switching from week to month the
                    // pending week page is dropped. A page already applied has moved offset, so a
                    // second reply for that old offset is dropped too.
                    if (requestType == rankType && requestOffset == offset) {
                        onRankLoaded(resp);
                    }
                }, e -> {
                    // Errors pass the same check, so a stale failure cannot call b on the loading
                    // layout over current data.
                    if (requestType == rankType && requestOffset == offset) {
                        onRankError(e);
                    }
                }));
        // The user's own rank is fetched again for the current rankType on every list request,
        // including each load-more.
        requestMyRank();
    }

    void onRankLoaded(RedBlueRankRsp resp) {
        // Any code other than 200 is handled like a failure.
        if (resp.code == 200) {
            loadingLayout.d();
            adapter.setData(resp.data);
            // offset advances only after setData has read it, for example from 20 to 40 after a
            // full page. The next load-more then starts at that row.
            offset = offset + resp.data.size();
            lastPageSize = resp.data.size();
            rankList.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }
    void onRankError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    private void requestMyRank() {
        // Uses the same constant and the current period. Its reply fills the header whenever it
        // arrives.
        addSubscription(ServerApi2.request(MyRedBlueRankRsp.class, 12, rankType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyRedBlueRankRsp resp) {
        showMyInfo(resp.data);
    }

    void onMyRankError(Throwable e) {
        // On failure the header falls back to the placeholders shown at start.
        showMyInfo(null);
    }


    private void showMyInfo(RedBlueRankInfo info) {
        // Uses the signed-in user's avatar URL when a user exists and the URL is non-empty,
        // otherwise the default avatar drawable. Both paths pass through the same CircleTransform.
        if(AccountManager.getInstance().getCurrentUser() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getCurrentUser().getAvatarUrl())){
            Picasso.with(this).load(AccountManager.getInstance().getCurrentUser().getAvatarUrl()).placeholder(R.drawable.avarta_default).transform(new CircleTransform(0f,4,Color.WHITE)).into(avatarView);
        }else{
            Picasso.with(this).load(R.drawable.avarta_default).transform(new CircleTransform(0f,4,Color.WHITE)).into(avatarView);
        }
        // The name shown always comes from AccountManager, not from the rank response.
        nameView.setText(AccountManager.getInstance().getNickName());
        if (info != null) {
            // Zero matches shows a dash placeholder for the win rate; rank 0 is shown as "no rank".
            rankView.setText(String.format(getString(R.string.my_rank_detail), String.valueOf(info.matches), info.matches == 0 ? "- -" : percentFormat.format((float) info.win / (float) info.matches)));
            if (info.rank == 0) {
                matchesView.setText(R.string.no_rank);
            } else {
                matchesView.setText(String.valueOf(info.rank));
            }
        } else {
            // Without data both template slots are dashes and the rank slot shows no_rank.
            rankView.setText(String.format(getString(R.string.my_rank_detail), "- -", "- -"));
            matchesView.setText(R.string.no_rank);
        }
    }
}
