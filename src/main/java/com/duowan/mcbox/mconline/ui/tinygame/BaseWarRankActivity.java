/*
 * Shows a paged leaderboard plus the signed-in user's own standing. onCreate fills the header with
 * placeholders, then refresh shows the loading view and calls requestRank, which fetches one page
 * starting at offset and also fetches the user's own entry again. Each page arrives on the main
 * thread, is added to the adapter, and advances offset and lastPageSize. Pulling up asks for the
 * next page until a page comes back shorter than pageSize. Tapping a row opens that player's
 * profile.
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
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.BaseWarRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseWarRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.MyBaseWarRankRsp;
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

public class BaseWarRankActivity extends BaseActivity {

    private LinearLayout cancelButton;
    private XListView rankList;
    private BaseWarRankAdapter adapter;
    private LoadingLayout loadingLayout;

    /**
     * Number of ranking entries received so far. It is sent as the start of the next page, and the
     * adapter reads it to choose between replacing and appending.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Starts equal to pageSize so the first load-more passes the check in onLoadMore. After each
     * page it holds that page's size, so a page of 12 entries against a pageSize of 20 ends
     * paging.
     */
    private int lastPageSize = pageSize;

    private ImageView avatarView;
    private TextView myMainInfo;
    private TextView nameView;
    private TextView myBattleScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_war_rank);

        findViews();

        adapter = new BaseWarRankAdapter(this);
        rankList.setAdapter(adapter);
        initListeners();

        // Fills the header with the account avatar, the name and placeholder rank values before
        // the server answers.
        showMyInfo(null);

        refresh();
    }

    private void initListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);

        // Only pull-up loading is used; pull-down refresh is turned off and its callback is left
        // empty.
        rankList.setPullRefreshEnable(false);
        rankList.setPullLoadEnable(true);
        rankList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // a page shorter than the page size means the list is complete
                if (lastPageSize < pageSize) {
                    // Stops the footer spinner and disables further pulls, so no request is sent
                    // once the last page has arrived.
                    rankList.stopLoadMore();
                    rankList.setPullLoadEnable(false);
                    ToastUtils.showTip(R.string.no_more_room);
                } else {
                    requestRank();
                }
            }
        });

        rankList.setOnItemClickListener(this::onItemClick);
    }

    void onCancelClick(View v){
        finish();
    }

    void onRetryClick(View v){
        refresh();
    }

    /**
     * Subtracts one from the list position before indexing the adapter, so position 1 opens the
     * first ranked player's profile.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id){
        BoxDetailLauncher.openUserProfile(this, ((BaseWarRankInfo) adapter.getItem(position-1)).boxId);
    }

    private void findViews() {
        cancelButton = (LinearLayout) findViewById(R.id.cancel_btn);
        rankList = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        myMainInfo = (TextView) findViewById(R.id.tv_my_main_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        myBattleScore = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    /**
     * Used for the first load and for retry. The loading view stays until onRankLoaded or
     * onRankError switches it.
     */
    private void refresh() {
        loadingLayout.showLoading();
        requestRank();
    }

    private void requestRank() {
        // Runs the page request on AsyncTask's serial executor, so page requests execute one at a
        // time in submission order, and delivers the result on the main thread.
        addSubscription(ServerApi.request(BaseWarRankRsp.class, 16, 3, offset, pageSize)
                .subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRankLoaded, this::onRankError));
        // The user's own rank is requested again with every page, including load-more pages.
        requestMyRank();
    }

    void onRankLoaded(BaseWarRankRsp data){
        if (data.code == 200) {
            loadingLayout.showContent();
            // Must run before offset is advanced, because the adapter replaces its data only while
            // offset is still 0. The first page therefore replaces and later pages append; pages
            // of 20 and then 20 move offset from 0 to 20 to 40.
            adapter.addData(data.data);
            offset = offset + data.data.size();
            lastPageSize = data.data.size();
            rankList.stopLoadMore();
        } else {
            // A non-200 code shows the error view, whose retry button calls refresh again with the
            // unchanged offset.
            loadingLayout.showError();
        }
    }

    void onRankError(Throwable e){
        e.printStackTrace();
        loadingLayout.showError();
    }

    private void requestMyRank() {
        addSubscription(ServerApi.request(MyBaseWarRankRsp.class,16,3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded, this::onMyRankError));
    }

    void onMyRankLoaded(MyBaseWarRankRsp rsp){
        showMyInfo(rsp.data);
    }

    void onMyRankError(Throwable e){
        // On failure the header falls back to the same placeholders shown before any reply.
        showMyInfo(null);
    }

    /**
     * Uses the account's avatar URL when a user is present and the URL is non-empty, and the
     * default avatar otherwise. Both are drawn through the same circular transform with a white
     * border.
     */
    private void showMyInfo(BaseWarRankInfo myInfo){
        if (AccountManager.getInstance().getUserInfo() != null
                && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUserInfo().getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getUserInfo().getAvatarUrl())
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0.0F, 4, Color.WHITE)).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default)
                    .transform(new CircleTransform(0.0F, 4, Color.WHITE)).into(avatarView);
        }
        nameView.setText(AccountManager.getInstance().getNickName());


        String mostUse;
        String rank;
        int score;
        if (myInfo != null) {
            // A null camp or a rank of 0 is shown as the no_rank text instead of a value. Score
            // falls back to 0 only when no info is given at all.
            mostUse = myInfo.camp == null ? this.getString(R.string.no_rank) : myInfo.camp;
            rank = myInfo.rank ==  0 ? this.getString(R.string.no_rank) : String.valueOf(myInfo.rank);
            score = myInfo.score;
        } else {
            mostUse = this.getString(R.string.no_rank);
            rank = this.getString(R.string.no_rank);
            score = 0;
        }

        // Fills the camp and rank strings into the header format using the device locale.
        myMainInfo.setText(String.format(Locale.getDefault(), "常用阵营:%s | 排名:%s", mostUse, rank));
        myBattleScore.setText(String.valueOf(score));
    }


    /**
     * Adapter over the ranking rows. It starts from an empty list and is filled page by page
     * through addData.
     */
    class BaseWarRankAdapter extends com.zhy.a.a.a_2<BaseWarRankInfo> {

        BaseWarRankAdapter(Context context) {
            super(context, R.layout.item_base_war_rank, new ArrayList<BaseWarRankInfo>());
        }

        /**
         * Reads the activity's offset: at 0 the inherited data field is replaced by the new list,
         * otherwise the new page is added to it. The list is then told its data changed so it
         * redraws.
         */
        void addData(List<BaseWarRankInfo> newData) {
            if (offset == 0) {
                this.d = newData;
            } else {
                this.d.addAll(newData);
            }
            notifyDataSetChanged();
        }

        /**
         * Binds one row from p. The top three ranks get their own badge background and camp
         * colour, other ranks get the common badge and white (-1) camp text, and the nickname gets
         * a VIP label and colour by vipType.
         */
        @Override
        protected void a(com.zhy.a.a.c_2 holder, BaseWarRankInfo p, int position) {
            TextView rankNo = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatar = (ImageView) holder.a(R.id.iv_avatar);
            TextView name = (TextView) holder.a(R.id.tv_name);
            TextView battleScore = (TextView) holder.a(R.id.tv_point);
            TextView camp = (TextView) holder.a(R.id.tv_most_used);
            if (p.rank == 1) {
                rankNo.setBackgroundResource(R.drawable.rank_1);
                camp.setTextColor(Color.parseColor("#ef4968"));
            } else if (p.rank == 2) {
                rankNo.setBackgroundResource(R.drawable.rank_2);
                camp.setTextColor(Color.parseColor("#e77052"));
            } else if (p.rank == 3) {
                rankNo.setBackgroundResource(R.drawable.rank_3);
                camp.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNo.setBackgroundResource(R.drawable.rank_common);
                camp.setTextColor(-1);
            }
            rankNo.setText(String.valueOf(p.rank));
            Picasso.with(BaseWarRankActivity.this).load(p.avatarUrl)
                    .placeholder(R.drawable.avarta_default)
                    .transform(new CircleTransform(0.0F, 4, Color.WHITE)).into(avatar);
            name.setText(p.nickName);
            battleScore.setText(String.valueOf(p.score));
            camp.setText(p.camp);
            // Each branch sets both the end drawable and the text colour, so the name's look
            // depends only on p.vipType. A value of 1 gives a gold name with label, 2 a grey label
            // with white text, and anything else no label and white text.
            if(p.vipType == 1){
                name.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        BaseWarRankActivity.this.getResources().getDrawable(R.drawable.vip_float_label),
                        null);

                name.setTextColor(BaseWarRankActivity.this.getResources().getColor(R.color.gold_map));
            } else if (p.vipType == 2){
                name.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        BaseWarRankActivity.this.getResources().getDrawable(R.drawable.vip_float_label_glay),
                        null);
                name.setTextColor(BaseWarRankActivity.this.getResources().getColor(R.color.white));
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null);
                name.setTextColor(BaseWarRankActivity.this.getResources().getColor(R.color.white));
            }
        }
    }
}
