/*
 * Keeps one growing list of records, which the adapter shows directly. loadPage() asks PayApi for
 * one page of the chosen type, and at most one request runs at a time. onPageLoaded() appends the
 * page, remembers its number and the server's total, and switches the loading layout to its
 * content; a failure switches it to the error view instead. Scrolling to the last row and the
 * retry button both ask for the page after the last one loaded.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.HistoryListInfo;
import com.duowan.mconline.core.util.FriendUtil;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One list of the account's pay records, chosen by the "type" argument: "pay" paid charges,
 * "unfinish" charges not paid yet, "consume" coins spent. It loads page after page as the list is
 * scrolled to its end.
 */
public class PayRecordFragment extends BaseFragment {
    private final List<HistoryListInfo.DataBean.ListBean> records = new ArrayList<>();
    private final DecimalFormat priceFormat = new DecimalFormat("0.00");
    private final DecimalFormat coinFormat = new DecimalFormat("0");
    private String type;
    /**
     * Number of the last page that loaded. It stays 0 until the first page does, so a retry after
     * a failed first load asks for page 1 again.
     */
    private int loadedPage;
    /**
     * Record count the server reports; while it is 0, scrolling never loads more.
     */
    private int total;
    /**
     * Guards loadPage() while a request is out, because onScroll fires many times at the end of
     * the list.
     */
    private boolean loading;
    private LoadingLayout loadingLayout;
    private TextView emptyView;
    private RecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_record, container, false);
        // A missing argument or key falls back to "pay".
        type = getArguments() == null ? "pay" : getArguments().getString("type", "pay");
        loadingLayout = (LoadingLayout) view.findViewById(R.id.ll_loading);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        ListView listView = (ListView) view.findViewById(R.id.lv_records);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int count) {
                // Loads only when the last row is visible and fewer records are held than the
                // total; e.g. 40 of 45 held asks for the next page, while 45 of 45 stops.
                if (count > 0 && first + visible >= count && records.size() < total) {
                    loadPage(loadedPage + 1);
                }
            }
        });
        loadingLayout.setOnRetryClickListener(v -> loadPage(loadedPage + 1));
        loadingLayout.showLoading();
        loadPage(1);
        return view;
    }

    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        addSubscription(PayApi.getHistory(type, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onPageLoaded(page, info), this::onPageError));
    }

    void onPageLoaded(int page, HistoryListInfo info) {
        loading = false;
        // A bad answer leaves loadedPage as it was, so a retry asks for the same page.
        if (info.code != 200 || info.data == null) {
            loadingLayout.showError();
            return;
        }
        loadedPage = page;
        total = info.data.total;
        if (info.data.list != null) {
            records.addAll(info.data.list);
        }
        adapter.notifyDataSetChanged();
        loadingLayout.showContent();
        // The empty text shows only when no page has brought any record.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void onPageError(Throwable e) {
        loading = false;
        e.printStackTrace();
        loadingLayout.showError();
    }

    private class RecordAdapter extends ArrayAdapter<HistoryListInfo.DataBean.ListBean> {
        RecordAdapter() {
            // Backed by records itself, so notifyDataSetChanged() is enough to show appended
            // pages.
            super(getActivity(), R.layout.item_pay_record, records);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_pay_record, parent, false);
            // Yuan amounts get two decimals (6 shows as "6.00"), while coin amounts get none.
            HistoryListInfo.DataBean.ListBean record = getItem(position);
            ((TextView) row.findViewById(R.id.tv_name)).setText(record.productName);
            // Charges are kept in yuan (currency 0), spending in coins.
            ((TextView) row.findViewById(R.id.tv_amount)).setText(record.currency == 0
                    ? getString(R.string.pay_record_yuan, priceFormat.format(record.amount))
                    : getString(R.string.pay_record_coins, coinFormat.format(record.amount)));
            ((TextView) row.findViewById(R.id.tv_time)).setText(FriendUtil.formatTime(record.orderTime));
            ((TextView) row.findViewById(R.id.tv_status)).setText(record.statusDesc);
            return row;
        }
    }
}
