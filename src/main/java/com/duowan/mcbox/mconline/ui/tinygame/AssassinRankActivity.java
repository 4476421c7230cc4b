/*
 * Shows a paged ranking list together with the current user's own ranking card. onCreate wires up
 * the list and adapter, fills the card with placeholders, then loads the first page. Each
 * loadRanks call requests pageSize entries starting at rankOffset and also fetches the user's own
 * rank again. onRanksLoaded appends the page, advances rankOffset by the number of entries
 * received and stores that number in lastPageSize. A later load-more stops once a page has come
 * back shorter than pageSize. Tapping a row opens the box detail for that entry's boxId.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.duowan.mcbox.serverapi.netgen.bean.AssassinRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.AssassinRankRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.MyAssassinRankRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssassinRankActivity extends BaseActivity {

    private LinearLayout cancelButton;
    private XListView listView;
    private AssassinRankAdapter rankAdapter;
    private LoadingLayout loadingLayout;
    private ImageView avatarView;
    private TextView mainInfoText;
    private TextView nameText;
    private TextView battleScoreText;
    /**
     * Offset of the next page to request; a value of zero marks the first page, which appendRanks
     * uses to replace the list instead of appending to it.
     */
    private int rankOffset = 0;
    private int pageSize = 20;
    /**
     * Starts equal to pageSize so the first load-more is allowed; a page of 12 entries sets it to
     * 12, and since 12 < 20 paging then ends.
     */
    private int lastPageSize = pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assassin_rank);
        findViews();
        rankAdapter = new AssassinRankAdapter(this);
        listView.setAdapter(rankAdapter);
        bindListeners();
        // Draws the avatar, the nickname and the no-rank placeholders before any request returns.
        showMyInfo((AssassinRankInfo) null);
        refresh();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onBackClick);
        loadingLayout.setOnRetryClickListener(this::onRefreshClick);
        // Pull-to-refresh is switched off and its callback is empty, so only load-more drives
        // paging.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // A short last page means there are no more entries: load-more is turned off, and
                // nothing shown here turns it back on, and a toast is shown.
                if (lastPageSize < pageSize) {
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    ToastUtils.showRes(R.string.no_more_room);
                    return;
                }
                loadRanks();
            }
        });

        listView.setOnItemClickListener(this::onItemClick);
    }

    void onBackClick(View view) {
        finish();
    }

    void onRefreshClick(View view) {
        refresh();
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's first row is the XListView header.
        AssassinRankInfo rankInfo = rankAdapter.getItem(position - 1);
        BoxDetailLauncher.showBoxDetail(this, rankInfo.boxId);
    }

    private void findViews() {
        cancelButton = (LinearLayout) findViewById(R.id.cancel_btn);
        listView = (XListView) findViewById(R.id.lv_rank_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        mainInfoText = (TextView) findViewById(R.id.tv_my_main_info);
        nameText = (TextView) findViewById(R.id.tv_name);
        battleScoreText = (TextView) findViewById(R.id.tv_my_battle_score);
    }

    private void refresh() {
        loadingLayout.c();
        loadRanks();
    }

    private void loadRanks() {
        // Requests pageSize entries from rankOffset on AsyncTask's serial executor, so queued page
        // requests run one at a time, and results are delivered on the main thread.
        addSubscription(ServerApi2.queryPage(AssassinRankRsp.class, 17, 3, rankOffset, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRanksLoaded, this::onRanksError));

        // The user's own rank is fetched again with every page, including each load-more.
        loadMyRank();
    }

    void onRanksLoaded(AssassinRankRsp rsp) {
        // Only code 200 counts as success; any other code ends in the same call as a thrown error.
        if (rsp.code == 200) {
            loadingLayout.d();
            // appendRanks reads rankOffset before it is advanced below, so the first page replaces
            // the list. For example, a first page of 20 sets the offset to 20, and a next page of
            // 7 makes it 27 and sets lastPageSize to 7, which stops further loads.
            rankAdapter.appendRanks(rsp.data);
            rankOffset += rsp.data.size();
            lastPageSize = rsp.data.size();
            listView.stopLoadMore();
        } else {
            loadingLayout.b();
        }
    }

    void onRanksError(Throwable throwable) {
        throwable.printStackTrace();
        loadingLayout.b();
    }


    private void loadMyRank() {
        addSubscription(ServerApi2.query(MyAssassinRankRsp.class,
                17,
                3)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMyRankLoaded,
                        this::onMyRankError));
    }

    void onMyRankLoaded(MyAssassinRankRsp rsp) {
        showMyInfo(rsp.data);
    }

    void onMyRankError(Throwable throwable) {
        // An error shows the same placeholders as the initial state.
        showMyInfo((AssassinRankInfo) null);
    }

    private void showMyInfo(AssassinRankInfo info) {
        // The user's avatar URL is used only when user info exists and the URL is non-empty;
        // otherwise the default drawable is loaded. Both paths are cropped by the same
        // CircleTransform.
        if (AccountManager.getInstance().getUserInfo() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(AccountManager.getInstance().getUserInfo().getAvatarUrl())) {
            Picasso.with(this).load(AccountManager.getInstance().getUserInfo().getAvatarUrl())
                    .placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
        }
        nameText.setText(AccountManager.getInstance().getNickName());
        String maxKill = null;
        String rank = null;
        int point = 0;
        if (info != null) {
            maxKill = String.valueOf(info.maxKill);
            // A rank of 0 shows the no_rank text. With info, rank 5 and maxKill 8 produce a line
            // holding 8 and 5; without info, no_rank fills both slots and the score shows 0.
            rank = info.rank == 0 ? getString(R.string.no_rank) : String.valueOf(info.rank);
            point = info.score;
        } else {
            maxKill = getString(R.string.no_rank);
            rank = getString(R.string.no_rank);
        }
        mainInfoText.setText(String.format(Locale.getDefault(), "单局击杀数:%s | 排名:%s", maxKill, rank));

        battleScoreText.setText(String.valueOf(point));
    }


    /**
     * List adapter that starts from an empty list and binds each AssassinRankInfo to an
     * assassin_rank_list_item row.
     */
    class AssassinRankAdapter extends com.zhy.a.a.a_2<AssassinRankInfo> {

        AssassinRankAdapter(Context context) {
            super(context, R.layout.assassin_rank_list_item, new ArrayList<AssassinRankInfo>());
        }

        void appendRanks(List<AssassinRankInfo> ranks) {
            if (rankOffset == 0) {
                // On the first page the received list itself becomes the adapter's data instead of
                // being copied, so later addAll calls add to that same list object.
                d = ranks;
            } else {
                d.addAll(ranks);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, AssassinRankInfo item, int i) {
            TextView rankNumText = (TextView) holder.a(R.id.tv_rank_num);
            ImageView avatarView = (ImageView) holder.a(R.id.iv_avatar);
            TextView nameText = (TextView) holder.a(R.id.tv_name);
            TextView pointText = (TextView) holder.a(R.id.tv_point);
            TextView mostUsedText = (TextView) holder.a(R.id.tv_most_used);
            // Ranks 1 to 3 each get their own badge and highlight colour for the kill count; every
            // other rank uses the common badge and white.
            if (item.rank == 1) {
                rankNumText.setBackgroundResource(R.drawable.rank_1);
                mostUsedText.setTextColor(Color.parseColor("#ef4968"));
            } else if (item.rank == 2) {
                rankNumText.setBackgroundResource(R.drawable.rank_2);
                mostUsedText.setTextColor(Color.parseColor("#e77052"));
            } else if (item.rank == 3) {
                rankNumText.setBackgroundResource(R.drawable.rank_3);
                mostUsedText.setTextColor(Color.parseColor("#ff9500"));
            } else {
                rankNumText.setBackgroundResource(R.drawable.rank_common);
                mostUsedText.setTextColor(Color.WHITE);
            }
            rankNumText.setText(String.valueOf(item.rank));

            Picasso.with(AssassinRankActivity.this).load(item.avatarUrl).
                    placeholder(R.drawable.avarta_default).transform(new CircleTransform(0.0F, 4, -1)).into(avatarView);
            nameText.setText(item.nickName);
            pointText.setText(String.valueOf(item.score));
            mostUsedText.setText(String.valueOf(item.maxKill));
            // vipType 1 adds the gold label and colour, 2 adds the grey label with white text, and
            // any other value clears the label. Every branch sets both the drawable and the
            // colour, so a reused row never keeps the previous entry's label.
            if (item.vipType == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.vip_float_label);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                nameText.setTextColor(getResources().getColor(R.color.gold_map));
            } else if (item.vipType == 2) {
                Drawable drawable = getResources().getDrawable(R.drawable.vip_float_label_glay);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                nameText.setTextColor(getResources().getColor(R.color.white));
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                nameText.setTextColor(getResources().getColor(R.color.white));

            }
        }

    }
}
