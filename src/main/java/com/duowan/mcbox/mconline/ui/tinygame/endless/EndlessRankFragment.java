/*
 * Requests the leaderboard when the view is made and turns each run into one line of text for a
 * plain ArrayAdapter over rows. The loading layout moves between loading, error, empty and
 * content; retry on error calls load again. The request's subscription is kept so it can be
 * cancelled when the view is destroyed.
 */
package com.duowan.mcbox.mconline.ui.tinygame.endless;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.EndlessRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.EndlessRankRsp;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The endless game's leaderboard: the best runs of all time, each with how long its team held
 * out and who played it.
 */
public class EndlessRankFragment extends Fragment {
    /** The endless game's room mode, which names its board. */
    private static final int ENDLESS = 21;
    private static final int ALL_TIME = 3;
    /**
     * Sent together with 0 in load; nothing here asks for rows beyond that first request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared with the adapter: show refills this same list and then notifies, instead of handing
     * the adapter a new list.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private LoadingCustomLayout loadingLayout;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_endless_rank, container, false);
        loadingLayout = (LoadingCustomLayout) view.findViewById(R.id.rank_loading_layout);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_endless_rank, R.id.tv_endless_rank, rows);
        ((ListView) view.findViewById(R.id.lv_rank_list)).setAdapter(adapter);
        loadingLayout.setOnErrorRetryListener(this::load);
        load();
        return view;
    }

    private void load() {
        loadingLayout.showLoading();
        // Results are delivered on the main thread because show touches views.
        subscription = ServerApi2.request(EndlessRankRsp.class, ENDLESS, ALL_TIME, 0, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> loadingLayout.showError());
    }

    private void show(EndlessRankRsp rsp) {
        rows.clear();
        for (EndlessRankRsp.EndlessRankData run : rsp.data) {
            List<String> players = new ArrayList<>();
            for (EndlessRankInfo player : run._players) {
                // Each player appears as nickname(hero), and the players are joined with commas,
                // for example A(x), B(y).
                players.add(player.nickName + "(" + player.hero + ")");
            }
            // The time held out is cost divided by 1000 (for example, 90000 becomes 90). It is
            // formatted into one row with the rank and the players.
            rows.add(getString(R.string.endless_rank_row, run.rank, run.cost / 1000, TextUtils.join(", ", players)));
        }
        adapter.notifyDataSetChanged();
        if (rows.isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request so show does not run against a view that no longer exists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
